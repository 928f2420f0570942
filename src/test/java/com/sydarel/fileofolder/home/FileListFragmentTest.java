/*
 * Drives the Files tab's FileListFragment through the AppTest helpers: opening folders and files,
 * breadcrumbs, sort orders, folder creation, search and the drawer's storage settings. Each test
 * seeds emulated storage, starts the home screen, switches to the Files tab and compares the
 * names, texts and icons shown with what the seeded files imply. Choices that should persist are
 * checked by starting a second HomeActivity, which reads the same preferences.
 */
package com.sydarel.fileofolder.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydarel.common.prefs.PPrefsSystem;
import com.sydarel.fileofolder.AppStart;
import com.sydarel.fileofolder.AppTest;
import com.sydarel.fileofolder.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileListFragmentTest extends AppTest {

    /**
     * Text of the view id inside the row at position.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) AppStart.row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Breadcrumb entries are rows of their own RecyclerView, with position 0 being the storage
     * root.
     */
    private static String breadcrumb(HomeActivity home, int position) {
        return text((RecyclerView) home.findViewById(R.id.breadcrumb), position, R.id.text);
    }

    @Test
    public void browseOpensFoldersAndBreadcrumbsGoBack() throws Exception {
        new File(storage, "Music").mkdirs();
        File picture = new File(storage, "Pictures/a.png");
        picture.getParentFile().mkdirs();
        // A real PNG, so a thumbnail can be decoded for it.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        file(storage, "notes.txt");
        HomeActivity home = AppStart.home();
        RecyclerView list = filesTab(home);

        // Names are sorted ignoring case: by code point "Pictures" would come before "notes.txt",
        // since 'P' is 80 and 'n' is 110.
        assertEquals(Arrays.asList("Music", "notes.txt", "Pictures"), names(list));
        // Folders show their entry count and files their size: the empty Music folder reads "0
        // Files", Pictures with one image reads "1 File", and notes.txt reads "9 Bytes", the
        // length of the text that file() wrote.
        assertEquals("0 Files", text(list, 0, R.id.details));
        assertEquals("9 Bytes", text(list, 1, R.id.details));
        assertEquals("1 File", text(list, 2, R.id.details));
        // The date follows a separator prefix.
        assertTrue(text(list, 1, R.id.last_modified).startsWith(" \u0964 "));
        assertEquals(R.drawable.ic_folder_black_48px, shadowOf(
                ((ImageView) AppStart.row(list, 0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        // Row 2 is Pictures; the tap opens it in the same list.
        AppStart.row(list, 2).performClick();
        assertEquals(Collections.singletonList("a.png"), names(list));
        assertEquals(R.drawable.ic_image_black_48px, shadowOf(
                ((ImageView) AppStart.row(list, 0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Phone Storage", breadcrumb(home, 0));
        assertEquals("Pictures", breadcrumb(home, 1));
        ImageView thumbnail = (ImageView) AppStart.row(list, 0).findViewById(R.id.icon1);
        // The thumbnail appears later than the row, so this waits up to about two seconds, idling
        // so that a posted result is applied.
        for (int i = 0; i < 200 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(thumbnail.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // Crumb 0 returns to the top of storage.
        AppStart.row((RecyclerView) home.findViewById(R.id.breadcrumb), 0).performClick();
        assertEquals(Arrays.asList("Music", "notes.txt", "Pictures"), names(list));

        new File(storage, "Music/Rock/Old").mkdirs();
        // Row 0 is Music at the top, then Rock, then Old, so three taps go three levels down and
        // crumbs 0 to 3 read Phone Storage, Music, Rock, Old.
        for (int level = 1; level <= 3; level++) {
            AppStart.row(list, 0).performClick();
        }
        assertEquals("Old", breadcrumb(home, 3));
        // One tap on crumb 0 climbs all three levels at once.
        AppStart.row((RecyclerView) home.findViewById(R.id.breadcrumb), 0).performClick();
        assertEquals(Arrays.asList("Music", "notes.txt", "Pictures"), names(list));
    }

    @Test
    public void openingAFileAsksForAViewer() throws Exception {
        file(storage, "notes.txt");
        HomeActivity home = AppStart.home();
        RecyclerView list = filesTab(home);

        AppStart.row(list, 0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The file is handed out as a content URI of the app's provider, with read access granted.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.sydarel.fileofolder.provider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With this on, Robolectric throws ActivityNotFoundException when no activity matches, so
        // the second tap takes the app's no-viewer path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppStart.row(list, 0).performClick();
        assertEquals("No application exists to view this file.", snackbar(home));
    }

    @Test
    public void sortOrdersReSortTheFolderAndAreRemembered() throws Exception {
        // setLastModified takes milliseconds; the times rise in the order z, a, m, B.
        file(storage, "z.txt").setLastModified(1000000);
        file(storage, "a.txt").setLastModified(2000000);
        new File(storage, "m").mkdirs();
        new File(storage, "m").setLastModified(3000000);
        new File(storage, "B").mkdirs();
        new File(storage, "B").setLastModified(4000000);
        HomeActivity home = AppStart.home();
        RecyclerView list = filesTab(home);
        // The default name order ignores case, so B sits between a.txt and m.
        assertEquals(Arrays.asList("a.txt", "B", "m", "z.txt"), names(list));

        menu(home, R.id.action_sort_time);
        // Time order puts the oldest first.
        assertEquals(Arrays.asList("z.txt", "a.txt", "m", "B"), names(list));
        menu(home, R.id.action_sort_folders_first);
        // Folders come first, and each group is in name order.
        assertEquals(Arrays.asList("B", "m", "a.txt", "z.txt"), names(list));
        menu(home, R.id.action_sort_files_first);
        assertEquals(Arrays.asList("a.txt", "z.txt", "B", "m"), names(list));
        // A new home screen opens with files first, so the choice was saved.
        assertEquals(Arrays.asList("a.txt", "z.txt", "B", "m"), names(filesTab(AppStart.home())));
        menu(home, R.id.action_sort_name);
        assertEquals(Arrays.asList("a.txt", "B", "m", "z.txt"), names(list));
    }

    @Test
    public void createFolderMakesItOrRefusesAnEmptyName() throws Exception {
        file(storage, "notes.txt");
        HomeActivity home = AppStart.home();
        RecyclerView list = filesTab(home);

        menu(home, R.id.action_create_folder);
        dialogField().setText(" ");
        // A name that is only a space counts as empty, and no folder is made.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Empty folder name.", snackbar(home));
        assertEquals(Collections.singletonList("notes.txt"), names(list));

        menu(home, R.id.action_create_folder);
        dialogField().setText("Projects");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully created.", snackbar(home));
        assertTrue(new File(storage, "Projects").isDirectory());
        assertEquals(Arrays.asList("notes.txt", "Projects"), names(list));

        menu(home, R.id.action_create_folder);
        dialogField().setText("Projects");
        // The name already exists, so creation fails and the list is unchanged.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Folder creation failed.", snackbar(home));
        assertEquals(Arrays.asList("notes.txt", "Projects"), names(list));
    }

    @Test
    public void searchFiltersAndRemembersSuggestions() throws Exception {
        file(storage, "notes.txt");
        file(storage, "novel.pdf");
        file(storage, "photo.png");
        HomeActivity home = AppStart.home();
        RecyclerView list = filesTab(home);
        idle();
        MenuItem item = home.getToolbar().getMenu().findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        item.expandActionView();

        // Filtering runs as the query changes and ignores case: "NO" matches notes.txt and
        // novel.pdf.
        searchView.setQuery("NO", false);
        assertEquals(Arrays.asList("notes.txt", "novel.pdf"), names(list));
        // Submitting, through the true flag, stores "notes" as a suggestion.
        searchView.setQuery("notes", true);
        assertEquals(Collections.singletonList("notes.txt"), names(list));

        searchView.setQuery("n", false);
        // The one saved query matches "n", and it does not match "p" below.
        assertEquals(1, searchView.getSuggestionsAdapter().getCount());
        fileList(home).onSuggestionClick(0);
        assertEquals("notes", searchView.getQuery().toString());
        searchView.setQuery("p", false);
        assertEquals(0, searchView.getSuggestionsAdapter().getCount());

        // The first click empties the query and the second closes the search view, after which
        // every file is listed again.
        searchView.findViewById(R.id.search_close_btn).performClick();
        searchView.findViewById(R.id.search_close_btn).performClick();
        idle();
        assertEquals(Arrays.asList("notes.txt", "novel.pdf", "photo.png"), names(list));
    }

    @Test
    public void drawerSettingsReloadTheListAndAreRemembered() throws Exception {
        file(storage, ".hidden.txt");
        file(storage, "shown.txt");
        HomeActivity home = AppStart.home();
        RecyclerView list = filesTab(home);
        assertEquals(Collections.singletonList("shown.txt"), names(list));

        CheckBox hidden = (CheckBox) drawerItem(home, R.id.action_show_hidden_files);
        hidden.performClick();
        idle();
        // The hidden file appears without reopening the tab.
        assertEquals(Arrays.asList(".hidden.txt", "shown.txt"), names(list));

        ((RadioButton) drawerItem(home, R.id.action_storage_root)).performClick();
        idle();
        assertEquals("Root", breadcrumb(home, 0));
        // Root lists every entry of the host's "/"; hidden ones count too, since showing them is
        // still on.
        assertEquals(new File("/").list().length, list.getAdapter().getItemCount());
        ((RadioButton) drawerItem(home, R.id.action_storage_internal)).performClick();
        idle();
        assertEquals("Phone Storage", breadcrumb(home, 0));
        assertEquals(Arrays.asList(".hidden.txt", "shown.txt"), names(list));

        HomeActivity again = AppStart.home();
        // A new home screen reads the saved choices back from preferences.
        assertTrue(((CheckBox) drawerItem(again, R.id.action_show_hidden_files)).isChecked());
        assertTrue(((RadioButton) drawerItem(again, R.id.action_storage_internal)).isChecked());
        assertFalse(((RadioButton) drawerItem(again, R.id.action_storage_root)).isChecked());
        assertEquals("Internal", PPrefsSystem.get(again, "com.sydarel.prefs.DEFAULT_FILES_DIR", ""));
    }

    /**
     * Drawer settings are the action views of the navigation menu's items.
     */
    private static android.view.View drawerItem(HomeActivity home, int id) {
        android.support.design.widget.NavigationView navigation = (android.support.design.widget.NavigationView)
                home.findViewById(R.id.navigation_drawer);
        return navigation.getMenu().findItem(id).getActionView();
    }
}

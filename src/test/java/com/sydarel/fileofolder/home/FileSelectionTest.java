/*
 * Checks selection on the Files tab and what the selection's actions do: renaming, properties,
 * sharing, the copy and paste menu state, and bookmarks. Each test calls open to seed storage and
 * start a home screen, keeping it and its list in fields that the helpers use. A long press starts
 * the action mode; while the mode is active a tap toggles a row, and the mode's title counts
 * selected rows over listed rows.
 */
package com.sydarel.fileofolder.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarel.fileofolder.AppStart;
import com.sydarel.fileofolder.AppTest;
import com.sydarel.fileofolder.CategoryActivity;
import com.sydarel.fileofolder.PropertiesActivity;
import com.sydarel.fileofolder.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileSelectionTest extends AppTest {

    private HomeActivity home;
    private RecyclerView list;

    /**
     * A name ending in "/" makes a folder and any other name a file holding its own name; the home
     * screen opens afterwards, so the list includes them.
     */
    private void open(String... files) throws Exception {
        for (String name : files) {
            if (name.endsWith("/")) {
                new File(storage, name).mkdirs();
            } else {
                file(storage, name);
            }
        }
        home = AppStart.home();
        list = filesTab(home);
    }

    private void longPress(int position) {
        AppStart.row(list, position).performLongClick();
    }

    private void tap(int position) {
        AppStart.row(list, position).performClick();
    }

    /**
     * The drawable resource that the row's bookmark icon was created from.
     */
    private static int bookmarkIcon(RecyclerView list, int position) {
        return shadowOf(((ImageView) AppStart.row(list, position).findViewById(R.id.bookmark)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void longPressSelectsAndTapsAddOrRemove() throws Exception {
        open("a.txt", "b.txt", "c.txt");
        longPress(0);
        // The title reads selected over listed: one of three.
        assertEquals("1/3", mode(home).getTitle().toString());
        tap(1);
        assertEquals("2/3", mode(home).getTitle().toString());
        tap(1);
        assertEquals("1/3", mode(home).getTitle().toString());

        action(home, R.id.action_select_all);
        assertEquals("3/3", mode(home).getTitle().toString());
        for (int i = 0; i < 3; i++) {
            assertTrue(AppStart.row(list, i).findViewById(R.id.selection).isShown());
        }
        action(home, R.id.action_select_none);
        // Selecting none ends the mode, so the private field is null again.
        assertNull(mode(home));
        assertFalse(AppStart.row(list, 0).findViewById(R.id.selection).isShown());
    }

    @Test
    public void selectionMenuFollowsTheSelection() throws Exception {
        open("a.txt", "b.txt");
        longPress(0);
        Menu menu = mode(home).getMenu();
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        assertTrue(menu.findItem(R.id.action_select_all).isVisible());
        // Nothing has been copied yet, so paste is hidden.
        assertFalse(menu.findItem(R.id.action_paste).isVisible());

        tap(1);
        // invalidate makes the mode prepare its menu again, which updates visibility for the two
        // selected rows.
        mode(home).invalidate();
        // Rename needs a single row, and select all is hidden once every row is selected.
        assertFalse(menu.findItem(R.id.action_edit).isVisible());
        assertFalse(menu.findItem(R.id.action_select_all).isVisible());

        action(home, R.id.action_copy);
        // After copy, the menu offers paste and hides copy and delete.
        assertTrue(menu.findItem(R.id.action_paste).isVisible());
        assertFalse(menu.findItem(R.id.action_copy).isVisible());
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void renameRenamesOnDiskOrSaysItFailed() throws Exception {
        open("a.txt", "b.txt");
        longPress(0);
        action(home, R.id.action_edit);
        // The dialog starts with the current name.
        assertEquals("a.txt", dialogField().getText().toString());
        dialogField().setText("renamed.txt");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully renamed.", snackbar(home));
        assertTrue(new File(storage, "renamed.txt").exists());
        assertFalse(new File(storage, "a.txt").exists());
        assertTrue(names(list).contains("renamed.txt"));
        assertFalse(names(list).contains("a.txt"));

        // The list was reloaded after the rename, so the position of b.txt is looked up.
        longPress(names(list).indexOf("b.txt"));
        action(home, R.id.action_edit);
        // The target's folder does not exist, so the rename fails and b.txt stays.
        dialogField().setText("missing/c.txt");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Rename operation failed.", snackbar(home));
        assertTrue(new File(storage, "b.txt").exists());
        assertTrue(names(list).contains("b.txt"));
    }

    @Test
    public void propertiesShowEachSelectedFile() throws Exception {
        // The top of storage lists docs, notes.txt and song.mp3, and the three taps select all of
        // them; docs holds two files, so its size row reads Items 2.
        open("docs/", "docs/x.txt", "docs/y.txt", "notes.txt", "song.mp3");
        longPress(0);
        tap(1);
        tap(2);
        action(home, R.id.action_info);
        Intent intent = shadowOf(home).getNextStartedActivity();
        PropertiesActivity properties = Robolectric.buildActivity(PropertiesActivity.class, intent).setup().get();

        RecyclerView rows = list(properties);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(Arrays.asList("docs", new File(storage, "docs").getAbsolutePath(), "Folder", "Items", "2"),
                texts(rows, 0, R.id.file_name, R.id.path_value, R.id.file_type_value, R.id.file_size_key,
                        R.id.file_size_value));
        // notes.txt holds its own 9 character name, hence 9 Bytes.
        assertEquals(Arrays.asList("notes.txt", "Document", "File Size", "9 Bytes"),
                texts(rows, 1, R.id.file_name, R.id.file_type_value, R.id.file_size_key, R.id.file_size_value));
        assertEquals("Audio", texts(rows, 2, R.id.file_type_value).get(0));
        assertFalse(texts(rows, 2, R.id.modified_value).get(0).isEmpty());
    }

    @Test
    public void propertiesTypeOrderAndMissingFiles() throws Exception {
        ArrayList<com.sydarel.file.PFile> files = new ArrayList<>();
        // album.mp3 is made a folder, so its type reads Folder despite the audio extension: the
        // folder case wins over the extension.
        new File(storage, "album.mp3").mkdirs();
        for (String name : new String[]{"album.mp3", "a.txt", "a.mp3", "a.mp4", "a.png", "a.zip"}) {
            files.add(new com.sydarel.file.PFile(name.equals("album.mp3") ? new File(storage, name) : file(storage, name)));
        }
        // PropertiesActivity takes its files as a parcelable list under "files" and shows its rows
        // in that order.
        PropertiesActivity properties = Robolectric.buildActivity(PropertiesActivity.class,
                new Intent().putParcelableArrayListExtra("files", files)).setup().get();
        ArrayList<String> types = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            types.add(texts(list(properties), i, R.id.file_type_value).get(0));
        }
        // zip has no kind of its own, so it reads File.
        assertEquals(Arrays.asList("Folder", "Document", "Audio", "Video", "Image", "File"), types);

        // Started without the extra, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(PropertiesActivity.class).setup().get().isFinishing());
    }

    @Test
    public void shareSendsContentUris() throws Exception {
        open("a.txt", "b.txt");
        longPress(0);
        tap(1);
        action(home, R.id.action_share);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Two selected rows go out as ACTION_SEND_MULTIPLE, with one content URI each.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.sydarel.fileofolder.provider", uris.get(1).getAuthority());

        // From here on no share target resolves, so sharing fails with a snackbar.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        longPress(0);
        action(home, R.id.action_share);
        assertEquals("Failed to share this file.", snackbar(home));
    }

    @Test
    public void bookmarkTogglesAndFavoritesFollow() throws Exception {
        open("a.txt", "b.txt");
        // The border icon marks a file that is not bookmarked.
        assertEquals(R.drawable.ic_bookmark_border_black_48px, bookmarkIcon(list, 0));
        AppStart.row(list, 0).findViewById(R.id.bookmark).performClick();
        assertEquals(R.drawable.ic_bookmark_black_48px, bookmarkIcon(list, 0));
        // A new home screen shows the filled icon, so the bookmark was saved.
        assertEquals(R.drawable.ic_bookmark_black_48px, bookmarkIcon(filesTab(AppStart.home()), 0));

        CategoryActivity favorites = category(home, 6);
        RecyclerView favoriteList = list(favorites);
        assertEquals(Collections.singletonList("a.txt"), names(favoriteList));
        // Removing the bookmark in favorites empties that list, and the home list's icon goes back
        // to the border.
        AppStart.row(favoriteList, 0).findViewById(R.id.bookmark).performClick();
        idle();
        assertEquals(Collections.emptyList(), names(favoriteList));
        assertEquals(R.drawable.ic_bookmark_border_black_48px, bookmarkIcon(list, 0));
    }

    /**
     * Texts of the given view ids in one row, in argument order.
     */
    private static java.util.List<String> texts(RecyclerView rows, int position, int... ids) {
        java.util.List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) AppStart.row(rows, position).findViewById(id)).getText().toString());
        }
        return texts;
    }
}

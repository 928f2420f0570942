/*
 * Checks the lists CategoryActivity shows for each tile of the home grid, each started through
 * AppTest.category. The position picks the kind, as these tests use it: 0 images, 1 videos, 2
 * music, 3 documents, 4 downloads, 5 trash, 6 favorites and 7 installed apps. Each test seeds
 * storage, preferences or fake packages first, then compares the names shown, in order.
 */
package com.sydarel.fileofolder;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.sydarel.common.prefs.PPrefsSystem;
import com.sydarel.fileofolder.home.HomeActivity;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryActivityTest extends AppTest {

    /**
     * Seeds two ordinary images, a non-image, a hidden image, an image inside a hidden folder and
     * an image in a folder holding .nomedia, so each hiding rule has a file to drop.
     */
    private void makeImages() throws Exception {
        file(storage, "Pictures/b.png");
        file(storage, "DCIM/Camera/A.JPG");
        file(storage, "notes.txt");
        file(storage, "Pictures/.secret.png");
        file(storage, ".thumbnails/c.png");
        file(storage, "WhatsApp/.nomedia");
        file(storage, "WhatsApp/Media/d.png");
    }

    @Test
    public void imagesListsPicturesFromAllFoldersByName() throws Exception {
        makeImages();
        CategoryActivity images = category(AppStart.home(), 0);
        assertEquals("Images", images.getTitle().toString());
        // Only the two ordinary images show, taken from two different folders and listed by name.
        assertEquals(Arrays.asList("A.JPG", "b.png"), names(list(images)));

        images.onBackPressed();
        assertTrue(images.isFinishing());
        // Back finishes with the left_in and right_out transition.
        assertEquals(R.anim.left_in, shadowOf(images).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.right_out, shadowOf(images).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void hiddenAndNoMediaRulesOfMediaLists() throws Exception {
        makeImages();
        HomeActivity home = AppStart.home();
        PPrefsSystem.put(home, "com.sydarel.prefs.SHOW_HIDDEN_FILES", true);
        // With hidden files shown, .secret.png and c.png from .thumbnails join, but d.png stays
        // out because the .nomedia rule is separate; ".secret.png" leads since '.' sorts before
        // letters.
        assertEquals(Arrays.asList(".secret.png", "A.JPG", "b.png", "c.png"), names(list(category(home, 0))));

        PPrefsSystem.put(home, "com.sydarel.prefs.SHOW_HIDDEN_FILES", false);
        PPrefsSystem.put(home, "com.sydarel.prefs.SHOW_NOMEDIA_FILES", true);
        // Turning hidden off and .nomedia on brings d.png in and drops both hidden entries.
        assertEquals(Arrays.asList("A.JPG", "b.png", "d.png"), names(list(category(home, 0))));
    }

    @Test
    public void videosMusicAndDocumentsListTheirOwnKind() throws Exception {
        file(storage, "Movies/trip.mp4");
        file(storage, "Music/song.mp3");
        file(storage, "Documents/report.pdf");
        file(storage, "Documents/photo.png");
        HomeActivity home = AppStart.home();
        assertEquals(Collections.singletonList("trip.mp4"), names(list(category(home, 1))));
        assertEquals(Collections.singletonList("song.mp3"), names(list(category(home, 2))));
        // photo.png under Documents is not listed as a document.
        assertEquals(Collections.singletonList("report.pdf"), names(list(category(home, 3))));
    }

    @Test
    public void downloadsIsBrowsableWithSearch() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        file(downloads, "papers/paper.pdf");
        file(downloads, "setup.txt");
        CategoryActivity activity = category(AppStart.home(), 4);
        // Downloads is browsed as folders: the papers folder is listed, not the pdf inside it.
        assertEquals(Arrays.asList("papers", "setup.txt"), names(list(activity)));
        assertNotNull(activity.getToolbar().getMenu().findItem(R.id.action_search));

        // Tapping the folder opens it in the same list.
        AppStart.row(list(activity), 0).performClick();
        assertEquals(Collections.singletonList("paper.pdf"), names(list(activity)));
    }

    @Test
    public void trashListsTheRecycleBin() throws Exception {
        file(storage, ".sydarel/trash/old.txt");
        CategoryActivity activity = category(AppStart.home(), 5);
        assertEquals(Collections.singletonList("old.txt"), names(list(activity)));
        // Unlike downloads, trash offers no search.
        assertNull(activity.getToolbar().getMenu().findItem(R.id.action_search));
    }

    @Test
    public void favoritesListsBookmarkedFilesThatExist() throws Exception {
        File kept = file(storage, "kept.txt");
        HomeActivity home = AppStart.home();
        // Favorites are stored as absolute paths; gone.txt was never created, so only kept.txt is
        // listed.
        PPrefsSystem.put(home, "com.sydarel.prefs.FAVORITE_FILES", new HashSet<>(Arrays.asList(
                kept.getAbsolutePath(), new File(storage, "gone.txt").getAbsolutePath())));
        assertEquals(Collections.singletonList("kept.txt"), names(list(category(home, 6))));
    }

    @Test
    public void appsListsInstalledPackagesByLabel() throws Exception {
        HomeActivity home = AppStart.home();
        install(home, "org.example.zulu", "Zulu");
        install(home, "org.example.alpha", "alpha");
        List<String> names = names(list(category(home, 7)));
        assertTrue(names.indexOf("alpha") >= 0);
        // Labels are ordered ignoring case: by code point "Zulu" would come first, since 'Z' is 90
        // and 'a' is 97, yet alpha is listed before it.
        assertTrue(names.indexOf("alpha") < names.indexOf("Zulu"));
        // Rows show the label, not the package name.
        assertFalse(names.contains("org.example.zulu"));
    }

    /**
     * Registers a fake package with Robolectric's package manager; nonLocalizedLabel is the label
     * the apps list shows.
     */
    private static void install(HomeActivity home, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(home.getPackageManager()).installPackage(info);
    }
}

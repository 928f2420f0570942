/*
 * Base of the app's Robolectric tests: it seeds files, drives views and reads back what they show.
 * resetApp runs before every test, dropping singletons cached by an earlier test and pointing
 * storage at the emulated external directory. Helpers that tap call idle afterwards, so work
 * posted to the main looper has run before the test reads the screen. Views and private fields are
 * fetched by index or by name, so the helpers depend on those layouts and fields keeping their
 * shape.
 */
package com.sydarel.fileofolder;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydarel.common.PAppCompatActivity;
import com.sydarel.common.prefs.PPrefsSystem;
import com.sydarel.fileofolder.home.FileListFragment;
import com.sydarel.fileofolder.home.HomeActivity;
import com.sydarel.fileofolder.home.HomeFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that drive the app: each starts with fresh preferences and local broadcasts,
 * and an empty emulated external storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Emulated external storage root, set again before each test.
     */
    protected File storage;

    @Before
    public void resetApp() throws Exception {
        // Both cache an earlier test's application in a static field.
        for (Field field : new Field[]{PPrefsSystem.class.getDeclaredField("sharedPrefs"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            // Both fields are static, so null is the receiver; setAccessible is needed because
            // neither field is public.
            field.setAccessible(true);
            field.set(null, null);
        }
        storage = Environment.getExternalStorageDirectory();
    }

    /**
     * Makes any missing folders, then writes path itself as the content, overwriting an earlier
     * file, so the size equals the path's length: "notes.txt" gives a 9 byte file.
     */
    protected static File file(File parent, String path) throws IOException {
        File file = new File(parent, path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(path);
        }
        return file;
    }

    /**
     * Runs the tasks already queued on the main looper.
     */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Taps the category in the home grid and starts the CategoryActivity that it asks for.
     */
    protected static CategoryActivity category(HomeActivity home, int type) throws InterruptedException {
        // Only the HomeFragment's grid is clicked; type is a row position in that grid.
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                AppStart.row((RecyclerView) fragment.getView(), type).findViewById(R.id.card_view).performClick();
            }
        }
        // Robolectric records a started activity instead of launching it, so the intent is read
        // from the shadow and the activity is built and set up here.
        Intent intent = shadowOf(home).getNextStartedActivity();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        waitForList(activity);
        return activity;
    }

    /**
     * Lets a list that loads on a worker thread finish.
     */
    protected static void waitForList(android.app.Activity activity) throws InterruptedException {
        SwipeRefreshLayout loading = (SwipeRefreshLayout) activity.findViewById(R.id.loading_div);
        // At most 500 rounds, 10 ms apart, about five seconds in all; if the spinner is still
        // refreshing by then, it returns without failing.
        for (int i = 0; i < 500; i++) {
            idle();
            if (!loading.isRefreshing()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Taps the Files tab of the home screen.
     */
    protected static RecyclerView filesTab(HomeActivity home) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.id_tabs)).getChildAt(0)).getChildAt(1).performClick();
        // The click above taps child 1 of the strip's first child, the second tab; idling lets the
        // page switch before R.id.list is looked up.
        idle();
        return list(home);
    }

    /**
     * Taps an item of the toolbar's menu.
     */
    protected static void menu(PAppCompatActivity activity, int id) {
        // Idling first lets a pending menu build finish so the id can be found; idling after runs
        // what the action posted.
        idle();
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * The text field of the latest dialog.
     */
    protected static EditText dialogField() {
        // The custom frame's first child must be a group whose first child is the EditText, or a
        // cast fails.
        ViewGroup custom = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom);
        return (EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
    }

    protected static void tapDialogButton(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The selection's action mode, as the Files tab holds it.
     */
    protected static ActionMode mode(HomeActivity home) throws Exception {
        // Private field; null when no selection is active.
        Field field = FileListFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(fileList(home));
    }

    protected static FileListFragment fileList(HomeActivity home) {
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileListFragment) {
                return (FileListFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Needs an active selection mode.
     */
    protected static void action(HomeActivity home, int id) throws Exception {
        mode(home).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Idles first so a snackbar posted by the last action is shown; returns null when no snackbar
     * is on screen.
     */
    protected static String snackbar(android.app.Activity activity) {
        idle();
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected static RecyclerView list(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    /**
     * The names shown by the rows of a file list.
     */
    protected static List<String> names(RecyclerView list) {
        // Reads each position's R.id.name in adapter order, so one comparison checks filtering and
        // sorting together.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) AppStart.row(list, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}

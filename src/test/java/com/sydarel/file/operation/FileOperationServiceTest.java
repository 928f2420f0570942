/*
 * Runs FileOperationService under Robolectric against real files in the test storage folder,
 * driven either from the Files tab's copy, cut, paste and delete actions or by hand-built
 * operation intents. Later commands reach the same service through withIntent, and notification
 * buttons are clicked on the inflated expanded view, with the intent they start then delivered by
 * hand as the system would. Tests poll a condition, then check the files on disk, the operation's
 * status, the notification titles and that the service stopped itself.
 */
package com.sydarel.file.operation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydarel.file.PFile;
import com.sydarel.fileofolder.AppStart;
import com.sydarel.fileofolder.AppTest;
import com.sydarel.fileofolder.CategoryActivity;
import com.sydarel.fileofolder.R;
import com.sydarel.fileofolder.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileOperationServiceTest extends AppTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every notification currently posted, as Robolectric's notification manager records them.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * The expanded notification as it is shown: its title and its action's view.
     */
    private static View shown(Notification notification) {
        // Inflating the RemoteViews gives real views, so text can be read and the action button
        // clicked.
        return notification.bigContentView.apply(context(), new FrameLayout(context()));
    }

    private static String title(View shown) {
        return ((TextView) shown.findViewById(R.id.title)).getText().toString();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, calling idle() between
        // checks.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        // Fails the test if the condition still does not hold.
        assertTrue(condition.call());
    }

    /**
     * Starts the service with the intent that the app asked for, as the system would.
     */
    private static ServiceController<FileOperationService> startService(Intent intent) {
        // The first delivery uses start id 1.
        return Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
    }

    private static void command(ServiceController<FileOperationService> service, Intent intent) {
        // Each later command is delivered with start id 2 and the new intent.
        service.withIntent(intent).startCommand(0, 2);
    }

    private static void awaitStopped(final ServiceController<FileOperationService> service) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the service has called stopSelf.
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
    }

    /**
     * Selects the rows of the Files tab's root, takes the action (copy or cut), opens dest and pastes.
     */
    private Intent pasteFromFilesTab(int actionId, int... rows) throws Exception {
        HomeActivity home = AppStart.home();
        RecyclerView list = filesTab(home);
        // A long click on the first row starts selection; the others are added by plain clicks.
        AppStart.row(list, rows[0]).performLongClick();
        for (int i = 1; i < rows.length; i++) {
            AppStart.row(list, rows[i]).performClick();
        }
        action(home, actionId);
        // Clicking the dest row opens that folder, which paste then targets.
        AppStart.row(list, names(list).indexOf("dest")).performClick();
        action(home, R.id.action_paste);
        // The service intent that paste started, for startService to deliver.
        return shadowOf(home).getNextStartedService();
    }

    @Test
    public void copyThenPasteCopiesNestedFiles() throws Exception {
        file(storage, "album/photos/a.png");
        file(storage, "b.txt");
        new File(storage, "dest").mkdirs();
        ServiceController<FileOperationService> service = startService(
                pasteFromFilesTab(R.id.action_copy, 0, 1));
        awaitStopped(service);

        assertTrue(new File(storage, "dest/album/photos/a.png").exists());
        // Both selected entries, nested files included, land under dest while the sources stay.
        assertTrue(new File(storage, "dest/b.txt").exists());
        assertTrue(new File(storage, "album/photos/a.png").exists());
        // A finished operation leaves no notification behind.
        assertEquals(Collections.emptyList(), notifications());
    }

    @Test
    public void cutThenPasteLeavesNothingBehind() throws Exception {
        file(storage, "album/photos/a.png");
        new File(storage, "dest").mkdirs();
        awaitStopped(startService(pasteFromFilesTab(R.id.action_cut, 0)));

        assertTrue(new File(storage, "dest/album/photos/a.png").exists());
        // Cut moves the folder, so the source folder is gone.
        assertFalse(new File(storage, "album").exists());
    }

    @Test
    public void deleteRemovesNestedFilesAndListsReload() throws Exception {
        file(storage, "album/photos/a.png");
        file(storage, "b.png");
        HomeActivity home = AppStart.home();
        CategoryActivity images = category(home, 0);
        // The Images category lists both pictures, the nested one included, before the delete.
        assertEquals(Arrays.asList("a.png", "b.png"), names(list(images)));

        RecyclerView list = filesTab(home);
        AppStart.row(list, 0).performLongClick();
        AppStart.row(list, 1).performClick();
        action(home, R.id.action_delete);
        awaitStopped(startService(shadowOf(home).getNextStartedService()));

        assertEquals(Collections.emptyList(), Arrays.asList(storage.list()));
        assertEquals(Collections.emptyList(), notifications());
        // The open category list must reload and show the deletion.
        waitForList(images);
        assertEquals(Collections.emptyList(), names(list(images)));
    }

    @Test
    public void cancelThenRetryAndOperationsBesideIt() throws Exception {
        // Reading a named pipe blocks until it is written to: the copy runs until then.
        final File pipe = new File(storage, "a-pipe.txt");
        // mkfifo must succeed, so the test needs a system that provides it.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor());
        file(storage, "b.txt");
        final File other = file(storage, "other.txt");
        new File(storage, "dest").mkdirs();
        Intent paste = pasteFromFilesTab(R.id.action_copy, 0, 1);
        // The test reads status from this object, so it relies on the service working on this same
        // instance.
        final FileOperation operation = paste.getParcelableExtra("operation");
        ServiceController<FileOperationService> service = startService(paste);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The in-progress copy posts one notification.
                return notifications().size() == 1;
            }
        });
        View progress = shown(notifications().get(0));
        // Two files because two rows were selected.
        assertEquals("Copying 2 files to dest", title(progress));
        assertEquals("Cancel", ((TextView) progress.findViewById(R.id.action)).getText().toString());

        // Retry is only for cancelled or failed operations; a second one runs beside the first.
        command(service, new Intent().putExtra("retry", operation));
        // Retry on a running operation leaves it performing.
        assertEquals(FileOperation.STATUS_PERFORMING, operation.status);
        // This delete finishes while the copy is still blocked on the pipe.
        command(service, new Intent().putExtra("operation",
                new DeleteOperation(new ArrayList<>(Collections.singletonList(new PFile(other))))));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !other.exists();
            }
        });

        // Cancel starts a service intent, handed to the service on the next line.
        progress.findViewById(R.id.action).performClick();
        command(service, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The status flips at once, while the copy thread is still blocked.
        assertEquals(FileOperation.STATUS_CANCELLED, operation.status);
        // Writing to the pipe unblocks the copy so it can end as cancelled.
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            out.write("piped".getBytes());
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications().size() == 1 && title(shown(notifications().get(0))).startsWith("Cancelled");
            }
        });
        // b.txt came after the blocked entry, so it was never copied.
        assertFalse(new File(storage, "dest/b.txt").exists());

        // A new operation after a cancelled one runs too.
        command(service, new Intent().putExtra("operation",
                new DeleteOperation(new ArrayList<>(Collections.singletonList(new PFile(storage, "b.txt"))))));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(storage, "b.txt").exists();
            }
        });

        // The first notification is the cancelled copy's, whose button now reads Retry.
        View retry = shown(notifications().get(0));
        assertEquals("Retry", ((TextView) retry.findViewById(R.id.action)).getText().toString());
        retry.findViewById(R.id.action).performClick();
        command(service, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        awaitStopped(service);
        // The retried copy finishes, stops the service and clears its notification.
        assertTrue(new File(storage, "dest/a-pipe.txt").exists());
        assertEquals(Collections.emptyList(), notifications());
    }

    @Test
    public void failedOperationShowsFailedTitleAndRetries() throws Exception {
        // A plain file named dest blocks the copy, so it fails.
        final File blocker = file(storage, "dest");
        File source = file(storage, "a.txt");
        ServiceController<FileOperationService> service = startService(new Intent().putExtra("operation",
                new CopyOperation(new ArrayList<>(Collections.singletonList(new PFile(source))), new PFile(blocker))));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications().size() == 1 && title(shown(notifications().get(0))).startsWith("Failed");
            }
        });
        assertEquals("Failed to copy 1 file to dest", title(shown(notifications().get(0))));

        // Replacing the file with a folder lets the retry succeed.
        blocker.delete();
        blocker.mkdirs();
        shown(notifications().get(0)).findViewById(R.id.action).performClick();
        command(service, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        awaitStopped(service);
        assertTrue(new File(blocker, "a.txt").exists());
    }
}

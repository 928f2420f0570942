/*
 * Checks the storage permission gate of LauncherActivity. With the permission already granted it
 * starts HomeActivity and finishes; without it, it asks using request code 12937, and a denial
 * ends it with a toast. The tests call onRequestPermissionsResult themselves, since Robolectric
 * shows no permission screen, and idle the looper for 500 ms so delayed posts run.
 */
package com.sydarel.fileofolder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.sydarel.fileofolder.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherActivityTest extends AppTest {

    @Test
    public void grantedPermissionHandsOverToHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = AppStart.launch().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        // Home's pager holds two pages.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.id_viewpager)).getAdapter().getCount());
    }

    @Test
    public void permissionAskedThenGrantedHandsOver() {
        ActivityController<LauncherActivity> controller = AppStart.launch();
        LauncherActivity launcher = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // Without the grant the launcher asks at once, with 12937 as its request code.
        assertEquals(12937, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(launcher).getNextStartedActivity().getAction());

        // As Android does: the permission screen pauses the launcher, Allow delivers the result,
        // then the launcher resumes.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.onRequestPermissionsResult(12937, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Lets posts delayed by up to half a second run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The result and the resume both arrived, yet home is started only once: no second start
        // is queued.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionFinishesWithToast() {
        LauncherActivity launcher = AppStart.launch().get();
        // Takes the permission screen's intent off the queue, so the null check below sees only
        // starts made after the denial.
        shadowOf(launcher).getNextStartedActivity();
        launcher.onRequestPermissionsResult(12937, shadowOf(launcher).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Without storage permission"));
        // Finishing is only requested; Robolectric does not destroy the activity here.
        assertFalse(launcher.isDestroyed());
    }
}

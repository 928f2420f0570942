package com.sydarel.fileofolder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.sydarel.common.PAppCompatAppThemeActivity;
import com.sydarel.fileofolder.home.HomeActivity;

import io.fabric.sdk.android.Fabric;

public class LauncherActivity extends PAppCompatAppThemeActivity {
    /**
     * Guards the delayed launch so the next screen opens only while this activity is in the
     * foreground.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        // Storage permission is requested at run time from M on. Below that it is granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") ==
                PackageManager.PERMISSION_GRANTED) {
                launchActivity(HomeActivity.class, true, 500, 0, 0, null);
            } else {
                // This request code must match the check in onRequestPermissionsResult.
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    12937);
            }
        } else {
            launchActivity(HomeActivity.class, true, 500, 0, 0, null);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12937) {
            // An empty result array (an interrupted request) is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchActivity(HomeActivity.class, true, 500, 0, 0, null);
            } else {
                finish();
                Toast.makeText(this, "Without storage permission, you cannot use File O' Folder.",
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Passing -1 for either animation skips the override. Passing 0 and 0 turns the transition
     * off.
     */
    private void launchActivity(final Class<?> activity, final boolean finishCurrent, long withDelay,
                                final int animateEnter, final int animateExit, final Bundle intentExtras) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed && !isFinishing()) {
                    Intent intent = new Intent(LauncherActivity.this, activity);
                    if (intentExtras != null) {
                        intent.putExtras(intentExtras);
                    }
                    // Starts the target in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    if (finishCurrent) {
                        finish();
                    }
                    if (animateEnter > -1 && animateExit > -1) {
                        overridePendingTransition(animateEnter, animateExit);
                    }
                }
            }
        }, withDelay);
    }
}

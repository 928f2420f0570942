package com.sydarel.fileofolder;

import android.app.Application;

public class PApplication extends Application {
    /**
     * Null until onCreate runs. onTerminate is reached only on emulated processes, not on real
     * devices.
     */
    private static PApplication instance;

    public static PApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        instance = null;
        super.onTerminate();
    }
}

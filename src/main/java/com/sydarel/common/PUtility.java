/*
 * Static helpers that all go through PApplication.getInstance(): in-process broadcasts, string
 * lookup, stack-trace logging, sampled bitmap decoding and theme colour lookup. register,
 * unregister and sendLocalBroadcast use the LocalBroadcastManager of that one context, so a
 * receiver registered here hears what is sent here until it is unregistered.
 */
package com.sydarel.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sydarel.fileofolder.PApplication;

public final class PUtility {

    /**
     * Private so no code outside the class can create an instance.
     */
    private PUtility() {
    }

    /**
     * Sends a broadcast that only this app's receivers get.
     */
    public static void sendLocalBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(PApplication.getInstance()).sendBroadcast(intent);
    }

    public static void register(BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(PApplication.getInstance())
                .registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregister(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(PApplication.getInstance()).unregisterReceiver(receiver);
    }

    public static String getString(int resId) {
        return PApplication.getInstance().getString(resId);
    }

    public static void printStackTrace(String tag, Throwable throwable) {
        Log.e(tag, Log.getStackTraceString(throwable));
    }

    /**
     * Decodes the image at path, sampled down to about width x height.
     */
    public static Bitmap getBitmap(String path, BitmapFactory.Options options, int width, int height) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // The first pass reads only the image's size into outWidth and outHeight; the caller's
        // options object is changed in place.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // Doubles the sample size while halving once more still leaves both sides at or above the
        // target. For a 4000x3000 image and 1000x700: 2 gives 2000x1500, 4 gives 1000x750, and 8
        // would give 500 wide, so 4 is kept.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns the colour that the context's theme gives the attribute.
     */
    public static int getColor(Context context, int attr) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
        // Yields 0 when the theme does not resolve the attribute to a colour; recycle returns the
        // array to the shared pool.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }
}

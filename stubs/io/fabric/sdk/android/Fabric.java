/*
 * Stand-in for the Fabric crash reporting setup, which no registry here serves. It starts nothing
 * and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}

/*
 * Stand-in for the Google Mobile Ads banner sizes, which no registry here serves. The stand-in
 * AdView shows no ad, so a size carries nothing.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}

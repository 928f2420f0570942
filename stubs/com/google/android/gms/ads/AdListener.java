/*
 * Stand-in for the Google Mobile Ads listener, which no registry here serves. The stand-in AdView
 * loads no ad, so none of these is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}

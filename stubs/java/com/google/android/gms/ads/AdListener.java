/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that no registry here serves: the events
 * of an ad, all doing nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}

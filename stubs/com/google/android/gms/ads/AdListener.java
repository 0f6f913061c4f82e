/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It holds only the members
 * this app calls. There is no ad server: every request fails with ERROR_CODE_NO_FILL, so the app's
 * own fallback chain runs.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It holds only the members
 * this app calls. There is no ad server: every request fails with ERROR_CODE_NO_FILL, so the app's
 * own fallback chain runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        LoadAdError.failLater(() -> listener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}

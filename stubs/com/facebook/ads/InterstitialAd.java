/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. It holds only the
 * members this app calls. There is no ad server: every load fails with a no-fill error, so the
 * app's own fallback chain runs.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    /** Nothing ever loads here. */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}

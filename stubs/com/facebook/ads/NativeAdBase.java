/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. It holds only the
 * members this app calls. There is no ad server: every load fails with a no-fill error, so the
 * app's own fallback chain runs.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private AdListener listener;

    protected NativeAdBase(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        loadAd();
    }

    @Override
    public void loadAd() {
        final AdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onError(NativeAdBase.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void unregisterView() {
    }

    @Override
    public void destroy() {
        listener = null;
    }

    public static class LoadConfig {
        private final AdListener listener;

        LoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private AdListener listener;

        public LoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}

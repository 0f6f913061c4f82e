/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It holds only the members
 * this app calls. There is no ad server: every request fails with ERROR_CODE_NO_FILL, so the app's
 * own fallback chain runs.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final AdListener listener;
    private static AdRequest lastRequest;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /** The request of the last native load, so a caller can see what it carried. */
    public static AdRequest getLastRequest() {
        return lastRequest;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        LoadAdError.failLater(() -> listener);
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It holds only the members
 * this app calls. There is no ad server: every request fails with ERROR_CODE_NO_FILL, so the app's
 * own fallback chain runs.
 */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 1;

    public static class Builder {
        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

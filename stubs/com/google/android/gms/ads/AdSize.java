/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It holds only the members
 * this app calls. There is no ad server: every request fails with ERROR_CODE_NO_FILL, so the app's
 * own fallback chain runs.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A banner as wide as asked, one sixth as high, between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 6)));
    }
}

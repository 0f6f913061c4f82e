/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. It holds only the
 * members this app calls. There is no ad server: every load fails with a no-fill error, so the
 * app's own fallback chain runs.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }
}

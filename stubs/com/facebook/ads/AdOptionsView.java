/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. It holds only the
 * members this app calls. There is no ad server: every load fails with a no-fill error, so the
 * app's own fallback chain runs.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }

    public void setIconColor(int color) {
    }

    public void setSingleIcon(boolean single) {
    }

    public void setIconSizeDp(int size) {
    }
}

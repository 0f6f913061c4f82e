package jewish.bible.complete;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records events and screens. No analytics server is named, so they go to the device log.
 */
public enum Analytics {
    erighteousJerusalem;

    private static final String TAG = "Analytics";

    public void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void logScreen(Activity activity, String screen) {
        Log.i(TAG, "screen " + screen);
    }
}

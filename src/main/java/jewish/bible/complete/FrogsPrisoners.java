package jewish.bible.complete;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.facebook.FacebookSdk;

/**
 * The application. It keeps what the screens share while the process lives: which ad networks may
 * be asked, the last known location for ad requests, the reader's visit count and the permission
 * that the intro slides left pending.
 */
public class FrogsPrisoners extends Application {

    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    public static Location location;
    public static int visitCount;
    private static Context appContext;
    private int pendingPermission;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Library manifests are not merged, so the Facebook SDK gets its application id here.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public int getPendingPermission() {
        return pendingPermission;
    }

    public void setPendingPermission(int pendingPermission) {
        this.pendingPermission = pendingPermission;
    }

    /** How many times the app was started from its launcher, counted by AppHelper.registerStart. */
    public int getStartCount() {
        return AppHelper.erighteousJerusalem.getPreferences(this).getInt("startCount", 0);
    }
}

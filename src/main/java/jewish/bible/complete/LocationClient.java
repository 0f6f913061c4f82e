/*
 * A single shared listener feeds one callback at a time. start replaces any earlier callback and
 * registration, hands over the first cached location found among the enabled providers, then
 * subscribes to one provider for updates. stop unsubscribes and drops the callback; locations that
 * arrive after that are ignored.
 */
package jewish.bible.complete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.List;

/**
 * Takes locations from the platform's LocationManager and hands each on as a LocationResult. Start
 * it only while the location permission is held.
 */
public class LocationClient implements LocationListener {

    /**
     * Ten minutes, or 600000 ms: the shortest gap the platform is asked to leave between updates.
     */
    private static final long MIN_TIME_MS = 10 * 60 * 1000;
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static LocationClient instance;
    private LocationManager manager;
    private Callback callback;

    public interface Callback {
        void onLocationResult(LocationResult result);
    }

    public static LocationClient getInstance() {
        if (instance == null) {
            instance = new LocationClient();
        }
        return instance;
    }

    /** Delivers the last known location at once, when there is one, then every update. */
    @SuppressLint("MissingPermission")
    public void start(Context context, Callback callback) {
        // Stopping first ensures that only one registration and one callback are live.
        stop();
        this.callback = callback;
        // The application context keeps the manager from holding on to a short-lived screen.
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        List<String> providers = manager.getProviders(true);
        for (String provider : providers) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                // Delivered synchronously, so the callback can fire before start returns; the loop
                // stops at the first provider that has a cached location.
                onLocationChanged(last);
                break;
            }
        }
        // The network provider is preferred when it is enabled. Otherwise the first enabled
        // provider is used, and when none is enabled no updates are requested.
        String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : providers.isEmpty() ? null : providers.get(0);
        if (provider != null) {
            // A distance of 0 means time alone limits the updates, which arrive on the main
            // thread.
            manager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
        }
    }

    public void stop() {
        if (manager != null) {
            manager.removeUpdates(this);
        }
        callback = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

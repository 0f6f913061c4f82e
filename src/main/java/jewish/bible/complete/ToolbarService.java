/*
 * Keeps an ongoing foreground notification with one button for each entry in SCREENS. Each button
 * starts this same service with ACTION_OPEN and the screen's name. That start stores the name as
 * "ExtraData", marks the app active and launches HomeActivity in a new task. Any other start,
 * including one with a null intent, posts or refreshes the notification.
 */
package jewish.bible.complete;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * The toolbar notification (pref_toolbar). Each of its buttons stores its screen as "ExtraData"
 * and opens HomeActivity, which goes on to that screen.
 */
public class ToolbarService extends Service {

    static final int NOTIFICATION_ID = 3020;
    private static final String ACTION_OPEN = "jewish.bible.complete.TOOLBAR_OPEN";
    private static final String CHANNEL = "toolbar";
    /**
     * Parallel to LABELS: button i shows LABELS[i] and sends SCREENS[i], so both arrays must keep
     * the same length and order.
     */
    private static final String[] SCREENS = {"Favorites", "Notes", "Daily", "Random", "Settings"};
    private static final int[] LABELS = {R.string.favorites, R.string.notes, R.string.daily_verse,
            R.string.random_verse, R.string.menu_settings};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_OPEN.equals(intent.getAction())) {
            AppHelper helper = AppHelper.erighteousJerusalem;
            helper.getPreferences(this).edit().putString("ExtraData", intent.getStringExtra("ExtraData")).apply();
            helper.setAppActive(this, true);
            // A service is not an activity, so the launch needs FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            showNotification();
        }
        // If the system kills the service, START_STICKY has it restarted with a null intent, which
        // takes the else branch and puts the notification back.
        return START_STICKY;
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.pref_toolbar),
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_list)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true);
        for (int i = 0; i < SCREENS.length; i++) {
            Intent open = new Intent(this, ToolbarService.class).setAction(ACTION_OPEN).putExtra("ExtraData", SCREENS[i]);
            // Request code i keeps the five PendingIntents apart. Intents that differ only in
            // extras would otherwise share one PendingIntent, and every button would send the last
            // screen.
            PendingIntent pending = PendingIntent.getService(this, i, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Icon 0 leaves each button as text only.
            builder.addAction(0, getString(LABELS[i]), pending);
        }
        // startForeground posts the notification and also keeps the service in the foreground.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

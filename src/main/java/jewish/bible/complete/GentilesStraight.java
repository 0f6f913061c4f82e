/*
 * Builds the verse-of-the-day notification from AppHelper.getDailyVerse. Its title has the form
 * "book chapter:verse" and its body is the verse text. Its tap intent comes from chapterIntent
 * with the last argument set to 1. Nothing is posted when the verse list is empty.
 */
package jewish.bible.complete;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

/**
 * The daily verse alarm: posts notification 3010 with the verse of the day, which opens the
 * reader on that verse, highlighted.
 */
public class GentilesStraight extends BroadcastReceiver {

    /**
     * Also used as the PendingIntent's request code, so under FLAG_UPDATE_CURRENT each alarm's
     * intent replaces the extras of the previous one.
     */
    static final int NOTIFICATION_ID = 3010;
    private static final String CHANNEL = "daily";

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> verse = AppHelper.erighteousJerusalem.getDailyVerse(context);
        // An empty list means there is no verse; returning here also keeps the get calls below
        // within range.
        if (verse.isEmpty()) {
            return;
        }
        // Entries are read by position: 3 is the name in the title, 5 and 4 are the chapter and
        // verse after it, and 1 is the text.
        String reference = verse.get(3) + " " + verse.get(5) + ":" + verse.get(4);
        // Each Integer.parseInt throws NumberFormatException if its entry is not a whole number.
        Intent open = AppHelper.erighteousJerusalem.chapterIntent(context, verse.get(3), Integer.parseInt(verse.get(5)),
                Integer.parseInt(verse.get(2)), Integer.parseInt(verse.get(4)), Integer.parseInt(verse.get(0)), 1);
        // A receiver's context is not an activity, so starting one requires a new task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification needs an existing channel; creating the channel again
        // with the same id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.daily_verse), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_list)
                .setContentTitle(reference)
                .setContentText(verse.get(1))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(verse.get(1)))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}

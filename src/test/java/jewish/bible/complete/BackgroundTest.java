/*
 * Robolectric tests that drive the background paths end to end. They follow the daily verse alarm
 * into the reader's highlighted row, the toolbar notification's buttons through HomeActivity's
 * redirect, and the purchase screen from an unpaid to a paid store answer. They also check the web
 * banner used when no ad server answers. The app and activity helpers are imported from Screens,
 * and unpaid resets the store after each test so a paid answer from one test does not carry into
 * the next.
 */
package jewish.bible.complete;

import static jewish.bible.complete.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Through shadowOf, this manager's shadow returns posted notifications by id.
     */
    private static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    @After
    public void unpaid() {
        BillingClient.resetForTest();
    }

    @Test
    public void theDailyVerseNotificationOpensThatVerseHighlighted() {
        // The receiver does not read its intent, so an empty one is enough.
        new GentilesStraight().onReceive(app(), new Intent());
        Notification daily = shadowOf(notifications()).getNotification(3010);
        Intent open = shadowOf(daily.contentIntent).getSavedIntent();
        assertEquals(1, open.getIntExtra("Daily", 0));

        // Launching with the saved content intent opens the reader just as a tap on the
        // notification would.
        HarvestPlease reader = Robolectric.buildActivity(HarvestPlease.class, open).setup().get();
        ListView list = reader.findViewById(android.R.id.list);
        until(() -> list.getAdapter().getCount() > 1);
        layout(reader);
        // Opening the reader from the notification has cleared notification 3010.
        assertNull(shadowOf(notifications()).getNotification(3010));
        int verse = open.getIntExtra("Ver", 0);
        BibleDatabase db = new BibleDatabase(app());
        db.open();
        // The count starts at 1 and grows by 1 for each verse before the wanted one. For verse 3,
        // verses 1 and 2 are skipped and the count ends at 3.
        int position = 1;
        try (android.database.Cursor c = db.getVerses(open.getIntExtra("Book", 0), open.getIntExtra("Chap", 0))) {
            while (c.moveToNext() && c.getInt(1) != verse) position++;
        }
        db.close();
        // getChildAt counts only visible rows, hence the subtraction of the first visible
        // position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals(app().getColor(R.color.colorPrimary), ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void aStartPostsTheToolbarWhoseButtonsOpenTheirScreensThroughHome() {
        // commit writes the flag synchronously, so it is in place before HomeActivity reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_toolbar", true).commit();
        start(HomeActivity.class, new Intent().putExtra("Ref", "Splash"));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ToolbarService.class.getName(), service.getComponent().getClassName());
        // Replaying the recorded start intent runs the branch that posts the toolbar notification.
        Robolectric.buildService(ToolbarService.class, service).create().startCommand(0, 1);
        Notification toolbar = shadowOf(notifications()).getNotification(ToolbarService.NOTIFICATION_ID);
        // Expected redirects in the order of ToolbarService's buttons; Daily and Random both end
        // on RecompenseAfterward.
        Class<?>[] screens = {ShekelsAshamed.class, NotesActivity.class, RecompenseAfterward.class, RecompenseAfterward.class, WedlockFifty.class};
        for (int i = 0; i < screens.length; i++) {
            PendingIntent button = toolbar.actions[i].actionIntent;
            // Each button's saved intent is fed to a fresh service, as a tap would deliver it.
            Robolectric.buildService(ToolbarService.class, shadowOf(button).getSavedIntent()).create().startCommand(0, 1);
            Intent home = shadowOf(app()).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            HomeActivity screen = start(HomeActivity.class, home);
            Intent redirect = next(screen);
            assertEquals(screens[i].getName(), redirect.getComponent().getClassName());
            // After the redirect, Home has left "ExtraData" empty rather than unset.
            assertEquals("", AppHelper.erighteousJerusalem.getPreferences(app()).getString("ExtraData", null));
            // Index 2 is the Daily button; only its redirect is checked for from = "daily".
            if (i == 2) assertEquals("daily", redirect.getStringExtra("from"));
        }
    }

    @Test
    public void theStoreAnswersUnpaidUntilPaidAndThenTheAdsAreGone() {
        JeremiahsDaughters purchase = start(JeremiahsDaughters.class, new Intent());
        // The button is the second child of the column that is the content's first child, matching
        // the order in which JeremiahsDaughters adds message and buy.
        View buy = ((android.view.ViewGroup) ((android.view.ViewGroup) purchase.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The store answers unpaid at first, so this click must end in the failure toast, with the
        // flag still unset and the reader's footer still showing.
        buy.performClick();
        idle();
        assertEquals(purchase.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppHelper.erighteousJerusalem.getPreferences(app()).getBoolean("isPurchased", false));
        assertEquals(View.VISIBLE, reader(1, 1, "Genesis").findViewById(R.id.footer).getVisibility());

        // From here on, the store answers paid for this product id.
        BillingClient.setPaidForTest(purchase.getString(R.string.product_id));
        buy.performClick();
        idle();
        assertTrue(AppHelper.erighteousJerusalem.getPreferences(app()).getBoolean("isPurchased", false));
        assertFalse(buy.isEnabled());
        HarvestPlease bought = reader(1, 1, "Genesis");
        assertEquals(View.GONE, bought.findViewById(R.id.footer).getVisibility());
        // With the footer gone, the previous and next buttons must still be shown.
        assertTrue(bought.findViewById(R.id.prev).isShown() && bought.findViewById(R.id.next).isShown());
    }

    @Test
    public void withNoAdServerTheFooterFallsBackToTheWebBanner() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        WebView banner = reader.findViewById(R.id.iframe_banner);
        // Without an ad server, the reader's footer shows the web banner; the image screen's slot
        // below must show the same page.
        until(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("http://127.0.0.1/a/jewish.bible.complete.banner.html", shadowOf(banner).getLastLoadedUrl());

        RecompenseAfterward image = start(RecompenseAfterward.class, new Intent());
        WebView slot = image.findViewById(R.id.iframe_view);
        until(() -> slot.getVisibility() == View.VISIBLE);
        assertEquals("http://127.0.0.1/a/jewish.bible.complete.banner.html", shadowOf(slot).getLastLoadedUrl());

        // A slot of 151dp gets the middle ad layouts.
        org.robolectric.android.controller.ActivityController<RecompenseAfterward> sized =
                Robolectric.buildActivity(RecompenseAfterward.class, new Intent().setClass(app(), RecompenseAfterward.class)).create();
        // The height is set after create and before start, so the slot measures 151dp when the
        // screen first lays out.
        sized.get().findViewById(R.id.afterAds).getLayoutParams().height = AppHelper.erighteousJerusalem.dpToPx(app(), 151);
        sized.start().postCreate(null).resume().visible();
        idle();
        // textSize is read from the screen by reflection.
        assertEquals(12, (int) org.robolectric.util.ReflectionHelpers.getField(sized.get(), "textSize"));
    }
}

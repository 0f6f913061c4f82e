/*
 * Drives the home screen under Robolectric and checks where each tap leads. It covers the book
 * tabs and the swipe between them, and the way a book leads to its chapter grid and then to the
 * reader. It also covers the menu targets, the exit dialog with its exit-ad path, and the
 * promotion dialog. The preferences from AppHelper.erighteousJerusalem outlive each launch inside
 * a test, so a second launch reads what the first one stored. The remembered tab and the run count
 * are checked that way.
 */
package jewish.bible.complete;

import static jewish.bible.complete.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Starts HomeActivity with a "Ref" extra and returns it once the book grid has rows and a
     * layout pass has run. Callers can then count books or touch rows at once.
     */
    private static HomeActivity home(String ref) {
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("Ref", ref));
        GridView books = home.findViewById(R.id.librosList);
        // The grid's adapter can still be empty when start returns, so the layout step and any
        // count wait for at least one book.
        until(() -> books.getAdapter().getCount() > 0);
        layout(home);
        return home;
    }

    /**
     * Reads the count from the grid's current adapter, so it follows a tab change.
     */
    private static int books(HomeActivity home) {
        return ((GridView) home.findViewById(R.id.librosList)).getAdapter().getCount();
    }

    @Test
    public void theTabsShowAllOldAndNewBooksAndTheLastTabIsRemembered() {
        HomeActivity home = home("Splash");
        // The all tab holds 66 books: the 39 of the old tab plus the 27 of the new one.
        assertEquals(66, books(home));
        home.findViewById(R.id.oldBooks).performClick();
        until(() -> books(home) == 39);
        home.findViewById(R.id.newBooks).performClick();
        until(() -> books(home) == 27);
        // A fresh launch opens on the last tab clicked, so it shows the 27 new books without any
        // click.
        HomeActivity again = home("Splash");
        assertEquals(27, books(again));

        // A swipe to the left moves on to the next tab: new goes round to all.
        GridView grid = again.findViewById(R.id.librosList);
        // The three events share one down time. The finger runs from x=800 to x=100 in 100 ms
        // while y only drifts from 500 to 510, so the move counts as a leftward swipe.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 800, 500, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 505, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 510, 0));
        // The swipe on the new tab wraps round to the all tab, back to 66 books.
        until(() -> books(again) == 66);
        // The tab reached by a swipe is stored too, under the key "lastTab".
        assertEquals("allBooks", AppHelper.erighteousJerusalem.getPreferences(app()).getString("lastTab", ""));
    }

    @Test
    public void aBookOpensItsChaptersAndAChapterTheReader() {
        HomeActivity home = home("Splash");
        GridView grid = home.findViewById(R.id.librosList);
        // Grid positions start at 0, so position 18 is book 19 (Psalms). The same number is stored
        // as "lastBook".
        shadowOf(grid).performItemClick(18);
        Intent chapters = next(home);
        assertEquals(19, chapters.getIntExtra("Book", 0));
        assertEquals("Psalms", chapters.getStringExtra("BookName"));
        assertEquals(19, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("lastBook", 0));

        ChaptersActivity list = start(ChaptersActivity.class, chapters);
        // The chapter screen has no id for its grid, so the test takes the first child of the
        // content view.
        GridView numbers = (GridView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(150, numbers.getAdapter().getCount());
        // Position 22 gives chapter 23. The reader also gets ChapQuant 150, the size of the
        // chapter grid.
        shadowOf(numbers).performItemClick(22);
        Intent reader = next(list);
        assertEquals(HarvestPlease.class.getName(), reader.getComponent().getClassName());
        assertEquals(19, reader.getIntExtra("Book", 0));
        assertEquals(23, reader.getIntExtra("Chap", 0));
        assertEquals(150, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Psalms", reader.getStringExtra("BookName"));
    }

    @Test
    public void theMenuOpensTheListsSettingsAndPurchaseAndSwitchesNightMode() {
        HomeActivity home = home("Splash");
        // The items and screens arrays are matched by index, so they must keep the same length and
        // order.
        int[] items = {R.id.menu_fav, R.id.menu_high, R.id.menu_notes, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {ShekelsAshamed.class, HighlightedActivity.class, NotesActivity.class, WedlockFifty.class,
                JeremiahsDaughters.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }
        // "Rate us" opens the store listing through a market: URI that carries the app id.
        shadowOf(home).clickMenuItem(R.id.menu_rateus);
        assertEquals("market://details?id=jewish.bible.complete", next(home).getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_more);
        assertEquals(home.getString(R.string.exit_url), next(home).getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_store);
        assertEquals(home.getString(R.string.store_url), next(home).getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        // Feedback and share go out through a chooser, so the real intent sits in its
        // EXTRA_INTENT.
        Intent mail = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(home).clickMenuItem(R.id.menu_share);
        Intent share = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=jewish.bible.complete"));

        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Night mode is stored as modType 2.
        assertEquals(2, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("modType", 0));
        // The default night mode is static in AppCompatDelegate, so it is set back here. Otherwise
        // it would carry into later tests in the same process.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void backAsksBeforeLeavingAndAnExitAdIsTriedWhileExitsRemain() {
        HomeActivity home = home("Splash");
        // Back does not close at once; it opens a dialog with no and yes buttons.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        // After yes, the helper also reports that this activity should finish.
        assertTrue(AppHelper.erighteousJerusalem.shouldFinish(home));

        // After more than one start, an exit uses one of the exits that may show an ad; with no ad
        // to be had, the app closes all the same.
        AppHelper.erighteousJerusalem.getPreferences(app()).edit().putInt("startCount", 2).commit();
        // With startCount set to 2 and the app marked active, the next exit takes the exit-ad
        // path.
        AppHelper.erighteousJerusalem.setAppActive(app(), true);
        HomeActivity second = home("Splash");
        second.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Here yes does not finish at once. The "exits" preference reads 2, and the screen only
        // finishes after the pending work has run, even though no ad can load.
        assertFalse(second.isFinishing());
        assertEquals(2, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("exits", 0));
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void thePromotionComesOnTheThirdRunAndOnATapOfTheTitle() {
        // numRun starts at 2, so this launch is the third run. It raises the count to 3 and shows
        // the promotion.
        AppHelper.erighteousJerusalem.getPreferences(app()).edit().putInt("numRun", 2).commit();
        HomeActivity home = home("Splash");
        assertEquals(3, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("numRun", 0));
        android.app.AlertDialog promotion = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(promotion.isShowing());
        // The positive button leads, once the pending work has run, to the same market listing as
        // "rate us".
        promotion.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=jewish.bible.complete", next(home).getDataString());

        HomeActivity fourth = home("Splash");
        // The fourth run shows no new dialog on its own, so the latest dialog is still the earlier
        // promotion.
        assertSame(promotion, ShadowDialog.getLatestDialog());
        // A tap on the toolbar title shows the promotion again, as a new dialog.
        fourth.findViewById(R.id.toolbar_title).performClick();
        assertNotSame(promotion, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

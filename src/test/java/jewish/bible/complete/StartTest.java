/*
 * Covers the first start: the intro slides and the home screen they lead to, the daily-verse alarm
 * set on the first run, the never-ask choice that skips the slides on the next start, and the
 * location slide whose granted location reaches ad requests. Tests start activities with the
 * Screens helpers and read results back from shared preferences, the shadow AlarmManager and
 * LocationManager, and the next started intent. Slide views are found by position: the pager is
 * child 0 and the advance button child 1 of the content view's first child.
 */
package jewish.bible.complete;

import static jewish.bible.complete.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static ViewPager pager(IntroActivity intro) {
        return (ViewPager) ((ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Moves the pager to a slide and idles so the slide's fragment exists, then finds it by the
     * "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives its pages.
     */
    private static Fragment slide(IntroActivity intro, int position) {
        ViewPager pager = pager(intro);
        pager.setCurrentItem(position);
        idle();
        return intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    @Test
    public void theSlidesLeadHomeAndTheFirstStartSchedulesTheDailyVerse() {
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        // The pager holds exactly SLIDES pages, and SLIDES clicks of the button, each followed by
        // idle(), must end with an intent to home.
        assertEquals(IntroActivity.SLIDES, pager(intro).getAdapter().getCount());
        // The last button leads home.
        for (int i = 0; i < IntroActivity.SLIDES; i++) {
            ((ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
            idle();
        }
        Intent home = next(intro);
        // Ref tells home where it was opened from: IntroActivity after the slides, Splash when
        // they are skipped.
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        start(HomeActivity.class, home);
        // Starting home records the first run: numRun and startCount become 1, a daily repeating
        // alarm is set and isAlarm is stored as 1.
        assertEquals(1, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("numRun", 0));
        assertEquals(1, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("startCount", 0));
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
        assertEquals(1, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("isAlarm", 0));
    }

    @Test
    public void neverAskingAgainOpensHomeAtOnceOnTheNextStart() {
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        // Slide 5's allow button carries the never-permission text; clicking it and confirming the
        // dialog's positive button stores that choice.
        Fragment finish = slide(intro, 5);
        TextView never = finish.getView().findViewById(R.id.allowButton);
        assertEquals(intro.getString(R.string.never_permission), never.getText().toString());
        never.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A fresh intro must then forward at once with Ref Splash and finish itself.
        IntroActivity next = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("Splash", next(next).getStringExtra("Ref"));
        assertTrue(next.isFinishing());
    }

    @Test
    public void theLocationSlideAsksAndOnceGrantedTheLocationGoesIntoAdRequests() {
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        // Slide 1's allow button must request coarse location only.
        Fragment location = slide(intro, 1);
        location.getView().findViewById(R.id.allowButton).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(intro).getLastRequestedPermission().requestedPermissions);

        // The permission is granted in the shadow application and the network provider enabled
        // before the result reaches the fragment by hand; 25 & 0xffff keeps the lower 16 bits,
        // which is still 25.
        shadowOf(intro.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.77);
        here.setLongitude(35.21);
        location.onRequestPermissionsResult(25 & 0xffff, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A simulated fix at 31.77, 35.21 must land in FrogsPrisoners.location.
        shadowOf(manager).simulateLocation(here);
        idle();
        assertEquals(31.77, FrogsPrisoners.location.getLatitude(), 0.001);

        // Opening the reader leads to an ad request; until() keeps running the main looper until
        // one is recorded, and it must carry the same latitude.
        Screens.reader(1, 1, "Genesis");
        until(() -> com.google.android.gms.ads.AdLoader.getLastRequest() != null);
        assertEquals(31.77, com.google.android.gms.ads.AdLoader.getLastRequest().getLocation().getLatitude(), 0.001);
    }
}

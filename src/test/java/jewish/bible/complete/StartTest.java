package jewish.bible.complete;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensHomeWithBooks() {
        AppHelper.erighteousJerusalem.getPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("neverPermissions", true).commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Splash", next.getStringExtra("Ref"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.librosList);
        for (int i = 0; i < 50 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals(66, grid.getAdapter().getCount());
    }
}

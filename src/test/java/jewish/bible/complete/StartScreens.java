package jewish.bible.complete;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way its users do, from the manifest's launcher activity, and writes PNGs of
 * the screen it shows and of the home screen it leads to into target/screens. Run by the README's
 * start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    @Test
    public void start() throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        write(intro, "intro.png");
        Intent home = null;
        // The slides' button leads on through every slide to the home screen.
        for (int i = 0; i < IntroActivity.SLIDES && home == null; i++) {
            View content = intro.findViewById(android.R.id.content);
            View button = ((android.view.ViewGroup) ((android.view.ViewGroup) content).getChildAt(0)).getChildAt(1);
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(intro).getNextStartedActivity();
        }
        Activity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        android.widget.GridView books = homeScreen.findViewById(R.id.librosList);
        // The books load on a background thread.
        for (int i = 0; i < 100 && (books.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        write(homeScreen, "home.png");
    }

    private static void write(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + new File(dir, name).getAbsolutePath());
    }
}

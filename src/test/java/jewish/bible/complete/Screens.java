package jewish.bible.complete;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the screen tests share: starting screens and waiting for their loaders. */
final class Screens {

    private Screens() {
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; loaders deliver from a background thread. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean()) throw new AssertionError("never came");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    /** The reader on a chapter, with its verses loaded. */
    static HarvestPlease reader(int book, int chapter, String bookName) {
        Intent intent = new Intent().putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", chapterCount(book)).putExtra("BookName", bookName);
        HarvestPlease reader = start(HarvestPlease.class, intent);
        ListView list = reader.findViewById(android.R.id.list);
        until(() -> list.getAdapter().getCount() > 1);
        layout(reader);
        return reader;
    }

    /** Lays the screen out as on a phone, so list rows exist. */
    static void layout(Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A context menu item picked on a list row, as a long press gives it. */
    static android.view.MenuItem contextItem(int id, ListView list, int position) {
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        android.widget.AdapterView.AdapterContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(row, position, 0);
        return new org.robolectric.fakes.RoboMenuItem(id) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** The first view of a type in a dialog, such as a note dialog's text field. */
    static <T> T find(android.app.Dialog dialog, Class<T> type) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (type.isInstance(view)) return type.cast(view);
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static int chapterCount(int book) {
        BibleDatabase db = new BibleDatabase(app());
        db.open();
        try {
            return db.getChapterCount(book);
        } finally {
            db.close();
        }
    }
}

/*
 * Checks the three saved-verse lists: highlighted, notes and favorites. Each test seeds
 * BibleDatabase with verse id 3 (Genesis 1:3) and opens the list. listedVerseWorks then drives the
 * same row through its open action and each context menu item. Each step checks the intent, the
 * clipboard or the database that results. With one saved verse the list reports two rows, and the
 * verse is at adapter position 1. An empty list reports one row, which shows the empty message.
 */
package jewish.bible.complete;

import static jewish.bible.complete.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Returns an open database; the caller must close it.
     */
    private static BibleDatabase db() {
        BibleDatabase db = new BibleDatabase(app());
        db.open();
        return db;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.versiculosList);
    }

    /**
     * Starts the screen with an empty intent and waits until the list holds exactly the given
     * number of rows. It then lays the screen out so that rows exist as child views.
     */
    private static <T extends Activity> T open(Class<T> screen, int rows) {
        T activity = start(screen, new Intent());
        until(() -> list(activity).getAdapter().getCount() == rows);
        layout(activity);
        return activity;
    }

    private static String text(Activity screen, int id) {
        ListView list = list(screen);
        // A list only keeps child views for visible rows, so adapter position 1 becomes child
        // index 1 minus the first visible position.
        return ((TextView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    /** Opens the listed verse, then runs its menu: share, WhatsApp, copy, note, favorite, mark. */
    private static void listedVerseWorks(Activity screen) {
        ListView list = list(screen);
        // Highlighted rows put a block character and a space before the book name, so it is cut
        // off before the name is compared.
        assertEquals("Genesis", text(screen, R.id.ver_book).replace("\u2588 ", ""));
        assertEquals("1:", text(screen, R.id.ver_chap));
        list.getChildAt(1 - list.getFirstVisiblePosition()).performClick();
        Intent chapter = next(screen);
        assertEquals(HarvestPlease.class.getName(), chapter.getComponent().getClassName());
        assertEquals(1, chapter.getIntExtra("Book", 0));
        assertEquals(1, chapter.getIntExtra("Chap", 0));
        // Verse id 3 opens as Genesis chapter 1, verse 3. ChapQuant 50 is passed so the reader
        // knows how many chapters the book has.
        assertEquals(3, chapter.getIntExtra("Ver", 0));
        assertEquals(50, chapter.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", chapter.getStringExtra("BookName"));

        screen.onContextItemSelected(contextItem(R.id.share, list, 1));
        // Share goes through a chooser, so the text is read from the wrapped intent. This same
        // text is checked against the clipboard below.
        String shared = ((Intent) next(screen).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Genesis 1:3"));
        assertTrue(shared.contains("\"And God said, Let there be light: and there was light.\""));
        screen.onContextItemSelected(contextItem(R.id.whats, list, 1));
        // This only resolves because each caller installs the WhatsApp package first.
        assertEquals("com.whatsapp", next(screen).getPackage());
        screen.onContextItemSelected(contextItem(R.id.copy, list, 1));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.onContextItemSelected(contextItem(R.id.note, list, 1));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        find(note, EditText.class).setText("Light first");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        BibleDatabase db = db();
        // Notes are stored by verse id, so the note typed on row 1 is read back under id 3.
        assertEquals("Light first", db.getNote(3));

        // The favorites list starts with the verse already a favorite, so the test only checks
        // that the state flips.
        boolean favorite = db.isFavorite("3");
        screen.onContextItemSelected(contextItem(R.id.fav, list, 1));
        assertNotEquals(favorite, db.isFavorite("3"));

        // Unmarked, "mark" opens the colour sheet; marked, it clears the mark.
        screen.onContextItemSelected(contextItem(R.id.mark, list, 1));
        // The highlighted list starts with the verse marked, so there the menu item clears the
        // mark to 0. The other lists open the bottom sheet, and blue stores the colour
        // dcarnallyWhich.
        if (ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
            assertEquals(ContextCompat.getColor(screen, R.color.dcarnallyWhich), markOf(db));
        } else {
            assertEquals(0, markOf(db));
        }
        db.close();
    }

    /**
     * Reads the stored mark of Genesis 1:3 as the third row (index 2) of the cursor for book 1,
     * chapter 1. Try-with-resources closes the cursor.
     */
    private static int markOf(BibleDatabase db) {
        try (android.database.Cursor c = db.getVerses(1, 1)) {
            c.moveToPosition(2);
            return c.getInt(c.getColumnIndexOrThrow("mark"));
        }
    }

    /**
     * Adds a package named com.whatsapp to Robolectric's package manager, so the WhatsApp menu
     * item finds an app to target.
     */
    private static void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
    }

    @Test
    public void highlightedVersesOpenAndTheirMenuWorks() {
        installWhatsApp();
        BibleDatabase db = db();
        // Any mark colour works here; what counts is that the verse is marked, which puts it on
        // the highlighted list.
        db.setMark("3", ContextCompat.getColor(app(), R.color.kwhichRemember));
        db.close();
        HighlightedActivity screen = open(HighlightedActivity.class, 2);
        assertTrue(text(screen, R.id.ver_book).startsWith("\u2588 Genesis"));
        ListView list = list(screen);
        // The context menu is built directly so its titles can be read. For a verse that is
        // already marked, the mark item is titled mark_del instead of offering colours.
        android.view.ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list, new android.widget.AdapterView.AdapterContextMenuInfo(
                list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0));
        assertEquals(screen.getString(R.string.mark_del), menu.findItem(R.id.mark).getTitle().toString());
        listedVerseWorks(screen);
    }

    @Test
    public void notesOpenAndTheirMenuWorks() {
        installWhatsApp();
        BibleDatabase db = db();
        db.setNote(3, "Light");
        db.close();
        NotesActivity screen = open(NotesActivity.class, 2);
        assertEquals("Light", text(screen, R.id.ver_nota));
        listedVerseWorks(screen);
    }

    @Test
    public void favoritesOpenAndTheirMenuWorks() {
        installWhatsApp();
        BibleDatabase db = db();
        // One toggle on a fresh database makes verse 3 a favorite.
        db.toggleFavorite("3");
        db.close();
        listedVerseWorks(open(ShekelsAshamed.class, 2));
    }

    @Test
    public void emptyListsSayTheyAreEmpty() {
        // Screens and messages are matched by index.
        Class<?>[] screens = {HighlightedActivity.class, NotesActivity.class, ShekelsAshamed.class};
        int[] messages = {R.string.highlighted_empty, R.string.notes_empty, R.string.favorites_empty};
        for (int i = 0; i < screens.length; i++) {
            // The array holds Class<?>, so each entry is cast to Class<Activity> to fit start.
            @SuppressWarnings("unchecked")
            Activity screen = start((Class<Activity>) screens[i], new Intent());
            String message = screen.getString(messages[i]);
            // The message can sit anywhere in the window, so the whole view tree is searched.
            until(() -> shows(screen.getWindow().getDecorView(), message));
            assertEquals(1, list(screen).getAdapter().getCount());
        }
    }

    /**
     * A depth-first search for a TextView whose text equals the given string exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

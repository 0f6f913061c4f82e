/*
 * Checks the chapter reader HarvestPlease, which most tests open through the shared reader(book,
 * chapter, name) helper. The tests cover how rows show headers, comments, notes and marks, and the
 * next and previous moves across books. They also cover the chapter and text-size dialogs, the
 * context menu actions, speech, search, the display switches and links inside comments. The
 * preferences and the verse database persist between readers opened in one test. Reopening a
 * reader is how the tests show that a mark or a switch was saved. Adapter position n holds verse
 * n, because position 0 holds another row.
 */
package jewish.bible.complete;

import static jewish.bible.complete.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Maps an adapter position to its child view. This only works for rows on screen, as a list
     * keeps no views for the rest.
     */
    private static View row(HarvestPlease reader, int position) {
        ListView list = reader.findViewById(android.R.id.list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chapterShowsHeadersCommentsNotesAndItalics() {
        BibleDatabase db = new BibleDatabase(app());
        db.open();
        // The note for verse id 10 is stored as "Quiet water|2026", but the row shows only "Quiet
        // water", the part before the bar. In Psalm 23 this note appears on the row numbered 2.
        db.setNote(10, "Quiet water|2026");
        db.close();
        HarvestPlease reader = reader(19, 23, "Psalms");
        // Psalm 23 gives seven rows: its verses plus the row at position 0.
        assertEquals(7, ((ListView) reader.findViewById(android.R.id.list)).getAdapter().getCount());
        View first = row(reader, 1);
        assertEquals("The Lord is my shepherd", text(first, R.id.ver_head));
        assertEquals(Typeface.ITALIC, ((TextView) first.findViewById(R.id.ver_texto)).getTypeface().getStyle());
        View second = row(reader, 2);
        // The header appears only above the verse where a section starts; the next row hides its
        // header view.
        assertEquals(View.GONE, second.findViewById(R.id.ver_head).getVisibility());
        assertEquals("Quiet water", text(second, R.id.ver_nota));
        assertEquals("2", text(second, R.id.ver_numero));
        // Psalm 23:1 has no comment, while Genesis 1:1 has one that points to Psalm 23.
        assertTrue(text(row(reader, 1), R.id.ver_com).isEmpty());
        HarvestPlease genesis = reader(1, 1, "Genesis");
        assertEquals("The maker of all things is also the shepherd: see Psalm 23:1-6.", text(row(genesis, 1), R.id.ver_com));
    }

    @Test
    public void nextAndPreviousMoveAcrossChaptersAndBooks() {
        HarvestPlease genesis = reader(1, 1, "Genesis");
        genesis.findViewById(R.id.next).performClick();
        Intent next = next(genesis);
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(2, next.getIntExtra("Chap", 0));
        genesis.findViewById(R.id.prev).performClick();
        // Genesis 1 is the first chapter of all, so previous starts no activity.
        assertNull(next(genesis));

        // Next from Malachi 4, the last chapter of book 39, crosses to book 40 (Matthew) at
        // chapter 1. Previous from there lands on Malachi 4 again.
        HarvestPlease malachi = reader(39, 4, "Malachi");
        malachi.findViewById(R.id.next).performClick();
        next = next(malachi);
        assertEquals(40, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals("Matthew", next.getStringExtra("BookName"));
        HarvestPlease matthew = start(HarvestPlease.class, next);
        matthew.findViewById(R.id.prev).performClick();
        next = next(matthew);
        assertEquals(39, next.getIntExtra("Book", 0));
        assertEquals(4, next.getIntExtra("Chap", 0));
    }

    @Test
    public void chapterDialogOpensThePickedChapter() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        shadowOf(reader).clickMenuItem(R.id.chapters);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(50, dialog.getListView().getAdapter().getCount());
        // Dialog position 2 opens chapter 3.
        shadowOf(dialog.getListView()).performItemClick(2);
        Intent chapter = next(reader);
        assertEquals(3, chapter.getIntExtra("Chap", 0));
    }

    @Test
    public void aTapMarksAVerseWithTheSheetsColourAndAnotherUnmarksIt() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        // A tap on a verse opens the colour sheet rather than a menu.
        shadowOf(list).performItemClick(2);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.yellow).performClick();
        // ver_mark holds the stored colour as a decimal string, with "0" for an unmarked verse.
        // The test waits for it to change, then compares it with the yellow colour
        // fplannedMountains.
        until(() -> !"0".equals(text(row(reader, 2), R.id.ver_mark)));
        int yellow = ContextCompat.getColor(reader, R.color.fplannedMountains);
        assertEquals(String.valueOf(yellow), text(row(reader, 2), R.id.ver_mark));
        assertFalse(sheet.isShowing());

        HarvestPlease again = reader(1, 1, "Genesis");
        // A newly opened reader paints the row background in the stored colour, which shows that
        // the mark was saved.
        assertEquals(yellow, ((ColorDrawable) row(again, 2).getBackground()).getColor());
        shadowOf((ListView) again.findViewById(android.R.id.list)).performItemClick(2);
        // A tap on a verse that is already marked clears the mark without a sheet.
        until(() -> "0".equals(text(row(again, 2), R.id.ver_mark)));
    }

    @Test
    public void theContextMenuFavoritesAndUnfavoritesAVerse() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        // Position 3 is verse id 3 in Genesis 1. The same menu item toggles, so two calls go from
        // favorite back to not favorite.
        reader.onContextItemSelected(contextItem(R.id.fav, list, 3));
        BibleDatabase db = new BibleDatabase(app());
        db.open();
        assertTrue(db.isFavorite("3"));
        reader.onContextItemSelected(contextItem(R.id.fav, list, 3));
        assertFalse(db.isFavorite("3"));
        db.close();
    }

    @Test
    public void aNoteIsWrittenThenShownAndChanged() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        reader.onContextItemSelected(contextItem(R.id.note, list, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog, android.widget.EditText.class).setText("God creates");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> "God creates".equals(text(row(reader, 1), R.id.ver_nota)));

        // A tap on the shown note opens the same dialog, filled with the current text.
        row(reader, 1).findViewById(R.id.ver_nota).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView input = find(again, android.widget.EditText.class);
        assertEquals("God creates", input.getText().toString());
        input.setText("All things made");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> "All things made".equals(text(row(reader, 1), R.id.ver_nota)));
    }

    @Test
    public void aVerseIsSharedCopiedAndSentToFacebook() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        reader.onContextItemSelected(contextItem(R.id.share, list, 3));
        Intent chooser = next(reader);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Shared text puts a cross sign and the reference before the quoted verse, and the subject
        // line is share_text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("\u271d Genesis 1:3\n\n\"And God said, Let there be light"));
        assertEquals(reader.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_SUBJECT));

        reader.onContextItemSelected(contextItem(R.id.copy, list, 3));
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts exactly the share text on the clipboard.
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The INTERNET permission is granted first, and only then does the Facebook item start
        // FacebookActivity.
        shadowOf(reader.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        reader.onContextItemSelected(contextItem(R.id.face, list, 3));
        Intent facebook = next(reader);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void aVerseOpensAsAnImage() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        // Position 4 gives verse number 4 and the book name as extras for the image screen.
        reader.onContextItemSelected(contextItem(R.id.share_as_img, (ListView) reader.findViewById(android.R.id.list), 4));
        Intent image = next(reader);
        assertEquals(RecompenseAfterward.class.getName(), image.getComponent().getClassName());
        assertEquals(4, image.getIntExtra("v_number", 0));
        assertEquals("Genesis", image.getStringExtra("b_name"));
    }

    @Test
    public void theChapterAndOneVerseAreSpoken() {
        HarvestPlease reader = reader(19, 23, "Psalms");
        // The reader's engine is the last TextToSpeech made. Its init callback is fired here by
        // hand with SUCCESS, so the sound button has an engine to speak with.
        android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        reader.findViewById(R.id.sound).performClick();
        java.util.List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The chapter is read as one entry for the title "Psalms 23", followed by one entry per
        // verse, in US English.
        assertEquals("Psalms 23", spoken.get(0));
        assertTrue(spoken.contains("The LORD is my shepherd; I shall not want."));
        assertTrue(spoken.contains("Surely goodness and mercy shall follow me all the days of my life: and I will dwell in the house of the LORD for ever."));
        assertEquals(java.util.Locale.US, shadowOf(tts).getCurrentLanguage());

        reader.onContextItemSelected(contextItem(R.id.listen, (ListView) reader.findViewById(android.R.id.list), 2));
        // One verse from the menu adds "Psalms 23 2" right after the entries spoken for the
        // chapter.
        assertEquals("Psalms 23 2", shadowOf(tts).getSpokenTextList().get(spoken.size()));
    }

    @Test
    public void searchKeepsTheVersesThatHoldTheWordOneLetterKeepsAllAndAReturnShowsAll() {
        // The activity is built with a kept controller so that its lifecycle can be replayed
        // below.
        ActivityController<HarvestPlease> screen = Robolectric.buildActivity(HarvestPlease.class, new Intent()
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 50).putExtra("BookName", "Genesis")).setup();
        HarvestPlease reader = screen.get();
        ListView list = reader.findViewById(android.R.id.list);
        until(() -> list.getAdapter().getCount() == 6);
        // "light" keeps 4 of the 6 rows. A single letter filters nothing, so all 6 come back. A
        // stop and restart of the screen also brings back all rows.
        reader.onQueryTextSubmit("light");
        until(() -> list.getAdapter().getCount() == 4);
        reader.onQueryTextSubmit("l");
        until(() -> list.getAdapter().getCount() == 6);
        reader.onQueryTextSubmit("light");
        until(() -> list.getAdapter().getCount() == 4);
        screen.pause().stop().restart().start().resume();
        until(() -> list.getAdapter().getCount() == 6);
        layout(reader);
    }

    @Test
    public void commentsNotesAndNumbersAreHiddenAndShownAgain() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        // Both switches are saved, so the reader opened next hides comments with GONE and verse
        // numbers with INVISIBLE. INVISIBLE still keeps the numbers' space.
        reader.findViewById(R.id.comments).performClick();
        reader.findViewById(R.id.numbers).performClick();
        HarvestPlease hidden = reader(1, 1, "Genesis");
        assertEquals(View.GONE, row(hidden, 1).findViewById(R.id.ver_com).getVisibility());
        assertEquals(View.INVISIBLE, row(hidden, 1).findViewById(R.id.ver_numero).getVisibility());
        // Sharing still names the verse as 1:2 while numbers are hidden.
        hidden.onContextItemSelected(contextItem(R.id.share, (ListView) hidden.findViewById(android.R.id.list), 2));
        Intent send = next(hidden).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("\u271d Genesis 1:2\n"));
        hidden.findViewById(R.id.comments).performClick();
        // A second press turns comments back on, while one press on notes turns them off.
        assertTrue(AppHelper.erighteousJerusalem.getPreferences(app()).getBoolean("showComments", false));
        hidden.findViewById(R.id.notes).performClick();
        assertFalse(AppHelper.erighteousJerusalem.getPreferences(app()).getBoolean("showNotes", true));
    }

    @Test
    public void aVerseLinkInACommentOpensThatChapterAtThatVerse() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        TextView comment = row(reader, 1).findViewById(R.id.ver_com);
        android.text.Spannable text = (android.text.Spannable) comment.getText();
        android.text.style.URLSpan link = text.getSpans(0, text.length(), android.text.style.URLSpan.class)[0];
        // Robolectric measures no glyph widths, so the view keeps only the link to be touched.
        comment.setText(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)));
        layout(reader);
        text = (android.text.Spannable) comment.getText();
        // The touch point lies one pixel inside the left padding, at half the height of the first
        // line, which now holds only the link.
        float x = comment.getTotalPaddingLeft() + 1;
        float y = comment.getTotalPaddingTop() + comment.getLayout().getLineBottom(0) / 2f;
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0);
        // The open databases are counted before and after the link touch, so the link handling
        // must close any database it opens.
        int open = openDatabases();
        // The movement method handles the touch and returns true. The intent it starts comes from
        // the verse link "Psalm 23:1-6" and opens at the first verse of that range.
        assertTrue(VerseLinkMovementMethod.getInstance().onTouchEvent(comment, text, up));
        VerseLinkMovementMethod.getInstance().onTouchEvent(comment, text,
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(open, openDatabases());
        Intent psalm = shadowOf(reader.getApplication()).getNextStartedActivity();
        assertEquals(19, psalm.getIntExtra("Book", 0));
        assertEquals(23, psalm.getIntExtra("Chap", 0));
        assertEquals(1, psalm.getIntExtra("Ver", 0));
        assertEquals(150, psalm.getIntExtra("ChapQuant", 0));
        assertEquals("Psalms", psalm.getStringExtra("BookName"));
    }

    /**
     * Counts the open SQLite databases by calling SQLiteDatabase's static getActiveDatabases
     * through reflection.
     */
    private static int openDatabases() {
        return ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.callStaticMethod(
                android.database.sqlite.SQLiteDatabase.class, "getActiveDatabases")).size();
    }

    @Test
    public void theMenuOpensTheOtherScreens() {
        HarvestPlease reader = reader(1, 1, "Genesis");
        // Items and screens are matched by index.
        int[] items = {R.id.init, R.id.highlighted, R.id.notes, R.id.favorites, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {HomeActivity.class, HighlightedActivity.class, NotesActivity.class, ShekelsAshamed.class,
                WedlockFifty.class, JeremiahsDaughters.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(reader).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), next(reader).getComponent().getClassName());
        }
        shadowOf(reader).clickMenuItem(R.id.text_size);
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Size position 3 stores fontSize 18. The reader then starts itself again at chapter 1 and
        // finishes the current instance.
        shadowOf(sizes.getListView()).performItemClick(3);
        assertEquals(18, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("fontSize", 0));
        assertEquals(1, next(reader).getIntExtra("Chap", 0));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theSecondVisitOffersTheHomeScreenShortcut() {
        // The shortcut offer needs pinned shortcuts to be supported.
        shadowOf(app().getSystemService(android.content.pm.ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        // The visit count is static, so it is set to 0 here; the second reader opened below is
        // then the second visit.
        FrogsPrisoners.visitCount = 0;
        reader(1, 1, "Genesis");
        // After the first visit, ShorcutInstalled is still 0; only the second visit sets it to 1.
        assertEquals(0, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("ShorcutInstalled", 0));
        reader(1, 2, "Genesis");
        assertEquals(1, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("ShorcutInstalled", 0));
    }
}

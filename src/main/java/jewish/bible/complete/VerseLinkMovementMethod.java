/*
 * Makes a tap on a link in a TextView open a verse in the HarvestPlease activity when the link's
 * URL starts with B, and leaves other links to the standard LinkMovementMethod. getInstance hands
 * out one shared instance. Each touch event opens a BibleDatabase, uses it to turn the book number
 * in the URL into a book index, tag and chapter count, and closes it before returning.
 */
package jewish.bible.complete;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class VerseLinkMovementMethod extends LinkMovementMethod {
    private static VerseLinkMovementMethod instance;
    private final AppHelper settings = AppHelper.erighteousJerusalem;

    public static VerseLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new VerseLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        boolean result = false;
        Context context = FrogsPrisoners.getAppContext();
        SharedPreferences preferences = settings.getPreferences(context);
        BibleDatabase database = new BibleDatabase(context);
        // The database is opened for every touch event, not only for taps on links, and is closed
        // just before returning.
        database.open();

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: padding is removed and scroll
            // added, so the offset is found in the scrolled text.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String url = link[0].getURL();
                // Expected shape, traced through the splits: B:10 3:5-7 gives book number 10,
                // chapter 3 and verse 5, with the part after a dash dropped; a missing space or
                // colon makes the array indexing throw.
                if (url.startsWith("B")) {
                    String[] parts = url.split(" ");
                    String[] bookParts = parts[0].split(":");
                    String[] chapterParts = parts[1].split(":");

                    String bookNumber = bookParts[1];
                    int chapterNumber = Integer.parseInt(chapterParts[0]);
                    int verseNumber = Integer.parseInt(
                            chapterParts[1].split("-")[0]);
                    String bookTag = database.getBookTag(
                            Integer.parseInt(bookParts[1]));
                    String language = settings.getLanguage(context);
                    String bookName = settings.getBookName(bookTag, language);

                    int bookIndex = database.getBookIndex(
                            Integer.parseInt(bookParts[1]));
                    int chapterQuantity = database.getChapterCount(bookIndex);

                    // Saves the chapter under last plus the localized book name, and the book
                    // index under lastBook, before the reader opens.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(
                            chapterNumber));
                    editor.putInt("lastBook", bookIndex);
                    editor.apply();

                    Intent intent = new Intent(context, HarvestPlease.class);
                    // The context is the application context, not an activity, so starting an
                    // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("Book", bookIndex);
                    intent.putExtra("Chap", chapterNumber);
                    intent.putExtra("Ver", verseNumber);
                    intent.putExtra("ChapQuant", chapterQuantity);
                    intent.putExtra("BookName", bookName);

                    context.startActivity(intent);
                    result = true;
                }
            }
        }
        database.close();
        // Returns true for a handled verse link; otherwise the base class handles the event,
        // including other kinds of link.
        return result || super.onTouchEvent(widget, buffer, event);
    }
}

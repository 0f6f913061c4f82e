/*
 * Shows a dialog listing a book's chapters as "1" to the chapter count; picking one opens the
 * reader at that chapter through AppHelper.openChapter, with verse 0 and daily 0.
 */
package jewish.bible.complete;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;

/**
 * Lists a book's chapters; the one picked opens in the reader.
 */
public class ChapterDialog {

    private final Activity activity;

    public ChapterDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int book, final int chapterCount, final String bookName) {
        // A chapter count of 0 gives an empty list.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        // The tapped position is zero-based, so the third item opens chapter 3.
        new AlertDialog.Builder(activity)
                .setTitle(bookName)
                .setItems(chapters, (dialog, which) -> AppHelper.erighteousJerusalem.openChapter(activity, bookName, which + 1, book, 0, chapterCount, 0))
                .show();
    }
}

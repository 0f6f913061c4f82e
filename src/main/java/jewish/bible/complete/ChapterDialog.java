package jewish.bible.complete;

import android.app.Activity;
import android.content.Intent;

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
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(activity)
                .setTitle(bookName)
                .setItems(chapters, (dialog, which) -> activity.startActivity(chapterIntent(activity, book, which + 1, chapterCount, bookName)))
                .show();
    }

    /** The reader on a chapter, saved as the book's last read one. */
    static Intent chapterIntent(Activity activity, int book, int chapter, int chapterCount, String bookName) {
        AppHelper.erighteousJerusalem.getPreferences(activity).edit()
                .putString("last" + bookName, String.valueOf(chapter)).apply();
        Intent intent = new Intent(activity, HarvestPlease.class);
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chapter);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        return intent;
    }
}

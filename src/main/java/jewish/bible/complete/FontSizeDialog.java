/*
 * Shows the entries of SIZES as a single-choice list with the stored size checked. A choice writes
 * "fontSize", closes the dialog, starts the reader again on the same book, chapter and verse, and
 * finishes the calling activity.
 */
package jewish.bible.complete;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

/**
 * Picks the text size ("fontSize", 0 for the layouts' own), then opens the chapter again with it.
 */
public class FontSizeDialog {

    /**
     * Entry 0 is shown as "Aa"; every other entry is shown as its number.
     */
    static final int[] SIZES = {0, 14, 16, 18, 20, 24, 28};
    private final Activity activity;

    public FontSizeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verse, final int book, final int chapter, final int chapterCount,
                     final String bookName, final int daily) {
        final SharedPreferences prefs = AppHelper.erighteousJerusalem.getPreferences(activity);
        int current = 0;
        String[] labels = new String[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = SIZES[i] == 0 ? "Aa" : String.valueOf(SIZES[i]);
            // The stored size picks the checked row: 18 checks index 3. A stored value missing
            // from SIZES leaves index 0 checked.
            if (SIZES[i] == prefs.getInt("fontSize", 0)) current = i;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.text_size)
                .setSingleChoiceItems(labels, current, (dialog, which) -> {
                    prefs.edit().putInt("fontSize", SIZES[which]).apply();
                    dialog.dismiss();
                    AppHelper.erighteousJerusalem.openChapter(activity, bookName, chapter, book, verse, chapterCount, daily);
                    // Finishing after the new reader is started replaces this screen, so a second
                    // copy of the chapter is not left on the back stack.
                    activity.finish();
                })
                .show();
    }
}

package jewish.bible.complete;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds a cursor's columns to a row's views, column i into view i. The screens override getView
 * to dress each row, and search through its filter.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}

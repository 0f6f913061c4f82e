package jewish.bible.complete;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds a cursor's columns to a row's views, column i into view i. The screens override getView
 * to dress each row, and search through its filter.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    /** The filter's own last result: the only cursor this adapter closes. */
    private Cursor filtered;

    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    /**
     * The filter hands its result in here. The loader's cursor is swapped out and left open, since
     * the loader owns it and hands it back on return; only the filter's earlier result is closed.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        if (cursor == getCursor()) {
            return;
        }
        Cursor old = swapCursor(cursor);
        if (old != null && old == filtered) {
            old.close();
        }
        filtered = cursor;
    }
}

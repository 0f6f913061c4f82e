/*
 * Lists a book's chapters as a five-column grid of numbers and opens the reader on the one tapped.
 * BibleDatabase is opened for the single chapter-count query and closed again, and the grid is the
 * whole content view.
 */
package jewish.bible.complete;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;

/**
 * A book's chapters (extras Book and BookName); a tap opens the chapter in the reader.
 */
public class ChaptersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "Book" extra falls back to book 1.
        final int book = getIntent().getIntExtra("Book", 1);
        final String bookName = getIntent().getStringExtra("BookName");
        BibleDatabase db = new BibleDatabase(this);
        db.open();
        final int chapterCount = db.getChapterCount(book);
        db.close();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(bookName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Labels run from "1" to chapterCount, so a book of 50 chapters gets "1" through "50"; a
        // count of 0 leaves the grid empty.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(5);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chapters));
        // Grid positions start at 0, hence position + 1: tapping the first cell opens chapter 1,
        // with 0 passed as both the verse and the daily argument.
        grid.setOnItemClickListener((parent, view, position, id) ->
                AppHelper.erighteousJerusalem.openChapter(this, bookName, position + 1, book, 0, chapterCount, 0));
        setContentView(grid);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

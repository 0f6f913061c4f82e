/*
 * Maps each URI through MATCHER to one of seven fixed SQL statements over the versiculos and
 * libros tables, and returns the resulting cursor as it is. Each query asks the shared
 * BibleDatabase.Helper for a readable database. Insert, update and delete each throw
 * UnsupportedOperationException.
 */
package jewish.bible.complete;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the bible's lists to the screens' loaders: a chapter's verses, the books (all, old, new),
 * and the favorite, highlighted and annotated verses. Read only; changes go through BibleDatabase.
 */
public class WrittenMaster extends ContentProvider {

    /**
     * Used both to build the public URIs and to register MATCHER's paths, so the two always agree.
     */
    private static final String AUTHORITY = "jewish.bible.complete.provider";
    private static final Uri BASE = Uri.parse("content://" + AUTHORITY);

    /** A chapter's verses: the query's selection is the chapter and its sort order the book. */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "verses");
    /**
     * Verses with fav = 1, with mark other than 0, and with a non-empty notas, each list ordered
     * by book, chapter and verse number.
     */
    public static final Uri FAVORITES_URI = Uri.withAppendedPath(BASE, "favorites");
    public static final Uri HIGHLIGHTS_URI = Uri.withAppendedPath(BASE, "highlights");
    public static final Uri NOTES_URI = Uri.withAppendedPath(BASE, "notes");
    public static final Uri ALL_BOOKS_URI = Uri.withAppendedPath(BASE, "books");
    /**
     * "books/old" and "books/new" are registered as paths of their own, each with its own code,
     * apart from "books".
     */
    public static final Uri OLD_BOOKS_URI = Uri.withAppendedPath(BASE, "books/old");
    public static final Uri NEW_BOOKS_URI = Uri.withAppendedPath(BASE, "books/new");

    /**
     * Match codes; MATCHER returns NO_MATCH for any other URI, and query rejects it.
     */
    private static final int VERSES = 1, FAVORITES = 2, HIGHLIGHTS = 3, NOTES = 4, ALL_BOOKS = 5, OLD_BOOKS = 6, NEW_BOOKS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Shared by the three verse-list queries, so their cursors have the same columns in the same
     * order.
     */
    private static final String LIST_COLUMNS = "_id, texto, numero, capitulo, libro, mark, bis, notas, date";

    static {
        MATCHER.addURI(AUTHORITY, "verses", VERSES);
        MATCHER.addURI(AUTHORITY, "favorites", FAVORITES);
        MATCHER.addURI(AUTHORITY, "highlights", HIGHLIGHTS);
        MATCHER.addURI(AUTHORITY, "notes", NOTES);
        MATCHER.addURI(AUTHORITY, "books", ALL_BOOKS);
        MATCHER.addURI(AUTHORITY, "books/old", OLD_BOOKS);
        MATCHER.addURI(AUTHORITY, "books/new", NEW_BOOKS);
    }

    private BibleDatabase.Helper helper;

    @Override
    public boolean onCreate() {
        helper = new BibleDatabase.Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // projection and selectionArgs are not used: each case picks its own columns and
        // arguments.
        SQLiteDatabase db = helper.getReadableDatabase();
        String lastNtBook = getContext().getString(R.string.last_nt_book);
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case VERSES:
                // Book and chapter are bound as arguments instead of being spliced into the SQL
                // text.
                cursor = db.rawQuery("SELECT " + BibleDatabase.VERSE_COLUMNS + " FROM versiculos"
                        + " WHERE libro = ? AND capitulo = ? ORDER BY numero", new String[]{sortOrder, selection});
                break;
            case FAVORITES:
                cursor = db.rawQuery("SELECT " + LIST_COLUMNS + " FROM versiculos WHERE fav = 1 ORDER BY libro, capitulo, numero", null);
                break;
            case HIGHLIGHTS:
                cursor = db.rawQuery("SELECT " + LIST_COLUMNS + " FROM versiculos WHERE mark <> 0 ORDER BY libro, capitulo, numero", null);
                break;
            case NOTES:
                // A NULL notas is also left out, because comparing NULL with '' gives no match.
                cursor = db.rawQuery("SELECT " + LIST_COLUMNS + " FROM versiculos WHERE notas <> '' ORDER BY libro, capitulo, numero", null);
                break;
            case ALL_BOOKS:
                cursor = db.rawQuery("SELECT _id, nombre FROM libros ORDER BY _id", null);
                break;
            case OLD_BOOKS:
                // The two book queries split at the id in last_nt_book: up to and including it
                // here, and above it below. Together they return the same rows as ALL_BOOKS.
                cursor = db.rawQuery("SELECT _id, nombre FROM libros WHERE _id <= ? ORDER BY _id", new String[]{lastNtBook});
                break;
            case NEW_BOOKS:
                cursor = db.rawQuery("SELECT _id, nombre FROM libros WHERE _id > ? ORDER BY _id", new String[]{lastNtBook});
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, matched or not, reports the same multi-row type.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The bible is changed through BibleDatabase");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The bible is changed through BibleDatabase");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The bible is changed through BibleDatabase");
    }
}

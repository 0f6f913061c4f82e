package jewish.bible.complete;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The bible: books, verses with their marks, favorites and notes, headers and comments. The data
 * ship in res/raw/bible.sql and are installed the first time the database is opened.
 */
public class BibleDatabase {

    static final String VERSE_COLUMNS = "_id, numero, texto, mark, bis";
    private final Context context;
    private SQLiteDatabase db;

    public BibleDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    public void open() {
        db = new Helper(context).getWritableDatabase();
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    /** The verses of a chapter, in order. */
    public Cursor getVerses(int book, int chapter) {
        return db.query("versiculos", VERSE_COLUMNS.split(", "), "libro = ? AND capitulo = ?",
                args(book, chapter), null, null, "numero");
    }

    /** The verses of a chapter whose text holds the query. */
    public Cursor searchVerses(int book, int chapter, String query) {
        return db.query("versiculos", VERSE_COLUMNS.split(", "), "libro = ? AND capitulo = ? AND texto LIKE ?",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + query + "%"},
                null, null, "numero");
    }

    public String getBookName(int book) {
        return text("SELECT nombre FROM libros WHERE _id = ?", args(book));
    }

    public String getBookName(String tag) {
        return text("SELECT nombre FROM libros WHERE tag = ?", new String[]{tag});
    }

    /** The book that a link's book number names. */
    public int getBookIndex(int number) {
        String id = text("SELECT _id FROM libros WHERE indice = ?", args(number));
        return id == null ? 0 : Integer.parseInt(id);
    }

    public String getBookTag(int number) {
        return text("SELECT tag FROM libros WHERE indice = ?", args(number));
    }

    public int getChapterCount(int book) {
        String count = text("SELECT capitulos FROM libros WHERE _id = ?", args(book));
        return count == null ? 0 : Integer.parseInt(count);
    }

    public String getHeader(int book, int chapter, int verse) {
        return text("SELECT texto FROM titulos WHERE libro = ? AND capitulo = ? AND numero = ?", args(book, chapter, verse));
    }

    public String getComment(int book, int chapter, int verse) {
        return text("SELECT texto FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?", args(book, chapter, verse));
    }

    /** A verse's note, or null when it has none. */
    public String getNote(int book, int chapter, int verse) {
        return text("SELECT notas FROM versiculos WHERE libro = ? AND capitulo = ? AND numero = ? AND notas <> ''",
                args(book, chapter, verse));
    }

    public String getNote(int verseId) {
        return text("SELECT notas FROM versiculos WHERE _id = ? AND notas <> ''", args(verseId));
    }

    /** Stores a verse's note with today's date; an empty note removes it. */
    public boolean setNote(int verseId, String note) {
        ContentValues values = new ContentValues();
        boolean empty = note == null || note.trim().isEmpty();
        values.put("notas", empty ? null : note.trim());
        values.put("date", empty ? null : DateFormat.getDateInstance().format(new Date()));
        return db.update("versiculos", values, "_id = ?", args(verseId)) > 0;
    }

    /** Marks a verse with a colour, or unmarks it with 0. */
    public boolean setMark(String verseId, int color) {
        ContentValues values = new ContentValues();
        values.put("mark", color);
        return db.update("versiculos", values, "_id = ?", new String[]{verseId}) > 0;
    }

    /** Adds the verse to the favorites, or removes it; true when it is a favorite now. */
    public boolean toggleFavorite(String verseId) {
        boolean favorite = !isFavorite(verseId);
        ContentValues values = new ContentValues();
        values.put("fav", favorite ? 1 : 0);
        db.update("versiculos", values, "_id = ?", new String[]{verseId});
        return favorite;
    }

    public boolean isFavorite(String verseId) {
        return "1".equals(text("SELECT fav FROM versiculos WHERE _id = ?", new String[]{verseId}));
    }

    /** A random verse: number, book id, chapter, book name and text, in that order. */
    public ArrayList<String> getVerse() {
        return getVerse(new Random().nextInt(Integer.MAX_VALUE));
    }

    /** The verse at a position in the bible, counted round: the same position gives the same verse. */
    public ArrayList<String> getVerse(int position) {
        ArrayList<String> verse = new ArrayList<>();
        long count = DatabaseUtils.queryNumEntries(db, "versiculos");
        if (count == 0) {
            return verse;
        }
        try (Cursor c = db.rawQuery("SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto FROM versiculos v"
                + " JOIN libros l ON l._id = v.libro ORDER BY v._id LIMIT 1 OFFSET ?", args((int) (position % count)))) {
            if (c.moveToFirst()) {
                for (int i = 0; i < 5; i++) {
                    verse.add(c.getString(i));
                }
            }
        }
        return verse;
    }

    private String text(String sql, String[] selectionArgs) {
        try (Cursor c = db.rawQuery(sql, selectionArgs)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String[] args(int... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        return strings;
    }

    /** Opens bible.db, installing the shipped data when it is new. */
    static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            super(context, "bible.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.bible), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty() && !line.startsWith("--")) {
                        db.execSQL(line);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("The bible's data could not be read", e);
            }
            long books = DatabaseUtils.queryNumEntries(db, "libros");
            AppHelper.erighteousJerusalem.getPreferences(context).edit().putInt("bookTotal", (int) books).apply();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

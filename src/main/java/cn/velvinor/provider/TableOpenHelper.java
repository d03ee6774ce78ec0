/*
 * Builds SQLite helpers from table definitions held as strings, so each database is described by a
 * list rather than a subclass. forName lets the static factories reuse a helper for as long as the
 * file name stays the same.
 */
package cn.velvinor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates its tables, each given as "name(columns)" and keyed by _id; an upgrade drops and
 * recreates them.
 */
public class TableOpenHelper extends SQLiteOpenHelper {
    /** Columns of every book table: mybooks, bookcitybook and importbook. */
    public static final String BOOK_COLUMNS = "(bookid INTEGER, bookname TEXT, bookauthor TEXT, bookstatus TEXT,"
            + " bookcategory TEXT, bookcategoryid INTEGER, starlevel INTEGER, url TEXT, date TEXT, userid TEXT,"
            + " pyname TEXT, isread INTEGER, icon TEXT, sortid INTEGER, size TEXT, tag TEXT, comment TEXT)";
    /** Columns of a table whose columns no path names, after mylist. */
    public static final String DATA_COLUMNS = "(data TEXT, date TEXT)";

    private final String[] tables;

    public TableOpenHelper(Context context, String name, CursorFactory factory, int version, String... tables) {
        super(context, name, factory, version);
        this.tables = tables;
    }

    /**
     * The given helper while its database has this name, else a new helper for that name.
     */
    public static SQLiteOpenHelper forName(SQLiteOpenHelper helper, Context context, String name, String... tables) {
        // Only the name is compared, so a reused helper keeps the tables it was made with,
        // whatever tables are passed now.
        if (helper != null && name.equals(helper.getDatabaseName())) {
            return helper;
        }
        // Uses the application context so the helper holds no activity; every helper made here is
        // at version 1.
        return new TableOpenHelper(context.getApplicationContext(), name, null, 1, tables);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : tables) {
            // For example, "mylist(listtype TEXT, ...)" becomes "CREATE TABLE mylist(_id INTEGER
            // PRIMARY KEY AUTOINCREMENT, listtype TEXT, ...)"; the "(" is escaped because
            // replaceFirst takes a regex.
            db.execSQL("CREATE TABLE " + table.replaceFirst("\\(", "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : tables) {
            // The table name is the text before the first "(", so every entry must contain one.
            db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf('(')));
        }
        onCreate(db);
    }
}

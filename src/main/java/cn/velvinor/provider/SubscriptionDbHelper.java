/*
 * Opens a database with the five tables in TABLES, each given as a name followed by its column
 * list.
 */
package cn.velvinor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * The subscription book city database: the tables of SubscriptionBookCityContract, which the book
 * city database has too.
 */
public class SubscriptionDbHelper extends TableOpenHelper {
    /**
     * Package-visible so BookCityDbHelper can copy it; TableOpenHelper adds an _id key to each
     * table, so these lists name only the data columns.
     */
    static final String[] TABLES = {"mybooks" + BOOK_COLUMNS,
            "chapterlist(bookid TEXT, orderid TEXT, name TEXT, isdown TEXT, isfree TEXT, packorder TEXT, fee TEXT, userid TEXT)",
            "mylist(listtype TEXT, page TEXT, data TEXT, date TEXT)",
            "recommendList(bookid TEXT, bookName TEXT, reason TEXT, date TEXT, userid TEXT)",
            "tagList(name TEXT, cDate TEXT, userid TEXT, serverId TEXT)"};

    public SubscriptionDbHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version, TABLES);
    }
}

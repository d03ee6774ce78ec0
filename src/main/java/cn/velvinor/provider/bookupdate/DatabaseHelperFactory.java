/*
 * Returns one shared helper for the "bookupdate" database, whose only table is mybooks with the
 * book columns; synchronized so threads calling at once share a single helper.
 */
package cn.velvinor.provider.bookupdate;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velvinor.provider.TableOpenHelper;

/**
 * Makes the book update database's helper once.
 */
public class DatabaseHelperFactory {
    private static SQLiteOpenHelper instance;

    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        instance = TableOpenHelper.forName(instance, context, "bookupdate",
                "mybooks" + TableOpenHelper.BOOK_COLUMNS);
        return instance;
    }
}

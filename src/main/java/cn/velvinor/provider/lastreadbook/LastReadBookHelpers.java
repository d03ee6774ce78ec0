/*
 * Returns one shared helper for the lastReadBook database, which holds bookcitybook and importbook
 * with the same book columns; the first call builds it and later calls get the same helper.
 */
package cn.velvinor.provider.lastreadbook;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velvinor.provider.TableOpenHelper;

/**
 * Makes the last read book database's helper once, with the tables of LastReadBookUris.
 */
public class LastReadBookHelpers {
    public static final String DB_NAME = "lastReadBook";
    private static SQLiteOpenHelper lastReadHelper;

    public static synchronized SQLiteOpenHelper getLastReadHelper(Context context) {
        lastReadHelper = TableOpenHelper.forName(lastReadHelper, context, DB_NAME,
                "bookcitybook" + TableOpenHelper.BOOK_COLUMNS, "importbook" + TableOpenHelper.BOOK_COLUMNS);
        return lastReadHelper;
    }
}

/*
 * Opens a database that holds the five subscription tables plus cmreaderList, six tables in all.
 */
package cn.velvinor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.util.Arrays;

/**
 * The book city database: the subscription tables and cmreaderList.
 */
public class BookCityDbHelper extends TableOpenHelper {
    public BookCityDbHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version, withCmreaderList());
    }

    private static String[] withCmreaderList() {
        // copyOf leaves SubscriptionDbHelper.TABLES untouched and adds one null slot at the end,
        // which the next line fills; the method is static because it runs inside the super call.
        String[] tables = Arrays.copyOf(SubscriptionDbHelper.TABLES, SubscriptionDbHelper.TABLES.length + 1);
        tables[tables.length - 1] = "cmreaderList" + DATA_COLUMNS;
        return tables;
    }
}

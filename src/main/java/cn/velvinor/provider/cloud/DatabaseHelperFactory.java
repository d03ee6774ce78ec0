/*
 * Returns one shared helper for Cloud.db, whose nine tables all have the data and date columns.
 * The method is synchronized, and because the file name never changes, forName keeps the first
 * helper, so the table list matters only on the first call.
 */
package cn.velvinor.provider.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velvinor.provider.TableOpenHelper;

/**
 * Makes the cloud database's helper once, with the tables of CloudContract.
 */
public class DatabaseHelperFactory {
    private static SQLiteOpenHelper instance;

    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        String data = TableOpenHelper.DATA_COLUMNS;
        instance = TableOpenHelper.forName(instance, context, "Cloud.db",
                "Cloud_auto_bookmark" + data, "Cloud_book_cover" + data, "Cloud_knowledge_favorite" + data,
                "Cloud_manual_bookmark" + data, "Cloud_notes" + data, "Cloud_setting" + data,
                "Cloud_shelf_menu" + data, "Cloud_shelfdata" + data, "Cloud_version" + data);
        return instance;
    }
}

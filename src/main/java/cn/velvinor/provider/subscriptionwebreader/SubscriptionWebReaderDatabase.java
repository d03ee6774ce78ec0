/*
 * Returns the helper for the current user's web_bookmark database. The file name is read from the
 * preferences on every call, so after the user id changes, the next call builds and keeps a helper
 * for the other file.
 */
package cn.velvinor.provider.subscriptionwebreader;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velvinor.provider.TableOpenHelper;
import cn.velvinor.user.UserInfo;

/**
 * The signed-in user's subscription web reader database, in the file UserInfo.getUSER() + DB_NAME.
 */
public class SubscriptionWebReaderDatabase {
    public static final String DB_NAME = "subscriptionWebreader.db";
    private static SQLiteOpenHelper helper;

    public static synchronized SQLiteOpenHelper createHelper(Context context) {
        helper = TableOpenHelper.forName(helper, context, UserInfo.getUSER() + DB_NAME,
                "web_bookmark" + TableOpenHelper.DATA_COLUMNS);
        return helper;
    }
}

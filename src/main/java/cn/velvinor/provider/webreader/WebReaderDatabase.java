/*
 * Returns the helper for the current user's web reader file, with web_bookmark and
 * web_bookmark_image tables. Repeat calls for one user share the helper, and a change of user id
 * yields a new helper on the next call.
 */
package cn.velvinor.provider.webreader;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velvinor.provider.TableOpenHelper;
import cn.velvinor.user.UserInfo;

/**
 * The signed-in user's web reader database, in the file UserInfo.getUSER() + DB_NAME.
 */
public class WebReaderDatabase {
    public static final String DB_NAME = "webreader.db";
    private static SQLiteOpenHelper helper;

    public static synchronized SQLiteOpenHelper createHelper(Context context) {
        helper = TableOpenHelper.forName(helper, context, UserInfo.getUSER() + DB_NAME,
                "web_bookmark" + TableOpenHelper.DATA_COLUMNS, "web_bookmark_image" + TableOpenHelper.DATA_COLUMNS);
        return helper;
    }
}

/*
 * Follows the same per-user scheme for the bookNoteEdit and bookNoteEditAction tables: one helper
 * per user file name, replaced when the signed-in id changes.
 */
package cn.velvinor.provider.webreader;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velvinor.provider.TableOpenHelper;
import cn.velvinor.user.UserInfo;

/**
 * The signed-in user's note edit database, in the file UserInfo.getUSER() + "webreaderedit.db".
 */
public class WebReaderEditDatabase {
    private static SQLiteOpenHelper helper;

    public static synchronized SQLiteOpenHelper createHelper(Context context) {
        helper = TableOpenHelper.forName(helper, context, UserInfo.getUSER() + "webreaderedit.db",
                "bookNoteEdit" + TableOpenHelper.DATA_COLUMNS, "bookNoteEditAction" + TableOpenHelper.DATA_COLUMNS);
        return helper;
    }
}

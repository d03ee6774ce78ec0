/*
 * Returns one shared helper for the knowledge database with its five data-and-date tables. Since
 * the name is fixed, forName builds a helper on the first call only and returns that one
 * afterwards, under the class lock.
 */
package cn.velvinor.provider.knowledge;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velvinor.provider.TableOpenHelper;

/**
 * Makes the knowledge database's helper once, with the tables of KnowledgeUris.
 */
public class KnowledgeHelpers {
    private static SQLiteOpenHelper knowledgeHelper;

    public static synchronized SQLiteOpenHelper getKnowledgeHelper(Context context) {
        String data = TableOpenHelper.DATA_COLUMNS;
        knowledgeHelper = TableOpenHelper.forName(knowledgeHelper, context, "knowledge",
                "knowledgeAttention" + data, "knowledgeFavorite" + data, "knowledgeHot" + data,
                "knowledgeLatest" + data, "knowledgeTag" + data);
        return knowledgeHelper;
    }
}

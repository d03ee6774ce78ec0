/*
 * Keeps open helpers under names so callers can reach a database by name; a later register under
 * the same name replaces the earlier helper.
 */
package cn.velvinor.provider;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The databases a provider has registered, by name.
 */
public class DatabaseManager {
    private final Map<String, SQLiteOpenHelper> helpers = new ConcurrentHashMap<String, SQLiteOpenHelper>();

    void register(String name, SQLiteOpenHelper helper) {
        helpers.put(name, helper);
    }

    /**
     * The writable database of the helper registered under this name, or null for an unknown name.
     */
    public SQLiteDatabase getDatabase(String name) {
        // ConcurrentHashMap rejects null keys, hence the null check before the lookup.
        SQLiteOpenHelper helper = name == null ? null : helpers.get(name);
        return helper == null ? null : helper.getWritableDatabase();
    }
}

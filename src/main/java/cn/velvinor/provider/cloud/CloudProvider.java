/*
 * Serves nine SQLite tables through one content provider built on IydAbstractProvider, with each
 * table named the same as its URI path. Every query, insert, update and delete first opens or
 * reuses the calling thread's writable database. It then turns the URI into a code with the static
 * UriMatcher and switches on that code to pick the table name passed to SQLiteDatabase. Only bare
 * table paths reach a case, so URIs ending in a numeric id produce null or zero. onCreate
 * registers the helper as "Cloud.db" and yieldDatabase finds it again by that name.
 */
package cn.velvinor.provider.cloud;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import cn.velvinor.provider.IydAbstractProvider;
import cn.velvinor.provider.DatabaseManager;

/**
 * Provider for accessing the Cloud
 */
public class CloudProvider extends IydAbstractProvider {

    /**
     * Each table takes a block of a thousand: the bare path gets N*1000 and its id form N*1000+1,
     * so notes use 5000 and 5001. A new table needs a new pair here, two addURI calls and a case
     * in each of the four switches.
     */
    private static final int AUTO_BOOKMARK_CODE = 1000;
    private static final int AUTO_BOOKMARK_CODE_ID = 1001;
    private static final int BOOK_COVER_CODE = 2000;
    private static final int BOOK_COVER_CODE_ID = 2001;
    private static final int KNOWLEDGE_FAVORITE_CODE = 3000;
    private static final int KNOWLEDGE_FAVORITE_CODE_ID = 3001;
    private static final int MANUAL_BOOKMARK_CODE = 4000;
    private static final int MANUAL_BOOKMARK_CODE_ID = 4001;
    private static final int NOTES_CODE = 5000;
    private static final int NOTES_CODE_ID = 5001;
    private static final int SETTING_CODE = 6000;
    private static final int SETTING_CODE_ID = 6001;
    private static final int SHELF_MENU_CODE = 7000;
    private static final int SHELF_MENU_CODE_ID = 7001;
    private static final int SHELFDATA_CODE = 8000;
    private static final int SHELFDATA_CODE_ID = 8001;
    private static final int VERSION_CODE = 9000;
    private static final int VERSION_CODE_ID = 9001;
    /**
     * Filled once when the class loads and afterwards only read, through match in each data
     * method.
     */
    private static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_auto_bookmark", AUTO_BOOKMARK_CODE);
        // The # wildcard matches one all-digit segment, so Cloud_auto_bookmark/7 gives 1001, while
        // Cloud_auto_bookmark/abc gives NO_MATCH.
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_auto_bookmark/#", AUTO_BOOKMARK_CODE_ID);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_book_cover", BOOK_COVER_CODE);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_book_cover/#", BOOK_COVER_CODE_ID);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_knowledge_favorite", KNOWLEDGE_FAVORITE_CODE);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_knowledge_favorite/#", KNOWLEDGE_FAVORITE_CODE_ID);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_manual_bookmark", MANUAL_BOOKMARK_CODE);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_manual_bookmark/#", MANUAL_BOOKMARK_CODE_ID);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_notes", NOTES_CODE);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_notes/#", NOTES_CODE_ID);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_setting", SETTING_CODE);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_setting/#", SETTING_CODE_ID);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_shelf_menu", SHELF_MENU_CODE);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_shelf_menu/#", SHELF_MENU_CODE_ID);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_shelfdata", SHELFDATA_CODE);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_shelfdata/#", SHELFDATA_CODE_ID);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_version", VERSION_CODE);
        uriMatcher.addURI("com.iyd.reader.book661507.cloud", "Cloud_version/#", VERSION_CODE_ID);
    }

    /**
     * Exposed only to the base class via getTransactionHolder; this class never touches its value.
     */
    private final ThreadLocal transactionHolder = new ThreadLocal();
    /**
     * A per-thread SQLiteDatabase cache written only by ensureWritableDatabase. It is a raw
     * ThreadLocal, so each use casts the stored value.
     */
    private final ThreadLocal databaseHolder = new ThreadLocal();

    /**
     * Opens the writable database for the current thread if it is not open yet.
     */
    private void ensureWritableDatabase() {
        // getWritableDatabase runs at most once per thread; later calls on that thread reuse the
        // stored handle, and nothing here ever removes it.
        if (databaseHolder.get() == null) {
            databaseHolder.set(getOpenHelper().getWritableDatabase());
        }
    }

    @Override
    protected ThreadLocal getTransactionHolder() {
        return this.transactionHolder;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
    }

    @Override
    public void onRollback() {
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        return DatabaseHelperFactory.getInstance(context);
    }

    @Override
    protected boolean yieldDatabase(DatabaseManager dm) {
        // Must use the same key as registerDatabase in onCreate; with any other string this lookup
        // returns null and the method reports that no yield happened.
        SQLiteDatabase db = dm.getDatabase("Cloud.db");
        if (db != null) {
            // Yields only if another thread is waiting for the database lock, then waits up to
            // 4000 milliseconds before resuming; the result tells whether a yield took place.
            return db.yieldIfContendedSafely(4000L);
        }
        return false;
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        try {
            registerDatabase(getOpenHelper(), "Cloud.db");
            return true;
        } catch (Exception e) {
            // Any exception from registration is logged and turned into false, which Android reads
            // as a failed provider start, instead of being thrown.
            Log.e(CloudProvider.class.getSimpleName(), "Cannot start provider", e);
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null unless a case below assigns a cursor.
        Cursor result = null;
        // The database is opened before matching, so even an unmatched URI opens it on this
        // thread.
        ensureWritableDatabase();
        // Only the nine bare-path codes have cases; the *_CODE_ID codes and NO_MATCH fall through
        // and leave result null.
        switch (uriMatcher.match(uri)) {
        case AUTO_BOOKMARK_CODE:
            // groupBy and having are null. Projection, selection, arguments and sort order pass
            // straight through, so a null projection returns all columns and a null selection
            // returns every row.
            result = ((SQLiteDatabase) databaseHolder.get()).query("Cloud_auto_bookmark", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        case BOOK_COVER_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).query("Cloud_book_cover", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        case KNOWLEDGE_FAVORITE_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).query("Cloud_knowledge_favorite", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        case MANUAL_BOOKMARK_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).query("Cloud_manual_bookmark", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        case NOTES_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).query("Cloud_notes", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        case SETTING_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).query("Cloud_setting", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        case SHELF_MENU_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).query("Cloud_shelf_menu", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        case SHELFDATA_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).query("Cloud_shelfdata", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        case VERSION_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).query("Cloud_version", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        }
        // Callers must expect null for unmatched URIs; a non-null cursor is theirs to close.
        return result;
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        // -1 is also what SQLiteDatabase.insert returns on failure, so an unmatched URI and a
        // failed insert end the same way.
        long newRowId = -1L;
        ensureWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case AUTO_BOOKMARK_CODE:
            // The nullColumnHack is null, so empty ContentValues cannot form a valid INSERT, and
            // insert then returns -1.
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("Cloud_auto_bookmark", null, values);
            break;
        case BOOK_COVER_CODE:
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("Cloud_book_cover", null, values);
            break;
        case KNOWLEDGE_FAVORITE_CODE:
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("Cloud_knowledge_favorite", null, values);
            break;
        case MANUAL_BOOKMARK_CODE:
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("Cloud_manual_bookmark", null, values);
            break;
        case NOTES_CODE:
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("Cloud_notes", null, values);
            break;
        case SETTING_CODE:
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("Cloud_setting", null, values);
            break;
        case SHELF_MENU_CODE:
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("Cloud_shelf_menu", null, values);
            break;
        case SHELFDATA_CODE:
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("Cloud_shelfdata", null, values);
            break;
        case VERSION_CODE:
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("Cloud_version", null, values);
            break;
        }
        return newRowId < 0 ? null : ContentUris.withAppendedId(uri, newRowId);
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String where, String[] whereArgs) {
        ensureWritableDatabase();
        // Stays 0 for any URI without a case, including id paths such as Cloud_setting/3.
        int result = 0;
        switch (uriMatcher.match(uri)) {
        case AUTO_BOOKMARK_CODE:
            // A null where clause applies the values to every row of the table; the return value
            // is the count of rows changed.
            result = ((SQLiteDatabase) databaseHolder.get()).update("Cloud_auto_bookmark", values, where, whereArgs);
            break;
        case BOOK_COVER_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).update("Cloud_book_cover", values, where, whereArgs);
            break;
        case KNOWLEDGE_FAVORITE_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).update("Cloud_knowledge_favorite", values, where, whereArgs);
            break;
        case MANUAL_BOOKMARK_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).update("Cloud_manual_bookmark", values, where, whereArgs);
            break;
        case NOTES_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).update("Cloud_notes", values, where, whereArgs);
            break;
        case SETTING_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).update("Cloud_setting", values, where, whereArgs);
            break;
        case SHELF_MENU_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).update("Cloud_shelf_menu", values, where, whereArgs);
            break;
        case SHELFDATA_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).update("Cloud_shelfdata", values, where, whereArgs);
            break;
        case VERSION_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).update("Cloud_version", values, where, whereArgs);
            break;
        }
        // Reports only the row count, never which rows changed.
        return result;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String where, String[] whereArgs) {
        ensureWritableDatabase();
        // Stays 0 for unmatched and id-suffixed URIs, so no rows are touched for them.
        int result = 0;
        switch (uriMatcher.match(uri)) {
        case AUTO_BOOKMARK_CODE:
            // A null where clause removes every row of the chosen table.
            result = ((SQLiteDatabase) databaseHolder.get()).delete("Cloud_auto_bookmark", where, whereArgs);
            break;
        case BOOK_COVER_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).delete("Cloud_book_cover", where, whereArgs);
            break;
        case KNOWLEDGE_FAVORITE_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).delete("Cloud_knowledge_favorite", where, whereArgs);
            break;
        case MANUAL_BOOKMARK_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).delete("Cloud_manual_bookmark", where, whereArgs);
            break;
        case NOTES_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).delete("Cloud_notes", where, whereArgs);
            break;
        case SETTING_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).delete("Cloud_setting", where, whereArgs);
            break;
        case SHELF_MENU_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).delete("Cloud_shelf_menu", where, whereArgs);
            break;
        case SHELFDATA_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).delete("Cloud_shelfdata", where, whereArgs);
            break;
        case VERSION_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).delete("Cloud_version", where, whereArgs);
            break;
        }
        // The count comes straight from SQLiteDatabase.delete for the matched table.
        return result;
    }

    @Override
    protected void notifyChange() {
        // A single notification on the root cloud URI stands for a change in any of the nine
        // tables; the specific table is not named.
        getContext().getContentResolver().notifyChange(CloudContract.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, matched or not, reports a null MIME type.
        return null;
    }

}

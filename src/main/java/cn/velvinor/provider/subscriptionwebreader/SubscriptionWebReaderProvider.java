/*
 * Serves query, insert, update and delete on the single web_bookmark SQLite table for URIs under
 * the subscription web reader authority. Each of these four first calls openDatabase, which builds
 * a helper from the context. When that helper differs from the one cached for the calling thread,
 * openDatabase opens a writable database and registers it with the base provider under a name.
 * Helper, database and name are all kept per thread, so each thread opens and registers on its own
 * first use. yieldDatabase uses the name stored for the current thread to find the database it
 * yields.
 */
package cn.velvinor.provider.subscriptionwebreader;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import cn.velvinor.provider.DatabaseManager;
import cn.velvinor.provider.IydAbstractProvider;
import cn.velvinor.user.UserInfo;

public class SubscriptionWebReaderProvider extends IydAbstractProvider {

    /**
     * Maps the bare web_bookmark path to 1000 and web_bookmark/<id> to 1001; the switches below
     * act only on 1000.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(SubscriptionWebReaderContract.CONTENT_URI.getAuthority(), "web_bookmark", 1000);
        uriMatcher.addURI(SubscriptionWebReaderContract.CONTENT_URI.getAuthority(), "web_bookmark/#", 1001);
    }
    
    /**
     * Per-thread slot handed to the base class through getTransactionHolder.
     */
    private final ThreadLocal transactionHolder =
        new ThreadLocal();
    /**
     * These three hold, for the current thread only, the last helper seen, the writable database
     * opened from it and the name it was registered under; a new thread starts with all three
     * null.
     */
    private final ThreadLocal writableDatabase = new ThreadLocal();
    private final ThreadLocal openHelper = new ThreadLocal();
    private final ThreadLocal dbName = new ThreadLocal();
    @Override
    public SQLiteOpenHelper getOpenHelper() {
        return createOpenHelper(getContext());
    }
    
    /**
     * Returns false only when no helper could be built, and each caller then returns 0 or null. On
     * a thread's first call the stored helper is null, so equals fails and the database is opened
     * and registered; later calls reuse it while the new helper equals the stored one.
     */
    private boolean openDatabase() {
        SQLiteOpenHelper helper = getOpenHelper();
        if(helper == null) return false;
        // Open and register the database again whenever the helper changes
        if(!helper.equals(openHelper.get())) {
            openHelper.set(helper);
            // Opened writable because query also reads through this same database.
            writableDatabase.set(helper.getWritableDatabase());
            dbName.set(SubscriptionWebReaderDatabase.DB_NAME);
            registerDatabase(helper,(String) dbName.get());
        } 
        return true;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        if(!openDatabase()) return 0;
        int affected = 0;
        // A URI matching 1001 or nothing leaves affected at 0, so no rows are reported removed.
        switch(uriMatcher.match(uri)) {
        case 1000:
            affected = ((SQLiteDatabase) writableDatabase.get()).delete("web_bookmark", selection, selectionArgs);
        }
        
        return affected;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    protected ThreadLocal getTransactionHolder() {
        return transactionHolder;
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        if(!openDatabase()) return null;
        long id = -1;
        switch(uriMatcher.match(uri)) {
        case 1000:
            id = ((SQLiteDatabase) writableDatabase.get()).insert("web_bookmark", null, values);
            break;
        }
        // id stays -1 for an unmatched URI and insert returns -1 on failure, so both give null;
        // otherwise the row id is appended, e.g. id 7 gives .../web_bookmark/7.
        if(id<0) return null;
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    protected void notifyChange() {
        // Sends one notification on the authority root, whichever table or row changed.
        getContext().getContentResolver().notifyChange(SubscriptionWebReaderContract.CONTENT_URI, null);
    }

    @Override
    protected boolean yieldDatabase(DatabaseManager manager) {
        // Looks up the database by this thread's stored name; when found, it lets waiting threads
        // in and sleeps 4 * 1000 = 4000 ms after a yield, returning whether it yielded.
        SQLiteDatabase db = manager.getDatabase((String) dbName.get());
        if(db == null) return false;
        else return db.yieldIfContendedSafely(4 * 1000);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if(!openDatabase()) return null;
        Cursor cursor = null;
        switch(uriMatcher.match(uri)) {
        case 1000:
            // The cursor stays null for an unmatched URI, and that null is returned to the caller.
            cursor = ((SQLiteDatabase) writableDatabase.get()).query("web_bookmark", projection, selection, selectionArgs, null, null, sortOrder);
            break;
        }
        return cursor;
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if(!openDatabase()) return 0;
        int affected = 0;
        // Only the whole-table path is updated, with the selection alone choosing the rows.
        switch(uriMatcher.match(uri)) {
        case 1000:
            affected = ((SQLiteDatabase) writableDatabase.get()).update("web_bookmark", values, selection, selectionArgs);
        }
        
        return affected;
    }
    
   

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // getOpenHelper calls this every time, so each openDatabase call gets a fresh result from
        // SubscriptionWebReaderDatabase.createHelper.
        return SubscriptionWebReaderDatabase.createHelper(context);
    }

    /**
     * Begin, commit and rollback callbacks do nothing here.
     */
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
    public boolean onCreate() {
        super.onCreate();
        try {
            // Registers under UserInfo.getUSER() followed by subscriptionWebreader.db on the
            // thread running onCreate, while openDatabase later stores
            // SubscriptionWebReaderDatabase.DB_NAME for its own thread.
            dbName.set(UserInfo.getUSER() + "subscriptionWebreader.db");
            registerDatabase(getOpenHelper(),(String) dbName.get());
            return true;
        } catch (Exception e) {
            Log.e("DbTestProvider", "Cannot start provider", e);
            return false;
        }
    }
}

/*
 * Exposes one SQLite table, mybooks, through a content provider built on IydAbstractProvider. Each
 * data call first opens or reuses a writable database cached for the calling thread. It then
 * matches the URI against the static UriMatcher and runs the SQL call only for the bare mybooks
 * path, so any other URI, including mybooks/<id>, yields null or zero. onCreate registers the open
 * helper under the key "bookupdate", and yieldDatabase looks the database up again by that key, so
 * the two strings must stay equal.
 */
package cn.velvinor.provider.bookupdate;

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
 * Provider for accessing the MyBooks
 */
public class BookUpdateProvider extends IydAbstractProvider {

    private static final int MYBOOKS_CODE = 1000;
    private static final int MYBOOKS_CODE_ID = 1001;
    /**
     * Maps mybooks to 1000 and mybooks followed by one all-digit segment to 1001; unknown paths
     * give UriMatcher.NO_MATCH, which no switch below handles.
     */
    private static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.iyd.reader.book661507.bookupdate", "mybooks", MYBOOKS_CODE);
        uriMatcher.addURI("com.iyd.reader.book661507.bookupdate", "mybooks/#", MYBOOKS_CODE_ID);
    }

    /**
     * Handed to the base class through getTransactionHolder; nothing in this class reads or writes
     * its value.
     */
    private final ThreadLocal transactionHolder = new ThreadLocal();
    /**
     * Holds one SQLiteDatabase per thread; nothing here clears it, so a thread keeps reusing its
     * first handle. It is a raw ThreadLocal, hence the casts at every use.
     */
    private final ThreadLocal databaseHolder = new ThreadLocal();

    /**
     * Opens the writable database for the current thread if it is not open yet.
     */
    private void ensureWritableDatabase() {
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
        SQLiteDatabase db = dm.getDatabase("bookupdate");
        if (db != null) {
            // Gives up the database lock only if another thread is waiting for it, then waits up
            // to 4000 milliseconds before resuming; an unregistered name returns false without
            // yielding.
            return db.yieldIfContendedSafely(4000L);
        }
        return false;
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        try {
            registerDatabase(getOpenHelper(), "bookupdate");
            return true;
        } catch (Exception e) {
            // A failure during registration is logged and reported as false, which Android treats
            // as a failed provider start, instead of being thrown.
            Log.e(BookUpdateProvider.class.getSimpleName(), "Cannot start provider", e);
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        // Reads also go through the writable handle, the same one this thread uses for writes.
        ensureWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case MYBOOKS_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).query("mybooks", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        }
        return result;
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {

        long newRowId = -1L;
        ensureWritableDatabase();

        switch (uriMatcher.match(uri)) {
        case MYBOOKS_CODE:
            newRowId = ((SQLiteDatabase) databaseHolder.get()).insert("mybooks", null, values);
            break;
        }

        return newRowId < 0 ? null : ContentUris.withAppendedId(uri, newRowId);

    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String where, String[] whereArgs) {
        ensureWritableDatabase();
        int result = 0;

        switch (uriMatcher.match(uri)) {
        case MYBOOKS_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).update("mybooks", values, where, whereArgs);
            break;
        }
        return result;

    }

    @Override
    protected int deleteInTransaction(Uri uri, String where, String[] whereArgs) {
        ensureWritableDatabase();
        int result = 0;

        switch (uriMatcher.match(uri)) {
        case MYBOOKS_CODE:
            result = ((SQLiteDatabase) databaseHolder.get()).delete("mybooks", where, whereArgs);
            break;
        }
        return result;
    }

    @Override
    protected void notifyChange() {
        // Signals the provider's root URI rather than MYBOOKS_URI.
        getContext().getContentResolver().notifyChange(BookUpdateContract.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

}

package cn.velvinor.provider.webreader;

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

/**
 * Serves query, insert, update and delete on two SQLite tables, bookNoteEdit and
 * bookNoteEditAction, selected by the path of the incoming URI. Each of these four first calls
 * openDatabase. When the helper built from the context differs from the one cached for the calling
 * thread, openDatabase opens a writable database and registers it under the user-prefixed name.
 * Helper, database and name live in per-thread slots, so each thread sets up its own copy on first
 * use. yieldDatabase finds the database again through the name stored for the current thread.
 */
public class WebReaderEditProvider extends IydAbstractProvider {

    /**
     * Codes 1000 and 2000 name the two tables as a whole; 1001 and 2001 match a trailing numeric
     * id, but the switches below act only on 1000 and 2000.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
  
    
    static {
        uriMatcher.addURI(WebReaderEditContract.CONTENT_URI.getAuthority(),
                "bookNoteEdit", 1000);
        uriMatcher.addURI(WebReaderEditContract.CONTENT_URI.getAuthority(),
                "bookNoteEdit/#", 1001);
        uriMatcher.addURI(WebReaderEditContract.CONTENT_URI.getAuthority(),
                "bookNoteEditAction", 2000);
        uriMatcher.addURI(WebReaderEditContract.CONTENT_URI.getAuthority(),
                "bookNoteEditAction/#", 2001);
    }
    
    /**
     * Slot for the base class's per-thread transaction state, exposed through
     * getTransactionHolder.
     */
    private final ThreadLocal transactionHolder = new ThreadLocal();
    /**
     * Per-thread cache of the last helper, the writable database opened from it and its registered
     * name; each is null on a thread that has not yet opened the database.
     */
    private final ThreadLocal writableDatabase = new ThreadLocal();
    private final ThreadLocal openHelper = new ThreadLocal();
    private final ThreadLocal dbName = new ThreadLocal();

    @Override
    public SQLiteOpenHelper getOpenHelper() {
        return createOpenHelper(getContext());
    }

    /**
     * A false result makes each caller return 0 or null. A thread's first call always opens and
     * registers, because the stored helper is still null; after that, a new helper equal to the
     * stored one reuses the open database.
     */
    private boolean openDatabase() {
        SQLiteOpenHelper helper = getOpenHelper();
        if (helper == null) {
            return false;
        } 
        // Open and register the database again whenever the helper changes
        if (!helper.equals(openHelper.get())) {
            openHelper.set(helper);
            writableDatabase.set(helper.getWritableDatabase());
            // Same user-prefixed name that onCreate registers, so both paths use one name.
            dbName.set(UserInfo.getUSER()+ "webreaderedit.db");
            registerDatabase(helper,(String) dbName.get());
        }
        return true;
    }

    
    @Override
    protected boolean yieldDatabase(DatabaseManager manager) {
        // Uses this thread's stored name; if no database is found, false reports that nothing was
        // yielded.
        SQLiteDatabase db = manager.getDatabase((String) dbName.get());
        if(db == null) {
            return false;
        } else {
            // Gives the database to contending threads and sleeps 4 * 1000 = 4000 ms after a
            // yield; the result says whether a yield took place.
            return db.yieldIfContendedSafely(4 * 1000);
        }
    }
    
    
    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        if (!openDatabase()) {
            return 0;
        }
        int affected = 0;
        // Table names are picked from the match code; an id-suffixed or unknown URI leaves
        // affected at 0.
        switch (uriMatcher.match(uri)) {
        case 1000:
            affected = ((SQLiteDatabase) writableDatabase.get()).delete("bookNoteEdit", selection,
                    selectionArgs);
            break;
        case 2000:
            affected = ((SQLiteDatabase) writableDatabase.get()).delete("bookNoteEditAction",
                    selection, selectionArgs);
            break;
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
    protected void notifyChange() {
        // One notification on the authority root covers changes to either table.
        getContext().getContentResolver().notifyChange(
                WebReaderEditContract.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (!openDatabase()) {
            return null;
        }
        Cursor cursor = null;
        // The writable database also serves reads; an unmatched URI yields a null cursor.
        switch (uriMatcher.match(uri)) {
        case 1000:
            cursor = ((SQLiteDatabase) writableDatabase.get()).query("bookNoteEdit", projection,
                    selection, selectionArgs, null, null, sortOrder);
            break;
        case 2000:
            cursor = ((SQLiteDatabase) writableDatabase.get()).query("bookNoteEditAction",
                    projection, selection, selectionArgs, null, null, sortOrder);
            break;
        }
        return cursor;
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if (!openDatabase()) {
            return 0;
        }
        int affected = 0;
        // Rows to change come only from selection and selectionArgs, never from an id in the URI.
        switch (uriMatcher.match(uri)) {
        case 1000:
            affected = ((SQLiteDatabase) writableDatabase.get()).update("bookNoteEdit", values,
                    selection, selectionArgs);
            break;
        case 2000:
            affected = ((SQLiteDatabase) writableDatabase.get()).update("bookNoteEditAction",
                    values, selection, selectionArgs);
            break;
        }
        
        return affected;
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        if (!openDatabase()) {
            return null;
        }
        // Starts at -1 so an unmatched URI and a failed insert, which also returns -1, both end in
        // null.
        long id = -1;
        switch (uriMatcher.match(uri)) {
        case 1000:
            id = ((SQLiteDatabase) writableDatabase.get()).insert("bookNoteEdit", null, values);
            break;
        case 2000:
            id = ((SQLiteDatabase) writableDatabase.get()).insert("bookNoteEditAction", null,
                    values);
            break;
        }
        if (id < 0) {
            return null;
        }
        // Appends the new row id to the request URI, e.g. bookNoteEditAction with id 12 becomes
        // .../bookNoteEditAction/12.
        return ContentUris.withAppendedId(uri, id);
    }
    
   

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Called by getOpenHelper on every openDatabase call.
        return WebReaderEditDatabase.createHelper(context);
    }

    /**
     * No extra work at transaction begin, commit or rollback.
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
        // The base setup runs before the name is set and registered on the thread running
        // onCreate.
        super.onCreate();
        try {
            dbName.set(UserInfo.getUSER()+ "webreaderedit.db");
            registerDatabase(getOpenHelper(),(String) dbName.get());
            return true;
        } catch (Exception e) {
            Log.e("DbTestProvider", "Cannot start provider", e);
            return false;
        } 
    }

}

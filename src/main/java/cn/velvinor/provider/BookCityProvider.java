/*
 * Exposes the SQLite database "bookcity" (schema version 27) and its six tables through a content
 * provider. The UriMatcher registers many paths, but query, insert, update and delete act only on
 * the bare table URIs (codes 1000 to 6000). Any other match updates or deletes 0 rows, inserts
 * nothing and returns null, or queries to a null cursor. Each thread lazily opens and keeps its
 * own writable database in a ThreadLocal. Changes to any table notify the single
 * BookCityContract.CONTENT_URI. onCreate must have set dbHelper before any data call.
 */
package cn.velvinor.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class BookCityProvider extends IydAbstractProvider {
    private static String dbName = "bookcity";
    private static String myBooksTable = "mybooks";
    private static String chapterListTable = "chapterlist";
    private static String myListTable = "mylist";
    private static String recommendListTable = "recommendList";
    private static String tagListTable = "tagList";
    private static String cmreaderListTable = "cmreaderList";
    /**
     * Maps URIs under the authority to integer codes. A "#" segment matches digits only and a "*"
     * segment matches any single segment.
     */
    private static final UriMatcher uriMatcher;
    private BookCityDbHelper dbHelper;

    /**
     * Handed to the base class through getTransactionHolder.
     */
    private final ThreadLocal transactionDb;
    /**
     * Caches the writable database per thread, so each data call opens it at most once on that
     * thread.
     */
    private final ThreadLocal writableDbHolder;
    /**
     * Set in initDbHelper for the thread that runs onCreate.
     */
    private final ThreadLocal dbHelperHolder;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks", 1000);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/#", 1001);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/bookid/#", 1002);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/bookname/*", 1003);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/bookauthor/*", 1004);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/bookstatus/*", 1005);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/bookcategory/*", 1006);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/bookcategoryid/#", 1007);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/starlevel/#", 1008);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/url/*", 1009);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/date/*", 1010);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/userid/*", 1011);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/pyname/*", 1012);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/isread/#", 1013);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/icon/*", 1014);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/sortid/#", 1015);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/size/*", 1016);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/tag/*", 1017);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mybooks/comment/*", 1018);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist", 2000);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist/#", 2001);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist/bookid/*", 2002);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist/orderid/*", 2003);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist/name/*", 2004);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist/isdown/*", 2005);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist/isfree/*", 2006);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist/packorder/*", 2007);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist/fee/*", 2008);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "chapterlist/userid/*", 2008);

        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mylist", 3000);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mylist/#", 3001);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mylist/listtype/*", 3002);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mylist/page/*", 3003);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mylist/data/*", 3004);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "mylist/date/*", 3005);

        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "recommendList", 4000);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "recommendList/#", 4001);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "recommendList/bookid/*", 4002);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "recommendList/bookName/*", 4003);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "recommendList/reason/*", 4004);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "recommendList/date/*", 4005);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "recommendList/userid/*", 4006);

        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "tagList", 5000);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "tagList/#", 5001);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "tagList/name/*", 5002);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "tagList/cDate/*", 5003);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "tagList/userid/*", 5004);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "tagList/serverId/*", 5005);

        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "cmreaderList", 6000);
        uriMatcher.addURI("com.iyd.reader.book661507.bookcity", "cmreaderList/#", 6001);
    }

    public BookCityProvider() {
        this.transactionDb = new ThreadLocal();
        this.writableDbHolder = new ThreadLocal();
        this.dbHelperHolder = new ThreadLocal();
    }

    /**
     * Creates or reuses the single helper and registers it under dbName, the same name that
     * yieldDatabase looks up. It always returns true, so a failure can only show up as an
     * exception, which onCreate catches.
     */
    private boolean initDbHelper() {
        this.dbHelper = this.getDbHelper(this.getContext());
        this.dbHelperHolder.set(this.dbHelper);
        this.registerDatabase(this.dbHelper, dbName);
        return true;
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        // The writable database is opened on first use on this thread and kept for later calls.
        // The same step repeats in delete, insert and query.
        if ((this.writableDbHolder.get()) == null) {
            this.writableDbHolder.set(this.dbHelper.getWritableDatabase());
        }

        switch (BookCityProvider.uriMatcher.match(uri)) {
            case 1000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).update(myBooksTable, values, selection, selectionArgs);
                break;
            }
            case 2000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).update(chapterListTable, values, selection, selectionArgs);
                break;
            }
            case 3000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).update(myListTable, values, selection, selectionArgs);
                break;
            }
            case 4000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).update(recommendListTable, values, selection, selectionArgs);
                break;
            }
            case 5000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).update(tagListTable, values, selection, selectionArgs);
                break;
            }
            case 6000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).update(cmreaderListTable, values, selection, selectionArgs);
                break;
            }
        }

        if(count != 0) {
            this.notifyChange();
        }

        return count;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        if ((this.writableDbHolder.get()) == null) {
            this.writableDbHolder.set(this.dbHelper.getWritableDatabase());
        }

        switch (BookCityProvider.uriMatcher.match(uri)) {
            case 1000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).delete(myBooksTable, selection, selectionArgs);
                break;
            }
            case 2000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).delete(chapterListTable, selection, selectionArgs);
                break;
            }
            case 3000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).delete(myListTable, selection, selectionArgs);
                break;
            }
            case 4000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).delete(recommendListTable, selection, selectionArgs);
                break;
            }
            case 5000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).delete(tagListTable, selection, selectionArgs);
                break;
            }
            case 6000: {
                count = ((SQLiteDatabase)this.writableDbHolder.get()).delete(cmreaderListTable, selection, selectionArgs);
                break;
            }
        }

        if(count != 0) {
            this.notifyChange();
        }

        return count;
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        Uri refreshedUri = null;
        long id = -1;
        if ((this.writableDbHolder.get()) == null) {
            this.writableDbHolder.set(this.dbHelper.getWritableDatabase());
        }

        switch (BookCityProvider.uriMatcher.match(uri)) {
            case 1000: {
                id = ((SQLiteDatabase)this.writableDbHolder.get()).insert(myBooksTable, null, values);
                break;
            }
            case 2000: {
                id = ((SQLiteDatabase)this.writableDbHolder.get()).insert(chapterListTable, null, values);
                break;
            }
            case 3000: {
                id = ((SQLiteDatabase)this.writableDbHolder.get()).insert(myListTable, null, values);
                break;
            }
            case 4000: {
                id = ((SQLiteDatabase)this.writableDbHolder.get()).insert(recommendListTable, null, values);
                break;
            }
            case 5000: {
                id = ((SQLiteDatabase)this.writableDbHolder.get()).insert(tagListTable, null, values);
                break;
            }
            case 6000: {
                id = ((SQLiteDatabase)this.writableDbHolder.get()).insert(cmreaderListTable, null, values);
                break;
            }
        }

        if(id < 0L) {
            refreshedUri = null;
        }
        else {
            this.notifyChange();
            refreshedUri = ContentUris.withAppendedId(uri, id);
        }

        return refreshedUri;
    }

    @Override
    protected boolean yieldDatabase(DatabaseManager manager) {
        SQLiteDatabase database = manager.getDatabase(dbName);
        if(database != null) {
            return database.yieldIfContendedSafely(4000L);
        }

        return false;
    }

    /**
     * Creates the helper once and then reuses it, with a null factory for the default cursor
     * factory. Version 27 is compared with the stored database version when the database is
     * opened.
     */
    protected BookCityDbHelper getDbHelper(Context context) {
        if(this.dbHelper == null) {
            this.dbHelper = new BookCityDbHelper(context, dbName, null, 27);
        }

        return this.dbHelper;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        return this.getDbHelper(context);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    protected ThreadLocal getTransactionHolder() {
        return this.transactionDb;
    }

    /**
     * Every table shares this one URI, so observers cannot tell which table changed. Passing null
     * excludes no observer.
     */
    @Override
    protected void notifyChange() {
        this.getContext().getContentResolver().notifyChange(BookCityContract.CONTENT_URI, null);
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
    }

    /**
     * The base class's onCreate runs before the helper is set up. Any exception is logged and the
     * provider reports that it failed to start.
     */
    @Override
    public boolean onCreate() {
        super.onCreate();
        try {
            return this.initDbHelper();
        }
        catch(Exception e) {
            Log.e("DbTestProvider", "Cannot start provider", e);
        }
        return false;
    }

    @Override
    public void onRollback() {
    }

    /**
     * Reads go through the writable database too, using the same per-thread cache. Grouping and
     * having are always null, and an unmatched URI returns a null cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if ((this.writableDbHolder.get()) == null) {
            this.writableDbHolder.set(this.dbHelper.getWritableDatabase());
        }

        switch (BookCityProvider.uriMatcher.match(uri)) {
            case 1000: {
                cursor = ((SQLiteDatabase)this.writableDbHolder.get()).query(myBooksTable, projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            }
            case 2000: {
                cursor = ((SQLiteDatabase)this.writableDbHolder.get()).query(chapterListTable, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            }
            case 3000: {
                cursor = ((SQLiteDatabase)this.writableDbHolder.get()).query(myListTable, projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            }
            case 4000: {
                cursor = ((SQLiteDatabase)this.writableDbHolder.get()).query(recommendListTable, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            }
            case 5000: {
                cursor = ((SQLiteDatabase)this.writableDbHolder.get()).query(tagListTable, projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            }
            case 6000: {
                cursor = ((SQLiteDatabase)this.writableDbHolder.get()).query(cmreaderListTable, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            }
        }

        return cursor;
    }
}

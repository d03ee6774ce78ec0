/*
 * Serves the subscription book-city SQLite database as a ContentProvider built on
 * IydAbstractProvider. onCreate creates one SubscriptionDbHelper and registers it with the base
 * class under DB_NAME. Incoming URIs go through URI_MATCHER, and query and the three InTransaction
 * write methods each fetch a writable database into a per-thread slot on first use before choosing
 * a table. Each write then calls notifyChange, which announces a change on the root CONTENT_URI
 * rather than on the table or row that changed.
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

public class SubscriptionBookCityProvider extends IydAbstractProvider {

	/**
	 * Used as the database file name for the helper, the key passed to registerDatabase, and the
	 * key yieldDatabase looks up, so all three stay in step.
	 */
	private static String DB_NAME = "subscriptionBookcity";
	/**
	 * Must equal the names in SubscriptionBookCityContract, since the contract builds client URIs
	 * from its own copies and the matcher paths below come from these.
	 */
	private static String MY_BOOKS_TABLE = "mybooks";
	private static String CHAPTER_LIST_TABLE = "chapterlist";
	private static String MY_LIST_TABLE = "mylist";
	private static String RECOMMEND_LIST_TABLE = "recommendList";
	private static String TAG_LIST_TABLE = "tagList";

	/**
	 * Each table gets a code block: 1000s, 2000s, 3000s, 4000s and 5000s. Only the bare table
	 * codes (1000, 2000, 3000, 4000 and 5000) are acted on by query, insertInTransaction,
	 * updateInTransaction and deleteInTransaction. The other paths match, but they fall through
	 * to the empty default branch.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);


	static {

		// Each table's bare path gets the round code of its block; a new table needs a code here
		// plus a matching case in query and in each write method.
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE, 1000);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/#", 1001);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/bookid/#", 1002);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/bookname/*", 1003);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/bookauthor/*", 1004);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/bookstatus/*", 1005);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/bookcategory/*", 1006);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/bookcategoryid/#", 1007);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/starlevel/#", 1008);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/url/*", 1009);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/date/*", 1010);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/userid/*", 1011);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/pyname/*", 1012);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/isread/#", 1013);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/icon/*", 1014);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/sortid/#", 1015);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/size/*", 1016);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/tag/*", 1017);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_BOOKS_TABLE + "/comment/*", 1018);

		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE, 2000);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE + "/#", 2001);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE + "/bookid/*", 2002);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE + "/orderid/*", 2003);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE + "/name/*", 2004);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE + "/isdown/*", 2005);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE + "/isfree/*", 2006);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE + "/packorder/*", 2007);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE + "/fee/*", 2008);

		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), CHAPTER_LIST_TABLE + "/userid/*", 2008);
 
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_LIST_TABLE, 3000);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_LIST_TABLE + "/#", 3001);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_LIST_TABLE + "/listtype/*", 3002);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_LIST_TABLE + "/page/*", 3003);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_LIST_TABLE + "/data/*", 3004);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI
				.getAuthority(), MY_LIST_TABLE + "/date/*", 3005);

		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				RECOMMEND_LIST_TABLE, 4000);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				RECOMMEND_LIST_TABLE + "/#", 4001);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				RECOMMEND_LIST_TABLE + "/bookid/*", 4002);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				RECOMMEND_LIST_TABLE + "/bookName/*", 4003);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				RECOMMEND_LIST_TABLE + "/reason/*", 4004);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				RECOMMEND_LIST_TABLE + "/date/*", 4005);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				RECOMMEND_LIST_TABLE + "/userid/*", 4006);

		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				TAG_LIST_TABLE, 5000);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				TAG_LIST_TABLE + "/#", 5001);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				TAG_LIST_TABLE + "/name/*", 5002);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				TAG_LIST_TABLE + "/cDate/*", 5003);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				TAG_LIST_TABLE + "/userid/*", 5004);
		URI_MATCHER.addURI(SubscriptionBookCityContract.CONTENT_URI.getAuthority(),
				TAG_LIST_TABLE + "/serverId/*", 5005);

	}

	/**
	 * Created lazily by getDbHelper; query and the write methods dereference it without a check,
	 * so they rely on onCreate having set it.
	 */
	private SubscriptionDbHelper dbHelper;

	/**
	 * Handed to the base class through getTransactionHolder; this class never reads or sets it
	 * itself.
	 */
	private final ThreadLocal transactionHolder = new ThreadLocal();

	/**
	 * Transaction hooks are left empty, so this provider does no extra work at begin, commit or
	 * rollback.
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
		boolean c = false;
		// An exception from initialize is logged and becomes a false return instead of propagating
		// out of onCreate.
		try {
			c = initialize();
		} catch (Exception ex) {
			Log.e("DbTestProvider", "Cannot start provider", ex);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is reported for any table or row.
		return null;
	}

	/**
	 * Caches one SQLiteDatabase per calling thread, filled the first time query or a write method
	 * runs on that thread and never cleared afterwards.
	 */
	private final ThreadLocal writableDbThreadLocal = new ThreadLocal();
	private final ThreadLocal helperThreadLocal = new ThreadLocal();

	@Override
	protected ThreadLocal getTransactionHolder() {
		return transactionHolder;
	}

	/**
	 * getDbHelper makes the helper if needed, and registerDatabase gives it to the base class
	 * under the same DB_NAME key that yieldDatabase looks up; this method always returns true once
	 * those calls succeed.
	 */
	private boolean initialize() {
		dbHelper = getDbHelper(getContext());
		helperThreadLocal.set(dbHelper);
		registerDatabase(dbHelper, DB_NAME);
		return true;
	}

	@Override
	protected void notifyChange() {
		// Passing null as the observer means every registered observer is told, including one that
		// made the change.
		getContext().getContentResolver().notifyChange(
				SubscriptionBookCityContract.CONTENT_URI, null);
	}

	@Override
	protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
		// Stays 0 when the URI matches no bare table code, so an unmatched path reports zero rows
		// deleted.
		int result = 0;

		// Fetches the writable database once per thread; later calls on the same thread reuse the
		// cached handle.
		if (writableDbThreadLocal.get() == null) {
			writableDbThreadLocal.set(dbHelper.getWritableDatabase());
		}
		switch (URI_MATCHER.match(uri)) {
		case 1000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).delete(
					MY_BOOKS_TABLE, selection, selectionArgs);
			break;
		case 2000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).delete(
					CHAPTER_LIST_TABLE, selection, selectionArgs);
			break;
		case 3000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).delete(
					MY_LIST_TABLE, selection, selectionArgs);
			break;
		case 4000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).delete(
					RECOMMEND_LIST_TABLE, selection, selectionArgs);
			break;
		case 5000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).delete(
					TAG_LIST_TABLE, selection, selectionArgs);
			break;
		default:
		}

		// Runs even when nothing was deleted or the URI was unmatched, so observers can be woken
		// with no real change.
		notifyChange();

		return result;
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		// -1 covers both an unmatched URI and SQLiteDatabase.insert reporting failure; in either
		// case the method returns null and sends no change notice.
		long result = -1;
		if (writableDbThreadLocal.get() == null) {
			writableDbThreadLocal.set(dbHelper.getWritableDatabase());
		}
		switch (URI_MATCHER.match(uri)) {
		case 1000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).insert(
					MY_BOOKS_TABLE, null, values);
			break;
		case 2000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).insert(
					CHAPTER_LIST_TABLE, null, values);
			break;
		case 3000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).insert(
					MY_LIST_TABLE, null, values);
			break;
		case 4000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).insert(
					RECOMMEND_LIST_TABLE, null, values);
			break;
		case 5000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).insert(
					TAG_LIST_TABLE, null, values);
			break;
		default:
		}
		Uri resultUri = null;
		if (result < 0) {
			resultUri = null;
		} else {
			notifyChange();
			// The new row id is appended to the caller's URI, e.g. an insert on mybooks giving row
			// 7 returns mybooks/7, a path that matches 1001 and is therefore ignored by query.
			resultUri = ContentUris.withAppendedId(uri, result);
		}
		return resultUri;
	}

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Zero when no table code matched; notifyChange below still runs whatever the count.
		int result = 0;
		if (writableDbThreadLocal.get() == null) {
			writableDbThreadLocal.set(dbHelper.getWritableDatabase());
		}
		switch (URI_MATCHER.match(uri)) {
		case 1000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).update(
					MY_BOOKS_TABLE, values, selection, selectionArgs);
			break;
		case 2000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).update(
					CHAPTER_LIST_TABLE, values, selection, selectionArgs);
			break;
		case 3000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).update(
					MY_LIST_TABLE, values, selection, selectionArgs);
			break;
		case 4000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).update(
					RECOMMEND_LIST_TABLE, values, selection, selectionArgs);
			break;
		case 5000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).update(
					TAG_LIST_TABLE, values, selection, selectionArgs);
			break;
		default:
		}
		notifyChange();

		return result;
	}

	@Override
	protected boolean yieldDatabase(DatabaseManager manager) {
		SQLiteDatabase db = manager.getDatabase(DB_NAME);
		// If another thread is waiting for the database lock, yieldIfContendedSafely ends the
		// current transaction, lets that thread run, then sleeps up to 4000 ms before starting a
		// new transaction; it returns false if nothing was yielded or no database is registered
		// under DB_NAME.
		return db != null && db.yieldIfContendedSafely(4000L);
	}

	@Override
	protected SQLiteOpenHelper createOpenHelper(Context context) {
		// Returns the same instance as dbHelper, so the base class and this class share one helper
		// and one connection pool.
		return getDbHelper(context);
	}

	/**
	 * Builds the helper only once per provider instance, so the context matters only on the first
	 * call; version 25 makes SQLiteOpenHelper run the upgrade path whenever the stored database
	 * reports a lower version.
	 */
	protected SubscriptionDbHelper getDbHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new SubscriptionDbHelper(context, DB_NAME, null, 25);
		}
		return dbHelper;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Stays null for any URI other than the five bare table codes, so callers must handle a
		// null cursor.
		Cursor result = null;
		// Reads share the per-thread writable handle with the write methods rather than opening a
		// separate readable one.
		if (writableDbThreadLocal.get() == null) {
			writableDbThreadLocal.set(dbHelper.getWritableDatabase());
		}
		switch (URI_MATCHER.match(uri)) {
		case 1000:
			// groupBy and having are always null, so callers can only filter with selection and
			// order with sortOrder.
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).query(
					MY_BOOKS_TABLE, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case 2000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).query(
					CHAPTER_LIST_TABLE, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case 3000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).query(
					MY_LIST_TABLE, projection, selection, selectionArgs, null,
					null, sortOrder);
			break;

		case 4000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).query(
					RECOMMEND_LIST_TABLE, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case 5000:
			result = ((SQLiteDatabase) writableDbThreadLocal.get()).query(
					TAG_LIST_TABLE, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		default:
		}
		return result;
	}
}

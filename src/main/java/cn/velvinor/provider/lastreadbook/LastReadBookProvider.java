/*
 * Serves query, insert, update and delete for the two last-read-book tables by switching on
 * UriMatcher codes, with one writable database cached per thread. Every operation first calls
 * ensureDatabase, which compares the helper from getOpenHelper with the thread's lastHelper. When
 * the two differ, it reopens the database and registers it with the base class under
 * LastReadBookHelpers.DB_NAME. getOpenHelper goes through createOpenHelper on each call, so that
 * comparison runs every time. The name held in dbName links registration to yieldDatabase, which
 * must find the database under that same name.
 */
package cn.velvinor.provider.lastreadbook;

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

/**
 * Content provider over the bookcitybook and importbook tables. The database is started under the
 * name LastReadBookHelpers.DB_NAME.
 */
public class LastReadBookProvider extends IydAbstractProvider {

	/**
	 * Registers per-column paths as well as the collection and id paths, but only the two
	 * collection codes 1000 and 2000 reach a table.
	 */
	private final static UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Handed to the base class through getTransactionHolder; not read here.
	 */
	private final ThreadLocal transactionHolder = new ThreadLocal();

	/**
	 * This thread's writable database, replaced whenever ensureDatabase sees a helper that differs
	 * from lastHelper.
	 */
	private final ThreadLocal databaseLocal = new ThreadLocal();

	/**
	 * Helper that produced this thread's databaseLocal; it is null until the first ensureDatabase
	 * call on the thread.
	 */
	private final ThreadLocal lastHelper = new ThreadLocal();

	/**
	 * Per-thread name that yieldDatabase passes to the manager. It is null on a thread where neither
	 * onCreate nor ensureDatabase has run.
	 */
	private final ThreadLocal dbName = new ThreadLocal();

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		ensureDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1000:
			count = ((SQLiteDatabase) databaseLocal.get()).update(
					"bookcitybook", values, where,
					whereArgs);
			break;
		case 2000:
			count = ((SQLiteDatabase) databaseLocal.get()).update(
					"importbook", values, where,
					whereArgs);
			break;
		}
		return count;
	}

	@Override
	protected void notifyChange() {
		// Signals the authority root rather than the table URI passed in.
		getContext().getContentResolver().notifyChange(
				LastReadBookUris.CONTENT_URI, null);
	}

	@Override
	protected int deleteInTransaction(Uri uri, String where, String[] whereArgs) {
		ensureDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1000:
			count = ((SQLiteDatabase) databaseLocal.get()).delete(
					"bookcitybook", where, whereArgs);
			break;
		case 2000:
			count = ((SQLiteDatabase) databaseLocal.get()).delete(
					"importbook", where, whereArgs);
			break;
		}
		return count;
	}

	/**
	 * Reopens and restarts the database only when getOpenHelper returns a helper not equal to this
	 * thread's last one. dbName is set before registerDatabase because yieldDatabase on this
	 * thread reads it.
	 */
	private void ensureDatabase() {
		final SQLiteOpenHelper helper = getOpenHelper();
		// equals against a null lastHelper is false, so the first call on each thread always opens
		// and registers.
		if (helper.equals(lastHelper.get()))
			return;
		lastHelper.set(helper);
		databaseLocal.set(helper.getWritableDatabase());
		dbName.set(LastReadBookHelpers.DB_NAME);
		// Runs again on every helper change, not only once at startup.
		registerDatabase(helper, (String) dbName.get());
	}

	@Override
	public SQLiteOpenHelper getOpenHelper() {
		return createOpenHelper(getContext());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	protected SQLiteOpenHelper createOpenHelper(Context context) {
		return LastReadBookHelpers.getLastReadHelper(context);
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues initialValues) {
		// rowId stays -1 for unmatched codes, and SQLiteDatabase.insert also returns -1 on
		// failure, so both return null; a success such as rowId 42 on importBookUri gives
		// .../importbook/42.
		long rowId = -1L;
		ensureDatabase();
		switch (uriMatcher.match(uri)) {
		case 1000:
			rowId = ((SQLiteDatabase) databaseLocal.get()).insert(
					"bookcitybook", null, initialValues);
			break;
		case 2000:
			rowId = ((SQLiteDatabase) databaseLocal.get()).insert(
					"importbook", null,
					initialValues);
			break;
		}
		if (rowId < 0L)
			return null;
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	protected boolean yieldDatabase(DatabaseManager manager) {
		// Reads this thread's dbName, so ensureDatabase or onCreate must already have run here.
		SQLiteDatabase db = manager.getDatabase((String) dbName.get());

		if (db != null) {
			// The 4000 is the delay in milliseconds to sleep after the lock was actually yielded,
			// so other threads can progress before this one continues.
			if (db.yieldIfContendedSafely(4000L)) {
				return true;
			}
		}
		return false;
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
	public boolean onCreate() {
		super.onCreate();
		// Sets dbName only for the thread running onCreate; other threads set theirs in
		// ensureDatabase. Failures are logged and return false.
		try {
			dbName.set(LastReadBookHelpers.DB_NAME);
			registerDatabase(getOpenHelper(), (String) dbName.get());
			return true;
		} catch (Exception ex) {
			Log.e("DbTestProvider", "Cannot start provider", ex);
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] whereArgs, String sortOrder) {
		ensureDatabase();
		Cursor c = null;
		switch (uriMatcher.match(uri)) {
		case 1000:
			c = ((SQLiteDatabase) databaseLocal.get()).query(
					"bookcitybook", projection, where,
					whereArgs, null, null, sortOrder);
			break;
		case 2000:
			c = ((SQLiteDatabase) databaseLocal.get()).query(
					"importbook", projection, where,
					whereArgs, null, null, sortOrder);
			break;
		}
		return c;
	}

	@Override
	protected ThreadLocal getTransactionHolder() {
		return transactionHolder;
	}

	static {
		// Column paths such as bookcitybook/bookid are literal segments and do not clash with #,
		// which matches only all-digit segments; their codes run from 1002 to 1018.
		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook", 1000);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/#", 1001);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/bookid", 1002);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/bookname", 1003);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/bookauthor", 1004);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/bookstatus", 1005);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/bookcategory", 1006);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/bookcategoryid", 1007);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/starlevel", 1008);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/url", 1009);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/date", 1010);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/userid", 1011);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/pyname", 1012);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/isread", 1013);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/icon", 1014);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/storid", 1015);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/size", 1016);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/tag", 1017);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"bookcitybook/comment", 1018);

		// The importbook paths mirror the bookcitybook ones, with every code 1000 higher (2000 to
		// 2018).
		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook", 2000);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/#", 2001);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/bookid", 2002);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/bookname", 2003);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/bookauthor", 2004);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/bookstatus", 2005);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/bookcategory", 2006);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/bookcategoryid", 2007);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/starlevel", 2008);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/url", 2009);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/date", 2010);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/userid", 2011);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/pyname", 2012);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/isread", 2013);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/icon", 2014);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/storid", 2015);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/size", 2016);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/tag", 2017);

		uriMatcher.addURI("com.iyd.reader.book661507.lastReadBook",
				"importbook/comment", 2018);
	}
}

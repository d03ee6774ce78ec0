/*
 * Routes content-provider reads and writes for five knowledge tables (attention, favorite, hot,
 * latest and tag) to one SQLite database. A static UriMatcher maps each table's collection path to
 * a code. Every operation first calls ensureDatabase, which caches one writable database per
 * thread in databaseLocal, and then switches on that code to pick the table. The *InTransaction
 * overrides, notifyChange and getTransactionHolder are hooks for the base class. onCreate
 * registers the helper under the name "knowledge", the same name yieldDatabase later looks up in
 * the DatabaseManager.
 */
package cn.velvinor.provider.knowledge;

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

public class KnowledgeProvider extends IydAbstractProvider {

	/**
	 * Matches only this provider's authority; a URI that fits no registered path gives NO_MATCH
	 * (-1), which every switch below leaves unhandled.
	 */
	private final static UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Handed to the base class through getTransactionHolder; this class never reads or writes it
	 * directly.
	 */
	private final ThreadLocal transactionHolder = new ThreadLocal();

	/**
	 * This thread's cached writable database, filled lazily by ensureDatabase and then reused by
	 * every later call on the same thread.
	 */
	private final ThreadLocal databaseLocal = new ThreadLocal();

	/**
	 * Only the collection codes (x000) reach a table; an id path such as knowledgeHot/12 matches
	 * 3001, falls through the switch and returns 0.
	 */
	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		ensureDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1000:
			count = ((SQLiteDatabase) databaseLocal.get()).update(
					"knowledgeAttention", values, where,
					whereArgs);
			break;
		case 2000:
			count = ((SQLiteDatabase) databaseLocal.get()).update(
					"knowledgeFavorite", values, where,
					whereArgs);
			break;
		case 3000:
			count = ((SQLiteDatabase) databaseLocal.get()).update(
					"knowledgeHot", values, where,
					whereArgs);
			break;
		case 4000:
			count = ((SQLiteDatabase) databaseLocal.get()).update(
					"knowledgeLatest", values, where,
					whereArgs);
			break;
		case 5000:
			count = ((SQLiteDatabase) databaseLocal.get()).update(
					"knowledgeTag", values, where,
					whereArgs);
			break;
		}
		return count;
	}

	@Override
	protected void notifyChange() {
		// Signals the authority root rather than the table URI that was written.
		getContext().getContentResolver().notifyChange(
				KnowledgeUris.CONTENT_URI, null);
	}

	/**
	 * Uses the same routing as update; a null where deletes every row of the matched table, and
	 * unmatched codes return 0.
	 */
	@Override
	protected int deleteInTransaction(Uri uri, String where, String[] whereArgs) {
		ensureDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1000:
			count = ((SQLiteDatabase) databaseLocal.get()).delete(
					"knowledgeAttention", where,
					whereArgs);
			break;
		case 2000:
			count = ((SQLiteDatabase) databaseLocal.get()).delete(
					"knowledgeFavorite", where,
					whereArgs);
			break;
		case 3000:
			count = ((SQLiteDatabase) databaseLocal.get()).delete(
					"knowledgeHot", where,
					whereArgs);
			break;
		case 4000:
			count = ((SQLiteDatabase) databaseLocal.get()).delete(
					"knowledgeLatest", where,
					whereArgs);
			break;
		case 5000:
			count = ((SQLiteDatabase) databaseLocal.get()).delete(
					"knowledgeTag", where,
					whereArgs);
			break;
		}
		return count;
	}

	/**
	 * Opens the database only on a thread's first call; after that the stored value is reused and
	 * getOpenHelper is not consulted again on that thread.
	 */
	private void ensureDatabase() {
		if (databaseLocal.get() != null)
			return;
		final SQLiteOpenHelper helper = getOpenHelper();
		databaseLocal.set(helper.getWritableDatabase());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	protected SQLiteOpenHelper createOpenHelper(Context context) {
		return KnowledgeHelpers.getKnowledgeHelper(context);
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues initialValues) {
		// rowId stays -1 for an unmatched code, and SQLiteDatabase.insert also returns -1 on
		// failure, so both cases return null; on success the id is appended to the caller's URI,
		// e.g. rowId 7 on knowledgeTag gives .../knowledgeTag/7.
		long rowId = -1L;
		ensureDatabase();
		switch (uriMatcher.match(uri)) {
		case 1000:
			rowId = ((SQLiteDatabase) databaseLocal.get()).insert(
					"knowledgeAttention", null, initialValues);
			break;
		case 2000:
			rowId = ((SQLiteDatabase) databaseLocal.get()).insert(
					"knowledgeFavorite", null, initialValues);
			break;
		case 3000:
			rowId = ((SQLiteDatabase) databaseLocal.get()).insert(
					"knowledgeHot", null, initialValues);
			break;
		case 4000:
			rowId = ((SQLiteDatabase) databaseLocal.get()).insert(
					"knowledgeLatest", null, initialValues);
			break;
		case 5000:
			rowId = ((SQLiteDatabase) databaseLocal.get()).insert(
					"knowledgeTag", null, initialValues);
			break;
		}
		if (rowId < 0L)
			return null;
		return ContentUris.withAppendedId(uri, rowId);
	}

	/**
	 * Looks up the database by the name used in onCreate and returns true only when one is found
	 * and yieldIfContendedSafely actually yielded; the 4000 is the delay in milliseconds to sleep
	 * after such a yield.
	 */
	@Override
	protected boolean yieldDatabase(DatabaseManager manager) {
		SQLiteDatabase db = manager.getDatabase("knowledge");

		if (db != null) {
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
		// Any exception from getOpenHelper or registerDatabase is logged and turned into false.
		try {
			registerDatabase(getOpenHelper(), "knowledge");
			return true;
		} catch (Exception ex) {
			Log.e(KnowledgeProvider.class.getSimpleName(),
					"Cannot start provider", ex);
		}
		return false;
	}

	/**
	 * Codes other than x000 leave c null, so the caller gets a null cursor; null is passed for
	 * groupBy and having.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] whereArgs, String sortOrder) {
		ensureDatabase();
		Cursor c = null;
		switch (uriMatcher.match(uri)) {
		case 1000:
			c = ((SQLiteDatabase) databaseLocal.get()).query(
					"knowledgeAttention", projection, where,
					whereArgs, null, null, sortOrder);
			break;
		case 2000:
			c = ((SQLiteDatabase) databaseLocal.get()).query(
					"knowledgeFavorite", projection, where,
					whereArgs, null, null, sortOrder);
			break;
		case 3000:
			c = ((SQLiteDatabase) databaseLocal.get()).query(
					"knowledgeHot", projection, where,
					whereArgs, null, null, sortOrder);
			break;
		case 4000:
			c = ((SQLiteDatabase) databaseLocal.get()).query(
					"knowledgeLatest", projection, where,
					whereArgs, null, null, sortOrder);
			break;
		case 5000:
			c = ((SQLiteDatabase) databaseLocal.get()).query(
					"knowledgeTag", projection, where,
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
		// Each table gets a collection path (x000) and an id path (x001), where # matches one
		// all-digit segment; the switches above use only the x000 codes.
		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeAttention", 1000);

		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeAttention/#",
				1001);

		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeFavorite", 2000);

		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeFavorite/#",
				2001);

		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeHot", 3000);

		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeHot/#",
				3001);

		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeLatest", 4000);

		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeLatest/#",
				4001);

		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeTag", 5000);

		uriMatcher.addURI("com.iyd.reader.book661507.knowledge", "knowledgeTag/#",
				5001);
	}
}

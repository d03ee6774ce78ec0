/*
 * Subclasses supply the helper, the raw writes, a thread-local holder, notifyChange and
 * yieldDatabase; this class decides when a transaction opens and when to notify. applyBatch puts
 * its database in the holder, and insert, update and delete check the holder first. As a result,
 * writes made by batch operations run inside the batch's transaction and leave the single notify
 * to the batch. The provider passes itself as the transaction listener each time.
 */
package cn.velvinor.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * Base of the app's providers: every write runs in a transaction on the provider's database, and a
 * batch runs in one transaction that its operations join.
 */
public abstract class IydAbstractProvider extends ContentProvider implements SQLiteTransactionListener {
    private final DatabaseManager databaseManager = new DatabaseManager();
    private SQLiteOpenHelper openHelper;

    protected abstract SQLiteOpenHelper createOpenHelper(Context context);

    /**
     * Holds a value on the thread that runs a batch, so that the batch's writes join its transaction.
     */
    protected abstract ThreadLocal getTransactionHolder();

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    protected abstract void notifyChange();

    protected abstract boolean yieldDatabase(DatabaseManager manager);

    @Override
    public boolean onCreate() {
        openHelper = createOpenHelper(getContext());
        return true;
    }

    public SQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    protected void registerDatabase(SQLiteOpenHelper helper, String name) {
        databaseManager.register(name, helper);
    }

    /**
     * Runs the write in a transaction of its own, unless this thread's batch holds one already,
     * and notifies when the write changed something.
     */
    private <T> T inTransaction(Supplier<T> write) {
        // Set only by applyBatch on this thread; in that case nothing here notifies either, since
        // the batch notifies once at its end.
        if (getTransactionHolder().get() != null) {
            return write.get();
        }
        SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.beginTransactionWithListener(this);
        T result = null;
        // A throwing write skips setTransactionSuccessful, so endTransaction in finally rolls it
        // back and the exception reaches the caller without a notify.
        try {
            result = write.get();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Integer results are update or delete counts and notify only when above zero; any other
        // result, the insert Uri, notifies when not null. For example, a delete of 0 rows or an
        // insert returning null sends nothing.
        if (result instanceof Integer ? (Integer) result > 0 : result != null) {
            notifyChange();
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return inTransaction(() -> insertInTransaction(uri, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return inTransaction(() -> updateInTransaction(uri, values, selection, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return inTransaction(() -> deleteInTransaction(uri, selection, selectionArgs));
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.beginTransactionWithListener(this);
        // Marks this thread so the operations' calls back into insert, update and delete join this
        // transaction.
        getTransactionHolder().set(db);
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        try {
            for (int i = 0; i < results.length; i++) {
                ContentProviderOperation operation = operations.get(i);
                // There is no yield before the first operation; later operations yield only when
                // they allow it.
                if (i > 0 && operation.isYieldAllowed()) {
                    yieldDatabase(databaseManager);
                }
                // Passing results lets an operation read the results of earlier operations by
                // index.
                results[i] = operation.apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            // Cleared in finally, even on failure, so later writes on this thread get their own
            // transaction again.
            getTransactionHolder().set(null);
            db.endTransaction();
        }
        // One notify for the whole batch, even an empty one; it is skipped when the batch throws.
        notifyChange();
        return results;
    }
}

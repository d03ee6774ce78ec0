/*
 * Tests the app's content providers through Robolectric's ContentResolver, one provider per test.
 * roundTrip writes, reads, changes and deletes a row in each table URI through the table's second
 * column. It checks, through the shadow resolver's notified URIs, that the delete notifies the
 * provider's root CONTENT_URI. The other tests check three things: row-id and unknown URIs are
 * refused without any notification, applyBatch commits or rolls back as a whole with one
 * notification, and the web reader tables switch database with the "user" value in the ReadingJoy
 * shared preferences.
 */
package cn.velvinor.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import cn.velvinor.provider.bookupdate.BookUpdateContract;
import cn.velvinor.provider.cloud.CloudContract;
import cn.velvinor.provider.knowledge.KnowledgeUris;
import cn.velvinor.provider.lastreadbook.LastReadBookUris;
import cn.velvinor.provider.subscriptionwebreader.SubscriptionWebReaderContract;
import cn.velvinor.provider.webreader.WebReaderContract;
import cn.velvinor.provider.webreader.WebReaderEditContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Callers pass only URIs that the provider serves, and try-with-resources closes the cursor
     * after counting.
     */
    private int count(Uri table, String selection, String... args) {
        try (Cursor cursor = resolver.query(table, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Reads the shadow's own list in notification order, so clearing getNotifiedUris() also
     * empties what this returns next.
     */
    private List<Uri> notified() {
        List<Uri> uris = new ArrayList<Uri>();
        for (org.robolectric.shadows.ShadowContentResolver.NotifiedUri notified : shadowOf(resolver).getNotifiedUris()) {
            uris.add(notified.uri);
        }
        return uris;
    }

    /** Inserts, reads, updates and deletes a row of each table; each write notifies the root. */
    private void roundTrip(Uri root, Uri... tables) {
        for (Uri table : tables) {
            String column;
            // An empty table still gives column names, so this query only picks column 1; column 0
            // is taken to be _id, which the selections below rely on.
            try (Cursor cursor = resolver.query(table, null, null, null, null)) {
                column = cursor.getColumnName(1);
            }
            ContentValues values = new ContentValues();
            // The count below matches the column as the text '1', and as '2' after the update.
            values.put(column, "1");
            Uri row = resolver.insert(table, values);
            // The table URI is the assertion message, so a failure names the table.
            assertNotNull(table.toString(), row);
            // The new row's id is the last path segment of the returned URI, so a URI ending in /5
            // gives "5".
            String[] id = {row.getLastPathSegment()};
            assertEquals(table.toString(), 1, count(table, "_id=? AND " + column + "='1'", id));
            values.put(column, "2");
            assertEquals(1, resolver.update(table, values, "_id=?", id));
            assertEquals(1, count(table, "_id=? AND " + column + "='2'", id));
            // Clearing here drops the insert and update notifications, so the check after the
            // delete sees only what the delete notified.
            shadowOf(resolver).getNotifiedUris().clear();
            assertEquals(1, resolver.delete(table, "_id=?", id));
            assertEquals(0, count(table, "_id=?", id));
            // The root CONTENT_URI is expected here, not the table URI that was written to.
            assertTrue(table.toString(), notified().contains(root));
        }
    }

    @Test
    public void bookCity() {
        roundTrip(BookCityContract.CONTENT_URI, BookCityContract.MY_BOOKS_URI, BookCityContract.CHAPTER_LIST_URI,
                BookCityContract.MY_LIST_URI, BookCityContract.RECOMMEND_LIST_URI, BookCityContract.TAG_LIST_URI,
                BookCityContract.CMREADER_LIST_URI);
    }

    @Test
    public void subscriptionBookCity() {
        roundTrip(SubscriptionBookCityContract.CONTENT_URI, SubscriptionBookCityContract.MY_BOOKS_URI,
                SubscriptionBookCityContract.CHAPTER_LIST_URI, SubscriptionBookCityContract.MY_LIST_URI,
                SubscriptionBookCityContract.RECOMMEND_LIST_URI, SubscriptionBookCityContract.TAG_LIST_URI);
    }

    @Test
    public void bookUpdate() {
        roundTrip(BookUpdateContract.CONTENT_URI, BookUpdateContract.MYBOOKS_URI);
    }

    @Test
    public void cloud() {
        roundTrip(CloudContract.CONTENT_URI, CloudContract.AUTO_BOOKMARK_URI, CloudContract.BOOK_COVER_URI,
                CloudContract.KNOWLEDGE_FAVORITE_URI, CloudContract.MANUAL_BOOKMARK_URI, CloudContract.NOTES_URI,
                CloudContract.SETTING_URI, CloudContract.SHELF_MENU_URI, CloudContract.SHELFDATA_URI,
                CloudContract.VERSION_URI);
    }

    @Test
    public void knowledge() {
        roundTrip(KnowledgeUris.CONTENT_URI, KnowledgeUris.attentionUri, KnowledgeUris.favoriteUri,
                KnowledgeUris.hotUri, KnowledgeUris.latestUri, KnowledgeUris.tagUri);
    }

    @Test
    public void lastReadBook() {
        roundTrip(LastReadBookUris.CONTENT_URI, LastReadBookUris.bookCityBookUri, LastReadBookUris.importBookUri);
    }

    @Test
    public void subscriptionWebReader() {
        roundTrip(SubscriptionWebReaderContract.CONTENT_URI, SubscriptionWebReaderContract.WEB_BOOKMARK_URI);
    }

    @Test
    public void webReader() {
        roundTrip(WebReaderContract.CONTENT_URI, WebReaderContract.WEB_BOOKMARK_URI,
                WebReaderContract.WEB_BOOKMARK_IMAGE_URI);
    }

    @Test
    public void webReaderEdit() {
        roundTrip(WebReaderEditContract.CONTENT_URI, WebReaderEditContract.BOOK_NOTE_EDIT_URI,
                WebReaderEditContract.BOOK_NOTE_EDIT_ACTION_URI);
    }

    @Test
    public void idUnknownAndFailedWritesChangeNothing() {
        ContentValues values = new ContentValues();
        values.put("data", "x");
        // An id appended to a table URI is expected to be refused like the unknown path: insert
        // and query give null, update and delete give 0.
        Uri idUri = Uri.withAppendedPath(CloudContract.NOTES_URI, "1");
        Uri unknown = Uri.withAppendedPath(CloudContract.CONTENT_URI, "nothing");
        for (Uri uri : Arrays.asList(idUri, unknown)) {
            assertNull(uri.toString(), resolver.insert(uri, values));
            assertNull(resolver.query(uri, null, null, null, null));
            assertEquals(0, resolver.update(uri, values, null, null));
            assertEquals(0, resolver.delete(uri, null, null));
        }
        // An insert with no values is refused too and leaves the notes table empty.
        assertNull(resolver.insert(CloudContract.NOTES_URI, new ContentValues()));
        assertEquals(0, count(CloudContract.NOTES_URI, null));
        // None of the refused calls sent a notification.
        assertEquals(0, notified().size());
    }

    @Test
    public void batchRunsInOneTransactionAndNotifiesOnce() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.add(ContentProviderOperation.newInsert(CloudContract.NOTES_URI).withValue("data", "a").build());
        batch.add(ContentProviderOperation.newInsert(CloudContract.NOTES_URI).withValue("data", "b")
                .withYieldAllowed(true).build());
        // Notes start empty, so after the two inserts this update without a selection meets both
        // rows and reports 2.
        batch.add(ContentProviderOperation.newUpdate(CloudContract.NOTES_URI).withValue("date", "today").build());
        ContentProviderResult[] results = resolver.applyBatch(CloudContract.CONTENT_URI.getAuthority(), batch);
        assertNotNull(results[1].uri);
        assertEquals(2, results[2].count.intValue());
        // The three writes give a single notification of the root URI, sent once for the whole
        // batch.
        assertEquals(Arrays.asList(CloudContract.CONTENT_URI), notified());

        shadowOf(resolver).getNotifiedUris().clear();
        batch.clear();
        batch.add(ContentProviderOperation.newInsert(CloudContract.NOTES_URI).withValue("data", "c").build());
        // The delete has no selection, so it meets the three rows "a", "b" and "c" against an
        // expected count of 1, and the batch throws.
        batch.add(ContentProviderOperation.newDelete(CloudContract.NOTES_URI).withExpectedCount(1).build());
        try {
            resolver.applyBatch(CloudContract.CONTENT_URI.getAuthority(), batch);
            fail("the delete met three rows");
        } catch (OperationApplicationException expected) {
        }
        // There are still two rows, so the insert of "c" earlier in the failed batch was rolled
        // back with it, and nothing was notified.
        assertEquals(2, count(CloudContract.NOTES_URI, null));
        assertEquals(0, notified().size());
    }

    @Test
    public void webReaderDatabasesFollowTheUser() {
        ContentValues values = new ContentValues();
        values.put("data", "mark");
        signIn("u1");
        resolver.insert(WebReaderContract.WEB_BOOKMARK_URI, values);
        resolver.insert(SubscriptionWebReaderContract.WEB_BOOKMARK_URI, values);
        resolver.insert(WebReaderEditContract.BOOK_NOTE_EDIT_URI, values);
        // Under u2 the same tables are empty, and signing back in as u1 finds the rows again, so
        // each user has a separate database and the rows were not deleted.
        signIn("u2");
        assertEquals(0, count(WebReaderContract.WEB_BOOKMARK_URI, null));
        assertEquals(0, count(SubscriptionWebReaderContract.WEB_BOOKMARK_URI, null));
        assertEquals(0, count(WebReaderEditContract.BOOK_NOTE_EDIT_URI, null));
        signIn("u1");
        assertEquals(1, count(WebReaderContract.WEB_BOOKMARK_URI, null));
        assertEquals(1, count(SubscriptionWebReaderContract.WEB_BOOKMARK_URI, null));
        assertEquals(1, count(WebReaderEditContract.BOOK_NOTE_EDIT_URI, null));
        // As u1, the rows live in a database file named u1webreader.db in the app's database
        // folder.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("u1webreader.db").exists());
    }

    private static void signIn(String user) {
        // commit writes the preference before it returns, so the next resolver call sees the new
        // user; mode 0 is Context.MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("ReadingJoy", 0).edit().putString("user", user).commit();
    }
}

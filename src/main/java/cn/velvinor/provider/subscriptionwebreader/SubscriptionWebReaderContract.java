/*
 * Defines the content authority URI for the subscription web reader provider and the web_bookmark
 * path under it.
 */
package cn.velvinor.provider.subscriptionwebreader;

import android.net.Uri;

public class SubscriptionWebReaderContract {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.iyd.reader.book661507.subscriptionWebreader");
    public static final Uri WEB_BOOKMARK_URI = Uri.withAppendedPath(
            CONTENT_URI, "web_bookmark");

}

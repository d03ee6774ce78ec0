/*
 * Defines the web reader provider's authority URI and the web_bookmark and web_bookmark_image
 * paths that WebReaderProvider matches under it.
 */
package cn.velvinor.provider.webreader;

import android.net.Uri;

public class WebReaderContract {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.iyd.reader.book661507.webreader");
    public static final Uri WEB_BOOKMARK_URI = Uri.withAppendedPath(
            CONTENT_URI, "web_bookmark");
    public static final Uri WEB_BOOKMARK_IMAGE_URI = Uri.withAppendedPath(
            CONTENT_URI, "web_bookmark_image");
}

/*
 * Public URIs for LastReadBookProvider: its authority root, which notifyChange signals, plus the
 * two table URIs matching codes 1000 and 2000.
 */
package cn.velvinor.provider.lastreadbook;

import android.net.Uri;

public class LastReadBookUris {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.iyd.reader.book661507.lastReadBook");

	public static final Uri bookCityBookUri = Uri.withAppendedPath(CONTENT_URI,
			"bookcitybook");

	public static final Uri importBookUri = Uri.withAppendedPath(CONTENT_URI,
			"importbook");
}

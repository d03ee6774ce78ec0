/*
 * Builds the public URIs for the knowledge provider: the authority root, which KnowledgeProvider's
 * notifyChange signals, and one collection URI per table, each matching a registered x000 code.
 */
package cn.velvinor.provider.knowledge;

import android.net.Uri;

public class KnowledgeUris {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.iyd.reader.book661507.knowledge");

	public static final Uri attentionUri = Uri.withAppendedPath(CONTENT_URI,
			"knowledgeAttention");

	public static final Uri favoriteUri = Uri.withAppendedPath(CONTENT_URI,
			"knowledgeFavorite");
	
	public static final Uri hotUri = Uri.withAppendedPath(CONTENT_URI,
			"knowledgeHot");
	
	public static final Uri latestUri = Uri.withAppendedPath(CONTENT_URI,
			"knowledgeLatest");
	
	public static final Uri tagUri = Uri.withAppendedPath(CONTENT_URI,
			"knowledgeTag");
}

/*
 * Builds the content URIs for the cloud provider: one root URI for the authority and nine table
 * URIs appended to it.
 */
package cn.velvinor.provider.cloud;

import android.net.Uri;

/**
 * Defines constants required for access to the api provider.
 */
public class CloudContract {


	/* **********************************************************************
	 * URI declarations
	 * **********************************************************************/
	public static final Uri CONTENT_URI = Uri.parse("content://com.iyd.reader.book661507.cloud");  
	/**
	 * Each appended segment must match, character for character, a path registered in
	 * CloudProvider's UriMatcher and the table that provider uses for it. For example, NOTES_URI
	 * reaches the Cloud_notes table.
	 */
	public static final Uri AUTO_BOOKMARK_URI = Uri.withAppendedPath(CONTENT_URI, "Cloud_auto_bookmark");
	public static final Uri BOOK_COVER_URI = Uri.withAppendedPath(CONTENT_URI, "Cloud_book_cover");
	public static final Uri KNOWLEDGE_FAVORITE_URI = Uri.withAppendedPath(CONTENT_URI, "Cloud_knowledge_favorite");
	public static final Uri MANUAL_BOOKMARK_URI = Uri.withAppendedPath(CONTENT_URI, "Cloud_manual_bookmark");
	public static final Uri NOTES_URI = Uri.withAppendedPath(CONTENT_URI, "Cloud_notes");
	public static final Uri SETTING_URI = Uri.withAppendedPath(CONTENT_URI, "Cloud_setting");
	public static final Uri SHELF_MENU_URI = Uri.withAppendedPath(CONTENT_URI, "Cloud_shelf_menu");
	public static final Uri SHELFDATA_URI = Uri.withAppendedPath(CONTENT_URI, "Cloud_shelfdata");
	/**
	 * Adding a numeric segment to any of these URIs matches an *_ID code, which CloudProvider's
	 * switches do not handle.
	 */
	public static final Uri VERSION_URI = Uri.withAppendedPath(CONTENT_URI, "Cloud_version");

}

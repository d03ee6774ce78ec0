/*
 * Gives the subscription book-city provider its authority and table URIs, each built by appending
 * a table name to CONTENT_URI. SubscriptionBookCityProvider registers its UriMatcher paths under
 * this authority, and these bare table URIs are the only form its query and write methods act on.
 */
package cn.velvinor.provider;

import android.net.Uri;

public final class SubscriptionBookCityContract {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.iyd.reader.book661507.subscriptionbookcity");
	
	/**
	 * These must stay equal to the table-name strings in SubscriptionBookCityProvider, because its
	 * matcher paths come from its own copies and not from these.
	 */
	private static final String MY_BOOKS_TABLE = "mybooks";
	private static final String CHAPTER_LIST_TABLE = "chapterlist";
	private static final String MY_LIST_TABLE = "mylist";
	private static final String RECOMMEND_LIST_TABLE = "recommendList";
	private static final String TAG_LIST_TABLE = "tagList";

	/**
	 * 我的书籍
	 */
	public static final Uri MY_BOOKS_URI = Uri.withAppendedPath(CONTENT_URI,
			MY_BOOKS_TABLE);

	/**
	 * 书籍章节详细列表
	 */
	public static final Uri CHAPTER_LIST_URI = Uri.withAppendedPath(
			CONTENT_URI, CHAPTER_LIST_TABLE);

	/**
	 * 我的列表
	 */
	public static final Uri MY_LIST_URI = Uri.withAppendedPath(CONTENT_URI,
			MY_LIST_TABLE);

	/**
	 * 推荐列表
	 */
	public static final Uri RECOMMEND_LIST_URI = Uri.withAppendedPath(
			CONTENT_URI, RECOMMEND_LIST_TABLE);

	/**
	 * 
	 * 标签Tag列表
	 */
	public static final Uri TAG_LIST_URI = Uri.withAppendedPath(CONTENT_URI,
			TAG_LIST_TABLE);

 
}

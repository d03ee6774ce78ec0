package cn.velvinor.provider.bookupdate;

import android.net.Uri;

/**
 * Defines constants required for access to the api provider.
 */
public class BookUpdateContract {


	/* **********************************************************************
	 * URI declarations
	 * **********************************************************************/
	public static final Uri CONTENT_URI = Uri.parse("content://com.iyd.reader.book661507.bookupdate");  
	/**
	 * Resolves to the authority root plus "mybooks", the path the provider matches. Both
	 * authorities must stay equal.
	 */
	public static final Uri MYBOOKS_URI = Uri.withAppendedPath(CONTENT_URI, "mybooks");

}

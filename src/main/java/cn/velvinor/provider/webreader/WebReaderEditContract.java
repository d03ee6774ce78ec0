/*
 * Defines the authority URI of the web reader edit provider and the bookNoteEdit and
 * bookNoteEditAction paths appended to it for its two tables.
 */
package cn.velvinor.provider.webreader;

import android.net.Uri;

public class WebReaderEditContract {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.iyd.reader.book661507.webreaderedit");
    
    public static final Uri BOOK_NOTE_EDIT_URI = Uri.withAppendedPath(
            CONTENT_URI, "bookNoteEdit");
    
    public static final Uri BOOK_NOTE_EDIT_ACTION_URI = Uri.withAppendedPath(
            CONTENT_URI, "bookNoteEditAction");
}

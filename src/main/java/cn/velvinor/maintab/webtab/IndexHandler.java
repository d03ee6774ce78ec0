/*
 * Acts only on messages whose what is 5433 and casts their obj to String, so a sender must put the
 * page text there; other messages are dropped.
 */
package cn.velvinor.maintab.webtab;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the parsed book-index page to BookIndexTab.downloadResources on the main thread.
 */
class IndexHandler extends Handler {
    private final BookIndexTab tab;

    IndexHandler(BookIndexTab tab) {
        super(Looper.getMainLooper());
        this.tab = tab;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 5433) {
            BookIndexTab.downloadResources(tab.mContext, (String) msg.obj);
        }
    }
}

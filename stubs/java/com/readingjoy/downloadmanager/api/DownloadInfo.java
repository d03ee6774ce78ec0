/*
 * Stand-in for the download manager library that the app's downloads go through (outside code
 * that can't be had here): one download's state.
 */
package com.readingjoy.downloadmanager.api;

public class DownloadInfo {
    public final long id;
    /** As android.app.DownloadManager numbers them: 2 running, 8 successful, 16 failed. */
    public final int status;

    public DownloadInfo(long id, int status) {
        this.id = id;
        this.status = status;
    }
}

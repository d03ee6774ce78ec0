/*
 * Stand-in for the download manager library that the app's downloads go through (outside code
 * that can't be had here): told on the main thread when downloads change.
 */
package com.readingjoy.downloadmanager.api;

import java.util.Map;

public interface DownloadObserver {
    void downloadChanged(Map<Long, DownloadInfo> changes);
}

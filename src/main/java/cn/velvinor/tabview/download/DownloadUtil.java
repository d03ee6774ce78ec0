/*
 * Collects a URL and a target file, then enqueues them on the wrapped download manager; each
 * setter returns this so calls can be chained.
 */
package cn.velvinor.tabview.download;

import com.readingjoy.downloadmanager.api.DownloadManager;

import java.io.File;

/**
 * Sets up one download at a time on the download manager.
 */
public class DownloadUtil {
    private final DownloadManager downloadManager;
    private String url;
    private File file;

    public DownloadUtil(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public DownloadUtil url(String url) {
        this.url = url;
        return this;
    }

    /** The file to save to. */
    public DownloadUtil savePath(String path) {
        file = new File(path);
        return this;
    }

    /** The folder to save to; the file keeps the URL's name. */
    public DownloadUtil saveDir(String dir) {
        // url must be set first, or it is null here. For example, url ".../pack/res.zip" with dir
        // "/sd/x" gives "/sd/x/res.zip"; savePath and saveDir overwrite each other, so the last
        // call wins.
        file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        return this;
    }

    /** Archives are unpacked by the listener of their download. */
    public DownloadUtil setUnzip(boolean unzip) {
        return this;
    }

    /**
     * Enqueues the download; its id.
     */
    public long start(String tag, boolean showNotification) {
        return downloadManager.enqueue(url, file);
    }
}

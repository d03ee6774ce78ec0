/*
 * Stand-in for the download manager library that the app's downloads go through (outside code
 * that can't be had here): it downloads over HTTP on a background thread and tells its own
 * observers on the main thread, with android.app.DownloadManager's status numbers.
 */
package com.readingjoy.downloadmanager.api;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadManager {
    private static final int STATUS_RUNNING = 2;
    private static final int STATUS_SUCCESSFUL = 8;
    private static final int STATUS_FAILED = 16;

    private static final AtomicLong nextId = new AtomicLong(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadObserver> observers = new CopyOnWriteArrayList<DownloadObserver>();
    private final Map<Long, File> files = new ConcurrentHashMap<Long, File>();

    public DownloadManager(ContentResolver resolver, String packageName) {
    }

    public void registerListener(Context context, DownloadObserver observer) {
        observers.add(observer);
    }

    /**
     * Starts downloading url into file; the download's id.
     */
    public long enqueue(final String url, final File file) {
        final long id = nextId.getAndIncrement();
        files.put(id, file);
        tell(id, STATUS_RUNNING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                file.getParentFile().mkdirs();
                int status = STATUS_SUCCESSFUL;
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                } catch (IOException e) {
                    file.delete();
                    status = STATUS_FAILED;
                }
                tell(id, status);
            }
        }).start();
        return id;
    }

    private void tell(long id, int status) {
        final Map<Long, DownloadInfo> changes = Collections.singletonMap(id, new DownloadInfo(id, status));
        for (final DownloadObserver observer : observers) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.downloadChanged(changes);
                }
            });
        }
    }

    /** Forgets a finished download; its file stays. */
    public void release(long id) {
        files.remove(id);
    }

    /** Forgets a download and deletes its file. */
    public void remove(long id) {
        File file = files.remove(id);
        if (file != null) {
            file.delete();
        }
    }
}

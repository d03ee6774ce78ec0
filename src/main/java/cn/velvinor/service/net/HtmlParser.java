/*
 * Downloads a URL's body on a fresh thread and posts it as a message to the handler given at
 * construction, so the handler's looper, not the worker, processes the text. getConnectionInfo
 * lets callers tell when there is no network.
 */
package cn.velvinor.service.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a page off the main thread and hands its text to a handler.
 */
public class HtmlParser {
    private final Handler handler;

    public HtmlParser(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * GETs the url on a new thread, then sends the message what with the body to the handler;
     * nothing is sent when the request fails.
     */
    public void parse(final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole body is read into memory and decoded as UTF-8; the stream is closed
                // whether the read succeeds or fails.
                try (InputStream in = new URL(url).openStream()) {
                    handler.obtainMessage(what, new String(in.readAllBytes(), StandardCharsets.UTF_8)).sendToTarget();
                } catch (IOException e) {
                    Log.e("HtmlParser", "Cannot fetch " + url, e);
                }
            }
        }).start();
    }

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo getConnectionInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is returned as is, so callers must check it for null.
        return manager.getActiveNetworkInfo();
    }
}

/*
 * Starts the activity with the server from stubs/server, which is set as the proxy before each
 * test and stopped after it, and checks which address the WebView loaded first.
 */
package cn.velvinor.maintab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(new File("stubs/server"));
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchLoadsTheIndexPage() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is the activity's only content view, so it is child 0.
        String loaded = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        System.out.println("WebView loaded: " + loaded);
        // Expects the remote index address with sid=1, not a file URL, on a first launch.
        assertEquals("http://s.bookstore.example/mobile/webview/bookIndex?sid=1&v=3&ref=tab_jingxuan_rank_", loaded);
    }
}

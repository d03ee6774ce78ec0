/*
 * Tests BookIndexTab with the server from stubs/server: the three page getters, the offline path
 * and the rules of downloadResources. Files are checked under AppConfig.dataDir, so application
 * start-up must have filled AppConfig before these tests run.
 */
package cn.velvinor.maintab.webtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import cn.velvinor.Waits;
import cn.velvinor.app.AppConfig;
import cn.velvinor.service.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookIndexTabTest {
    private static final String RES = "http://s.bookstore.example/mobile/webview/res/";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private BookIndexTab tab;

    @Before
    public void start() throws Exception {
        server = new StandInServer(new File("stubs/server"));
        server.useAsProxy();
        tab = new BookIndexTab(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Resolves a path against the data folder; a leading "../" lands outside it, which the last
     * test relies on.
     */
    private static File data(String local) {
        return new File(AppConfig.dataDir + local);
    }

    @Test
    public void pagesAreParsedCachedAndThenServedFromTheCache() throws Exception {
        List<Supplier<String>> getters = Arrays.asList(tab::getIndexUrl, tab::getRecommend2Url, tab::getRecommend3Url);
        String[] names = {"recommand_index", "recommand_2", "recommand_3"};
        // Read once before the loop; these are the file URLs the getters should return once a page
        // is cached.
        String[] cached = {AppConfig.recommendIndexUrl, AppConfig.recommend2Url, AppConfig.recommend3Url};
        for (int i = 0; i < 3; i++) {
            // Expects the remote address with sid 1, 2 or 3 first; the files checked below then
            // appear without another call.
            assertTrue(getters.get(i).get().startsWith("http://s.bookstore.example/mobile/webview/bookIndex?sid=" + (i + 1)));
            File page = data("mobile/webview/bookIndex/" + names[i] + ".html");
            File script = data("mobile/webview/bookIndex/index.js");
            File style = data("mobile/webview/bookIndex/index.css");
            // The page plus a non-empty script and style mark the fetch, parse and resource
            // downloads as done; the wait gives up after about five seconds.
            Waits.until(() -> page.exists() && script.length() > 0 && style.length() > 0);
            String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
            // The cached page refers to the script by a local name but keeps the image at its
            // remote RES address, and the next line expects no local copy of the image.
            assertTrue(html, html.contains("src=\"index.js\"") && html.contains("src=\"" + RES + "cover.png\""));
            assertFalse(data("mobile/webview/bookIndex/img/cover.png").exists());
            assertEquals("file://" + page.getPath(), cached[i]);
            // A second call now returns the cached file URL instead of the remote one.
            assertEquals(cached[i], getters.get(i).get());
        }
    }

    @Test
    public void offlineGivesTheRemotePageAndNoParse() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what HtmlParser.getConnectionInfo reports when there is no
        // network.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertTrue(tab.getIndexUrl().startsWith("http://s.bookstore.example/mobile/webview/bookIndex?sid=1"));
        // Gives a fetch, if one were started, time to run and post before the folder check.
        Thread.sleep(300);
        shadowOf(app.getMainLooper()).idle();
        assertFalse(data("mobile/webview/bookIndex").exists());
    }

    /**
     * Builds one resource or page item: its local path under the data folder and, under the given
     * key, the remote href or the inline html.
     */
    private static JSONObject entry(String local, String key, String value) throws Exception {
        return new JSONObject().put("local", local).put(key, value);
    }

    @Test
    public void downloadResourcesRules() throws Exception {
        // This file exists before the call, so the test can show that it is left as it is.
        assertTrue(FileUtils.saveText("kept", AppConfig.dataDir + "rules/old.js", false));
        JSONArray resource = new JSONArray()
                .put(entry("rules/img/cover.png", "href", RES + "cover.png"))
                .put(entry("rules/old.js", "href", RES + "index.js"))
                .put(entry("../outside.css", "href", RES + "index.css"))
                .put(entry("rules/new.js", "href", RES + "index.js"))
                .put(entry("rules/index.css", "href", RES + "index.css"));
        JSONArray htmlData = new JSONArray()
                .put(entry("../outside.html", "html", "<p>out</p>"))
                .put(entry("rules/page.html", "html", "<p>in</p>"))
                .put(entry("rules/second.html", "html", "<p>two</p>"));
        JSONObject answer = new JSONObject().put("flag", 1)
                .put("result", new JSONObject().put("resource", resource).put("htmlData", htmlData));

        assertTrue(BookIndexTab.downloadResources(app, answer.toString()));
        // Waits for the two new files, then sleeps so any other writes would have time to appear.
        Waits.until(() -> data("rules/new.js").length() > 0 && data("rules/index.css").length() > 0);
        Thread.sleep(200);
        // Expected skips are the img/ item, the existing old.js, and both items whose local path
        // leaves the data folder; the pages inside the folder are written.
        assertFalse(data("rules/img/cover.png").exists());
        assertEquals("kept", new String(Files.readAllBytes(data("rules/old.js").toPath()), "UTF-8"));
        assertFalse(data("../outside.css").exists());
        assertFalse(data("../outside.html").exists());
        assertTrue(data("rules/page.html").exists() && data("rules/second.html").exists());

        // With flag 0 the answer is rejected and false is returned; put changes answer in place.
        assertFalse(BookIndexTab.downloadResources(app, answer.put("flag", 0).toString()));
    }
}

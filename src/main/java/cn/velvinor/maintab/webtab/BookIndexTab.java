/*
 * Supplies the URLs for the book-index web tab and refreshes its locally cached pages. Each
 * recommend getter returns a URL from AppConfig when its cached HTML file exists under
 * AppConfig.dataDir, and the remote default URL otherwise. When HtmlParser reports a connection,
 * the getter also sends the default page through the server's htmlParser endpoint; results come
 * back through the handler given to HtmlParser. downloadResources stores the parser's JSON reply,
 * keeping only entries whose paths stay inside the data directory. It uses the static
 * downloadUtil, so a BookIndexTab must have been constructed before it runs.
 */
package cn.velvinor.maintab.webtab;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import cn.velvinor.app.AppConfig;
import cn.velvinor.service.net.HtmlParser;
import cn.velvinor.service.net.ServiceParams;
import cn.velvinor.service.util.FileUtils;
import cn.velvinor.tabview.download.DownloadUtil;

import com.readingjoy.downloadmanager.api.DownloadManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookIndexTab implements WebTab {
    Context mContext;
    private String parsedUrl;
    private HtmlParser htmlParser;
    /**
     * Given to HtmlParser in the constructor, so parse results are delivered through this handler.
     */
    private Handler handler = new IndexHandler(this);

    /**
     * Static and shared by all instances: each new BookIndexTab replaces it with one bound to its
     * own DownloadManager. downloadResources depends on it; while it is still null the call throws
     * inside the try and returns false.
     */
    private static DownloadUtil downloadUtil;
    private DownloadManager mDownloadManager;


    public BookIndexTab(Context context) {
        mContext = context;
        htmlParser = new HtmlParser(mContext, handler);
        downloadInit();
    }

    private void downloadInit() {
        mDownloadManager = new DownloadManager(mContext.getContentResolver(), mContext.getPackageName());
        downloadUtil = new DownloadUtil(mDownloadManager);
    }

    /**
     * Picks the separator from whether the URL already has a query string. For example "a?x=1"
     * becomes "a?x=1&" plus the params, and "a" becomes "a?" plus the params.
     */
    public static String appendParams(Context context, String url) {
        String params = ServiceParams.getParams(context, "");
        return url.contains("?") ? url + "&" + params : url + "?" + params;
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the prefix test. The base gets a
     * trailing separator so a sibling such as "/d2/x" does not pass for base "/d". Example: with
     * base "/d/", local "../x" resolves to "/x" and is rejected. Any IOException rejects the
     * entry.
     */
    private static boolean isInDataDir(String local) {
        try {
            String base = new File(AppConfig.dataDir).getCanonicalPath();
            String target = new File(AppConfig.dataDir + local).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when flag is 1 and at least one htmlData entry was saved. Malformed JSON
     * or a missing result, resource or htmlData key ends in false, even after some resource
     * downloads have already been started.
     */
    public static boolean downloadResources(Context context, String text) {

        try {
            JSONObject json = new JSONObject(text);
            int flag = json.optInt("flag");
            if (flag == 1) {
                JSONObject result = json.getJSONObject("result");

                JSONArray resource = result.getJSONArray("resource");

                for (int i = 0; i < resource.length(); i++) {
                    String local = resource.getJSONObject(i).getString("local");
                    String href = resource.getJSONObject(i).getString("href");
                    // Entries that resolve outside dataDir are skipped rather than failing the
                    // whole reply.
                    if (!isInDataDir(local)) {
                        continue;
                    }
                    // Splits local at its last "/". For example, "mobile/a/b.css" gives path
                    // "mobile/a/" and filename "b.css". With no "/", the path is "" and the
                    // filename is all of local. savePath joins the two back, so the target is
                    // always dataDir + local.
                    String path = local.substring(0, local.lastIndexOf("/") + 1);
                    String filename = local.substring(local.lastIndexOf("/") + 1);

                    File f = new File(AppConfig.dataDir + local);
                    // images are skipped, scripts are fetched only when missing
                    if ((local.indexOf("/img/") == -1 && !local.endsWith(".js")) || (local.endsWith(".js") && !f.exists())) {
                        downloadUtil.url(href).savePath(AppConfig.dataDir + path + filename).start("downloadImg", false);
                    }

                }
                // saved becomes true if any single saveText call succeeds, so one written page is
                // enough for a true result.
                JSONArray htmlData = result.getJSONArray("htmlData");
                boolean saved = false;
                for (int i = 0; i < htmlData.length(); i++) {
                    String html = htmlData.getJSONObject(i).getString("html");
                    String local = htmlData.getJSONObject(i).getString("local");
                    if (!isInDataDir(local)) {
                        continue;
                    }
                    if (FileUtils.saveText(html, AppConfig.dataDir + local, false)) {
                        saved = true;
                    }
                }
                return saved;

            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        return false;
    }

    @Override
    public void destroy() {

    }

    /**
     * A cached page whose configured URL contains the package's data path returns the default at
     * once, which also skips the refresh request below. In every other case the parse request
     * always uses defaultUrl plus params, URL-encoded, under fileName recommand_index. Its result
     * does not change the URL returned here. Each call overwrites parsedUrl.
     */
    public String getUrl() {
        String path = AppConfig.dataDir + "mobile/webview/bookIndex/" + "recommand_index.html";
        String defaultUrl = "http://s.bookstore.example/mobile/webview/bookIndex?sid=1&v=3&ref=tab_jingxuan_rank_";
        String url = "";
        if (new File(path).exists()) {
            url = AppConfig.recommendIndexUrl;
            if (url.contains("/data/data/com.iyd.reader.book661507")) {
                return defaultUrl;
            }
        } else {
            url = defaultUrl;
        }
        if (HtmlParser.getConnectionInfo(mContext) != null) {
            parsedUrl = FileUtils.encodeUrl(appendParams(mContext, defaultUrl));
            parsedUrl = "http://s.bookstore.example/mobile/webServer/htmlParser?restypes=img&fileName=recommand_index&url=" + parsedUrl;
            htmlParser.parse(parsedUrl, 5433);
        }

        return url;
    }

    /**
     * Same result and the same refresh side effect as getUrl.
     */
    public String getIndexUrl() {
        return getUrl();
    }

    /**
     * Same flow as getUrl, with sid=2, AppConfig.recommend2Url, and the parser fileName
     * recommand_2.
     */
    public String getRecommend2Url() {
        String path = AppConfig.dataDir + "mobile/webview/bookIndex/" + "recommand_2.html";
        String defaultUrl = "http://s.bookstore.example/mobile/webview/bookIndex?sid=2&v=3&ref=tab_jingxuan_recomend_";
        String url = "";
        if (new File(path).exists()) {
            url = AppConfig.recommend2Url;
            if (url.contains("/data/data/com.iyd.reader.book661507")) {
                return defaultUrl;
            }
        } else {
            url = defaultUrl;
        }
        if (HtmlParser.getConnectionInfo(mContext) != null) {
            parsedUrl = FileUtils.encodeUrl(appendParams(mContext, defaultUrl));
            parsedUrl = "http://s.bookstore.example/mobile/webServer/htmlParser?restypes=img&fileName=recommand_2&url=" + parsedUrl;
            htmlParser.parse(parsedUrl, 5433);
        }
        return url;
    }

    /**
     * Same flow as getUrl, with sid=3, AppConfig.recommend3Url, and the parser fileName
     * recommand_3.
     */
    public String getRecommend3Url() {
        String path = AppConfig.dataDir + "mobile/webview/bookIndex/" + "recommand_3.html";
        String defaultUrl = "http://s.bookstore.example/mobile/webview/bookIndex?sid=3&v=3&ref=tab_jingxuan_new_";
        String url = "";
        if (new File(path).exists()) {
            url = AppConfig.recommend3Url;
            if (url.contains("/data/data/com.iyd.reader.book661507")) {
                return defaultUrl;
            }
        } else {
            url = defaultUrl;
        }
        if (HtmlParser.getConnectionInfo(mContext) != null) {
            parsedUrl = FileUtils.encodeUrl(appendParams(mContext, defaultUrl));
            parsedUrl = "http://s.bookstore.example/mobile/webServer/htmlParser?restypes=img&fileName=recommand_3&url=" + parsedUrl;
            htmlParser.parse(parsedUrl, 5433);
        }
        return url;
    }

    /**
     * Always the remote page: it does no cache check and sends no parse request.
     */
    public String getFreeUrl() {
        return "http://s.bookstore.example/mobile/webview/bookIndex?sid=4&v=3&ref=tab_jingxuan_free_";
    }
}

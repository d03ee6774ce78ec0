/*
 * Stand-in for the servers that the app names (the bookstore host with its htmlParser service,
 * and the file host of libmupdf.zip), for runs and tests on this machine: an HTTP server on
 * loopback that the JVM's http.proxyHost/http.proxyPort point at. It serves the files of a folder
 * by host and path (a folder's index.html for the folder), and answers
 * /mobile/webServer/htmlParser by fetching and parsing the page for real.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final Pattern RESOURCE = Pattern.compile("(src|href)=\"([^\"]+)\"");
    private static final Pattern IMAGE = Pattern.compile(".*\\.(png|jpe?g|gif|webp)$");

    private final File root;
    private final HttpServer server;

    public StandInServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Points the JVM's HTTP proxy at this server, so that every named host reaches it. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        int code = 200;
        byte[] body;
        if (uri.getPath().equals("/mobile/webServer/htmlParser")) {
            body = htmlParser(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
        } else {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            File file = new File(new File(root, host), uri.getPath());
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * Lists the page's src and href resources as {local, href}, local under the page's path and
     * images under img/; images stay remote in the html when restypes names img, the others point
     * at their local copies.
     */
    private static String htmlParser(Map<String, String> params) {
        try {
            String url = params.get("url");
            String html;
            try (InputStream in = new URL(url).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            URI page = URI.create(url);
            String pagePath = page.getPath().substring(1);
            boolean remoteImages = String.valueOf(params.get("restypes")).contains("img");
            JSONArray resources = new JSONArray();
            StringBuffer parsed = new StringBuffer();
            Matcher matcher = RESOURCE.matcher(html);
            while (matcher.find()) {
                String href = page.resolve(matcher.group(2)).toString();
                String name = href.substring(href.lastIndexOf('/') + 1);
                boolean image = IMAGE.matcher(name).matches();
                String local = (image ? "img/" : "") + name;
                resources.put(new JSONObject().put("local", pagePath + "/" + local).put("href", href));
                String target = image && remoteImages ? href : local;
                matcher.appendReplacement(parsed, Matcher.quoteReplacement(matcher.group(1) + "=\"" + target + "\""));
            }
            matcher.appendTail(parsed);
            JSONObject htmlData = new JSONObject().put("html", parsed.toString())
                    .put("local", pagePath + "/" + params.get("fileName") + ".html");
            return new JSONObject().put("flag", 1).put("result", new JSONObject()
                    .put("resource", resources).put("htmlData", new JSONArray().put(htmlData))).toString();
        } catch (IOException | JSONException | RuntimeException e) {
            return "{\"flag\":0}";
        }
    }
}

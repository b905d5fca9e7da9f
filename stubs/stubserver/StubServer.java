/*
 * Stand-in: the servers the code talks to (rewards, ads/scores/reports, share, update, pay orders, WeChat OAuth,
 * web pages). One small HTTP server on loopback (the JDK's com.sun.net.httpserver). start() points the JVM's
 * http.proxyHost/http.proxyPort at it, so plain http:// addresses in the code reach it unchanged; it routes each
 * request by its Host and path to the handler an area's stand-in registered. Each area's routes live beside it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer {
    private static StubServer sInstance;

    private final HttpServer mServer;
    private final List<Route> mRoutes = new CopyOnWriteArrayList<>();
    /** Every request seen, as "METHOD host/path?query", for tests and runs to read. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private static final class Route {
        final String host;
        final String prefix;
        final HttpHandler handler;

        Route(String host, String prefix, HttpHandler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private StubServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::dispatch);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** Starts the server once; each call points http:// traffic of this JVM at it. */
    public static synchronized StubServer start() {
        if (sInstance == null) {
            try {
                sInstance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sInstance.port()));
        System.setProperty("http.nonProxyHosts", "");
        return sInstance;
    }

    /**
     * https:// addresses do not go through the http proxy: this sets the JVM's URL handler for https to reach the
     * same server over plain http, so the code's https addresses come here unchanged.
     */
    public static void sendHttpsHere() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }
            } : null);
        } catch (Error alreadySet) {
            // an earlier run in this JVM set it: it sends https the same way
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** An address on this machine that reaches the server directly. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Routes requests whose Host is {@code host} (null: any host) and whose path starts with {@code prefix}. */
    public StubServer route(String host, String prefix, HttpHandler handler) {
        mRoutes.add(0, new Route(host, prefix, handler));
        return this;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "";
        int colon = host.indexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));
        for (Route r : mRoutes) {
            if ((r.host == null || r.host.equalsIgnoreCase(host)) && path.startsWith(r.prefix)) {
                try {
                    r.handler.handle(ex);
                } catch (RuntimeException e) {
                    send(ex, 500, "text/plain", String.valueOf(e));
                }
                return;
            }
        }
        send(ex, 404, "text/plain", "no route for " + host + path);
    }

    // ---- helpers for the areas' handlers ----

    public static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    /** A data file under stubs/data of the project (the working directory of runs and tests). */
    public static String data(String name) {
        try {
            return new String(Files.readAllBytes(new File("stubs/data", name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query parameters of a request, in order, as name/value pairs. */
    public static List<String[]> params(String query) {
        List<String[]> out = new ArrayList<>();
        if (query == null || query.isEmpty()) return out;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                out.add(new String[]{java.net.URLDecoder.decode(k, "UTF-8"), java.net.URLDecoder.decode(v, "UTF-8")});
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    public static String param(String query, String name) {
        for (String[] p : params(query)) if (p[0].equals(name)) return p[1];
        return null;
    }
}

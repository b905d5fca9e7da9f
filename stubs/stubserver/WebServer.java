/*
 * Stand-in: the game's web server (board.example: the event and feedback pages that WebViewActivity opens) and its
 * report server (reports.example over https: the support dumps and debug reports posted as multipart forms). Pages
 * are the files under stubs/data/web; each report's fields and files are kept in `reports` and answered with what
 * was received.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WebServer {
    /** Each report received: form field name to its bytes (a file field holds the file). */
    public static final List<Map<String, byte[]>> reports = new CopyOnWriteArrayList<>();
    private static boolean sInstalled;

    private WebServer() {
    }

    public static synchronized StubServer install() {
        StubServer server = StubServer.start();
        if (!sInstalled) {
            sInstalled = true;
            server.route("board.example", "/", WebServer::page);
            server.route("reports.example", "/report", WebServer::report);
            StubServer.sendHttpsHere();
        }
        return server;
    }

    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = new File("stubs/data/web", path);
        if (file.isFile()) {
            StubServer.send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
        } else {
            StubServer.send(ex, 404, "text/plain", "no page " + path);
        }
    }

    private static void report(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || at < 0) {
            StubServer.send(ex, 400, "application/json", "{\"ret\":1,\"msg\":\"multipart POST expected\"}");
            return;
        }
        String body = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> form = new LinkedHashMap<>();
        for (String part : body.split("--" + type.substring(at + 9))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        reports.add(form);
        StubServer.send(ex, 200, "application/json", "{\"ret\":0,\"fields\":" + form.size() + "}");
    }
}

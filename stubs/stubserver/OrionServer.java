/*
 * Stand-in: the ad library's servers (ad server, report server, tracking and landing pages) on
 * host orion.test, through StubServer. Ad requests (/b/?posid=&n=) get up to n of the posid's ads
 * from stubs/data/orion/ads.json; /img/<file> serves the images of that folder; reports (/rp/) and
 * tracking calls (/track/) are taken and listed in StubServer.requests; /page/<name> is a landing page.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class OrionServer {
    public static final String HOST = "orion.test";
    private static boolean sInstalled;

    public static synchronized StubServer install() {
        StubServer server = StubServer.start();
        if (!sInstalled) {
            sInstalled = true;
            server.route(HOST, "/b/", OrionServer::ads)
                    .route(HOST, "/img/", OrionServer::image)
                    .route(HOST, "/rp/", ex -> StubServer.send(ex, 200, "text/plain", "ok"))
                    .route(HOST, "/track/", ex -> StubServer.send(ex, 200, "text/plain", "ok"))
                    .route(HOST, "/page/", ex -> StubServer.send(ex, 200, "text/html",
                            "<html><body><h1>" + ex.getRequestURI().getPath().substring(6) + "</h1></body></html>"));
        }
        return server;
    }

    static void ads(HttpExchange ex) throws IOException {
        try {
            StubServer.send(ex, 200, "application/json; charset=utf-8", answer(ex.getRequestURI().getRawQuery()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String answer(String query) throws JSONException {
        String posid = StubServer.param(query, "posid");
        String n = StubServer.param(query, "n");
        JSONArray all = new JSONObject(StubServer.data("orion/ads.json")).optJSONArray(String.valueOf(posid));
        JSONObject answer = new JSONObject();
        if (all == null) {
            answer.put("code", 114);
        } else {
            JSONArray ads = new JSONArray();
            for (int i = 0; i < all.length() && i < (n == null ? 1 : Integer.parseInt(n)); i++) {
                ads.put(all.get(i));
            }
            answer.put("code", 0).put("ads", ads);
        }
        return answer.toString();
    }

    private static void image(HttpExchange ex) throws IOException {
        File file = new File("stubs/data/orion", new File(ex.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            StubServer.send(ex, 404, "text/plain", "no image " + file.getName());
            return;
        }
        String name = file.getName();
        StubServer.send(ex, 200, name.endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(file.toPath()));
    }
}

/*
 * Stand-in: the ad library's video ads on the ad server (host orion.test, through StubServer).
 * Ad requests (/b/?posid=&n=) for the posids of stubs/data/orion-video/ads.json get up to n of their
 * ads, each with the VAST document its "vast" names put in its html; other posids go on to
 * OrionServer. /video/<file> serves the video files of that folder, and /vt/ takes the VAST tracking
 * calls (listed in StubServer.requests).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class OrionVideoServer {
    private static final String DATA = "orion-video/";
    private static boolean sInstalled;

    public static synchronized StubServer install() {
        StubServer server = OrionServer.install();
        if (!sInstalled) {
            sInstalled = true;
            server.route(OrionServer.HOST, "/b/", OrionVideoServer::ads)
                    .route(OrionServer.HOST, "/video/", OrionVideoServer::video)
                    .route(OrionServer.HOST, "/vt/", ex -> StubServer.send(ex, 200, "text/plain", "ok"));
        }
        return server;
    }

    private static String name(HttpExchange ex) {
        return new File(ex.getRequestURI().getPath()).getName();
    }

    private static void ads(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String n = StubServer.param(query, "n");
        try {
            JSONArray all = new JSONObject(StubServer.data(DATA + "ads.json")).optJSONArray(
                    String.valueOf(StubServer.param(query, "posid")));
            if (all == null) {
                OrionServer.ads(ex);
                return;
            }
            JSONArray ads = new JSONArray();
            for (int i = 0; i < all.length() && i < (n == null ? 1 : Integer.parseInt(n)); i++) {
                JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
                ad.put("html", StubServer.data(DATA + ad.getString("vast")));
                ads.put(ad);
            }
            StubServer.send(ex, 200, "application/json; charset=utf-8",
                    new JSONObject().put("code", 0).put("ads", ads).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void video(HttpExchange ex) throws IOException {
        File file = new File("stubs/data/" + DATA, name(ex));
        if (!file.isFile() || !file.getName().endsWith(".mp4")) {
            StubServer.send(ex, 404, "text/plain", "no video " + file.getName());
            return;
        }
        StubServer.send(ex, 200, "video/mp4", Files.readAllBytes(file.toPath()));
    }
}

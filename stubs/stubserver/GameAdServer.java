/*
 * Stand-in: the game's ad servers. Routes on the one loopback StubServer:
 * - the GDT ad server (ad.gdt.example/ad?appid=&posid=): one ad of the position from stubs/data/gamead/ads.json,
 *   or {"ret":5004,"msg":"no ad"} for a position it has none for;
 * - the gift icon's material server (engine.tuicoco.com/index/image and /index/activity, by adslotId): the slot's
 *   icon image and its activity page;
 * - the promotion server (push.ixvotec.example/internalpush/config?lang=): the promoted games of
 *   stubs/data/gamead/push.json, their texts in the asked language, and /internalpush/icon/<id>.png.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class GameAdServer {
    private static boolean sInstalled;

    private GameAdServer() {
    }

    public static synchronized void install() {
        StubServer server = StubServer.start();
        if (sInstalled) return;
        sInstalled = true;
        server
                .route("ad.gdt.example", "/ad", GameAdServer::ad)
                .route("engine.tuicoco.com", "/index/image", GameAdServer::giftImage)
                .route("engine.tuicoco.com", "/index/activity", GameAdServer::giftActivity)
                .route("push.ixvotec.example", "/internalpush/config", GameAdServer::pushConfig)
                .route("push.ixvotec.example", "/internalpush/icon/", GameAdServer::pushIcon);
    }

    private static JSONObject ads() throws IOException {
        try {
            return new JSONObject(StubServer.data("gamead/ads.json"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static void ad(HttpExchange ex) throws IOException {
        String posId = StubServer.param(ex.getRequestURI().getRawQuery(), "posid");
        JSONObject ad = ads().optJSONObject("positions").optJSONObject(posId == null ? "" : posId);
        String answer = ad == null ? "{\"ret\":5004,\"msg\":\"no ad\"}" : "{\"ret\":0,\"ad\":" + ad + "}";
        StubServer.send(ex, 200, "application/json", answer);
    }

    private static JSONObject giftSlot(HttpExchange ex) throws IOException {
        String slot = StubServer.param(ex.getRequestURI().getRawQuery(), "adslotId");
        return ads().optJSONObject("gift_slots").optJSONObject(slot == null ? "" : slot);
    }

    private static void giftImage(HttpExchange ex) throws IOException {
        JSONObject slot = giftSlot(ex);
        if (slot == null) {
            StubServer.send(ex, 404, "text/plain", "no such slot");
            return;
        }
        StubServer.send(ex, 200, "image/png", file(slot.optString("icon")));
    }

    private static void giftActivity(HttpExchange ex) throws IOException {
        JSONObject slot = giftSlot(ex);
        if (slot == null) {
            StubServer.send(ex, 404, "text/plain", "no such slot");
            return;
        }
        StubServer.send(ex, 200, "text/html; charset=utf-8",
                "<html><body><h1>" + slot.optString("title") + "</h1></body></html>");
    }

    private static void pushConfig(HttpExchange ex) throws IOException {
        String lang = StubServer.param(ex.getRequestURI().getRawQuery(), "lang");
        try {
            JSONArray items = new JSONObject(StubServer.data("gamead/push.json")).getJSONArray("items");
            JSONArray out = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject title = item.getJSONObject("title");
                JSONObject desc = item.getJSONObject("desc");
                String id = item.getString("id");
                out.put(new JSONObject()
                        .put("id", id)
                        .put("pkg", item.getString("pkg"))
                        .put("slots", item.getJSONArray("slots"))
                        .put("title", title.optString(lang, title.getString("en")))
                        .put("desc", desc.optString(lang, desc.getString("en")))
                        .put("icon", "http://push.ixvotec.example/internalpush/icon/" + id + ".png")
                        .put("apk", "http://push.ixvotec.example/internalpush/apk/" + id + ".apk"));
            }
            StubServer.send(ex, 200, "application/json", new JSONObject().put("lang", lang).put("items", out).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static void pushIcon(HttpExchange ex) throws IOException {
        StubServer.send(ex, 200, "image/png", file("promo_icon.png"));
    }

    private static byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File("stubs/data/gamead", name).toPath());
    }
}

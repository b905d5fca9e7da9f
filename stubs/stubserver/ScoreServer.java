/*
 * Stand-in: the ad library's score server (points, cash red packets, score config, user ids) and its
 * points centre page, on host score.example, through StubServer. Every /api/ request must carry the
 * signature the SDK makes (md5 of imei, time and the code's salt), else it gets code 401. Users are
 * kept in memory: /api/user gives a device a user (device id, user id, token) with the data file's
 * new_user_coins; /api/score?ad=<name> adds the points stubs/data/score/score.json lists for the ad
 * and status, once per user, ad and status; /api/red_packet pays an option of the rewards server's
 * withdraw list (rewards.json) from the device's rewards user, one account: 410 for an expired
 * sign-in code, 402 when the user was paid today, 403 when that user's coins don't cover the option's
 * discounted cost, else 200 (RewardsServer.withdraw: the coins go, a record "in progress" comes);
 * /api/config answers the entrance icons. /activity/... is the points centre page (center.html).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ScoreServer {
    public static final String HOST = "score.example";
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";
    private static boolean sInstalled;
    private static final Map<String, User> sUsers = new ConcurrentHashMap<>();

    private static final class User {
        final String userId;
        final String token;
        int coins;
        LocalDate paidOn;
        boolean signedIn;
        final Set<String> scored = new HashSet<>();

        User(String userId, String token, int coins) {
            this.userId = userId;
            this.token = token;
            this.coins = coins;
        }
    }

    public static synchronized StubServer install() {
        StubServer server = OrionServer.install();
        RewardsServer.install();
        if (!sInstalled) {
            sInstalled = true;
            server.route(HOST, "/api/", ScoreServer::api)
                    .route(HOST, "/activity/", ex -> StubServer.send(ex, 200, "text/html; charset=utf-8",
                            StubServer.data("score/center.html")));
        }
        return server;
    }

    /** The coins of the user of a device id, for a run or test to read. */
    public static int coins(String deviceId) {
        return sUsers.get(deviceId).coins;
    }

    private static void api(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String[] kv : StubServer.params(ex.getRequestURI().getRawQuery())) p.put(kv[0], kv[1]);
        for (String[] kv : StubServer.params(StubServer.body(ex))) p.put(kv[0], kv[1]);
        JSONObject answer;
        try {
            answer = answer(ex.getRequestURI().getPath().substring(5), p, new JSONObject(StubServer.data("score/score.json")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    private static synchronized JSONObject answer(String route, Map<String, String> p, JSONObject data) throws JSONException {
        if (p.get("sign") == null || !p.get("sign").equals(md5(p.get("imei") + p.get("time") + SALT))) {
            return reply(401, "bad sign");
        }
        if (route.equals("config")) {
            return reply(200, "ok").put("data", new JSONObject().put("icon_url", data.getString("icon_url"))
                    .put("icon_url_list", data.getJSONArray("icon_url_list")));
        }
        String deviceId = p.get("device_id");
        if (route.equals("user")) {
            if (deviceId == null || !sUsers.containsKey(deviceId)) {
                deviceId = "dev" + (sUsers.size() + 1);
                sUsers.put(deviceId, new User("u" + (sUsers.size() + 1), md5(deviceId + p.get("time")),
                        data.getInt("new_user_coins")));
            }
            User user = sUsers.get(deviceId);
            return reply(200, "ok").put("data", new JSONObject().put("device_id", deviceId)
                    .put("user_id", user.userId).put("token", user.token));
        }
        User user = deviceId == null ? null : sUsers.get(deviceId);
        if (user == null) {
            return reply(401, "unknown user");
        }
        if (route.equals("score")) {
            JSONObject points = data.getJSONObject("points").optJSONObject(String.valueOf(p.get("ad")));
            String status = p.get("status");
            if (points == null || !points.has(status)) {
                return reply(404, "no points for this ad");
            }
            if (!user.scored.add(p.get("ad") + "/" + status)) {
                return reply(409, "points already earned");
            }
            user.coins += points.getInt(status);
            return reply(200, "ok").put("data", new JSONObject().put("increase", points.getString(status))
                    .put("coin", String.valueOf(user.coins))
                    .put("money", String.format("%.2f", user.coins / (double) data.getInt("coins_per_yuan"))));
        }
        if (route.equals("red_packet")) {
            String code = p.get("code");
            if (code != null && !code.isEmpty()) {
                if (contains(data.getJSONArray("expired_codes"), code)) {
                    return reply(410, "sign-in expired");
                }
                user.signedIn = true;
            }
            if (!user.signedIn) {
                return reply(401, "not signed in");
            }
            JSONArray cases = new JSONObject(StubServer.data("rewards/rewards.json")).getJSONObject("withdraw").getJSONArray("list");
            int index = Integer.parseInt(p.get("m_case")) - 1;
            if (index < 0 || index >= cases.length() || !cases.getJSONObject(index).getString("money").equals(p.get("money"))) {
                return reply(400, "no such option");
            }
            if (LocalDate.now().equals(user.paidOn)) {
                return reply(402, "One red packet a day: come back tomorrow.");
            }
            if (RewardsServer.withdraw(deviceId, index + 1).get("status").getAsInt() != 200) {
                return reply(403, "not enough coins");
            }
            user.paidOn = LocalDate.now();
            return reply(200, "The red packet is on its way.");
        }
        return reply(404, "no such call");
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) return true;
        }
        return false;
    }

    private static JSONObject reply(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

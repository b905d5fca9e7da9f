/*
 * Stand-in: the share server (share.tiles2.example: share pages, track, picture and ranking uploads) and the WeChat
 * OAuth API (api.weixin.qq.com: code -> token, refresh, user info), as routes of the StubServer. The share server
 * checks each request's signature (com.ixvotec.util.SignUtil) and keeps what it was sent in `received`; the OAuth API
 * issues tokens for the apps and the user of stubs/data/share/wechat.json and keeps them in memory.
 * install() also sends the JVM's https:// addresses here (StubServer.sendHttpsHere), so the OAuth API's https
 * addresses come here unchanged.
 */
package stubserver;

import com.ixvotec.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ShareServer {
    public static final String SHARE_HOST = "share.tiles2.example";
    public static final String WECHAT_HOST = "api.weixin.qq.com";
    private static final String SHARE_PATH = "/v1/share/";

    /** What the share server was sent: "<uuid>" or "<uuid>/<part>" to the request body. */
    public static final Map<String, String> received = new ConcurrentHashMap<>();
    /** access token -> openid, refresh token -> app id. */
    private static final Map<String, String> sAccessTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> sRefreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> sUsedCodes = new ConcurrentHashMap<>();
    private static boolean sInstalled;

    private ShareServer() {
    }

    public static synchronized StubServer install() {
        StubServer server = StubServer.start();
        if (!sInstalled) {
            sInstalled = true;
            server.route(SHARE_HOST, SHARE_PATH, ShareServer::share);
            server.route(WECHAT_HOST, "/sns/", ShareServer::wechat);
            StubServer.sendHttpsHere();
        }
        return server;
    }

    private static void share(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String query = ex.getRequestURI().getRawQuery();
        String body = StubServer.body(ex);
        String sig = StubServer.param(query, "sig");
        String rest = query == null ? "" : query.replaceAll("(^|&)sig=[^&]*$", "");
        String unsigned = "http://" + SHARE_HOST + ex.getRequestURI().getRawPath() + (rest.isEmpty() ? "" : "?" + rest);
        SignUtil.EHttpMethod m = SignUtil.EHttpMethod.valueOf(method);
        if (sig == null || !(sig.equals(SignUtil.parseUrl(m, unsigned))
                || sig.equals(SignUtil.parseUrl(m, unsigned + "&__entity=" + body)))) {
            StubServer.send(ex, 403, "application/json", "{\"code\":403,\"msg\":\"bad sig\"}");
            return;
        }
        String key = ex.getRequestURI().getPath().substring(SHARE_PATH.length());
        String uuid = key.contains("/") ? key.substring(0, key.indexOf('/')) : key;
        String part = key.substring(uuid.length());
        String files = "http://" + SHARE_HOST + "/files/" + uuid;
        try {
            JSONObject data = new JSONObject();
            if ("GET".equals(method) && part.equals("/url")) {
                data.put("share_url", "http://" + SHARE_HOST + "/s/" + uuid);
                data.put("banner_url", files + "/banner.png");
            } else if ("PUT".equals(method) && !body.isEmpty()) {
                if (!part.equals("/image")) {
                    new JSONObject(body); // tracks, share info and picture data are JSON
                }
                received.put(key, body);
                if (part.equals("/audio")) {
                    data.put("audio_url", files + "/audio.json");
                } else if (part.isEmpty()) {
                    data.put("share_url", "http://" + SHARE_HOST + "/s/" + uuid);
                } else {
                    data.put("image_url", files + part + ".png");
                }
            } else {
                StubServer.send(ex, 400, "application/json", "{\"code\":400}");
                return;
            }
            StubServer.send(ex, 200, "application/json", new JSONObject().put("code", 0).put("data", data).toString());
        } catch (JSONException e) {
            StubServer.send(ex, 400, "application/json", "{\"code\":400,\"msg\":\"bad json\"}");
        }
    }

    private static void wechat(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        try {
            JSONObject conf = new JSONObject(StubServer.data("share/wechat.json"));
            JSONObject user = conf.getJSONObject("user");
            JSONObject answer;
            String appId = StubServer.param(query, "appid");
            if (path.equals("/sns/oauth2/access_token")) {
                String code = StubServer.param(query, "code");
                if (!knownApp(conf, appId, StubServer.param(query, "secret"))) {
                    answer = error(40013, "invalid appid");
                } else if (code == null || code.isEmpty() || sUsedCodes.put(code, true) != null) {
                    answer = error(40029, "invalid code");
                } else {
                    String refresh = "RT" + UUID.randomUUID().toString().replace("-", "");
                    sRefreshTokens.put(refresh, appId);
                    answer = token(conf, user, refresh).put("unionid", user.getString("unionid"));
                }
            } else if (path.equals("/sns/oauth2/refresh_token")) {
                String refresh = StubServer.param(query, "refresh_token");
                // Refresh tokens never expire here and grant_type is not read, while WeChat
                // requires grant_type=refresh_token and lets a refresh token lapse after about 30
                // days.
                if (refresh != null && appId != null && appId.equals(sRefreshTokens.get(refresh))) {
                    answer = token(conf, user, refresh);
                } else {
                    answer = error(40030, "invalid refresh_token");
                }
            } else if (path.equals("/sns/userinfo")) {
                String openid = StubServer.param(query, "openid");
                String token = StubServer.param(query, "access_token");
                // An access token stays valid here for the life of the JVM: expires_in is reported
                // but never enforced, while WeChat's access tokens stop working after that many
                // seconds.
                if (token != null && openid != null && openid.equals(sAccessTokens.get(token))) {
                    answer = new JSONObject(user.toString());
                } else {
                    answer = error(40001, "invalid credential, access_token is invalid or not latest");
                }
            } else {
                answer = error(40066, "invalid url");
            }
            StubServer.send(ex, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            StubServer.send(ex, 500, "text/plain", e.toString());
        }
    }

    private static boolean knownApp(JSONObject conf, String appId, String secret) throws JSONException {
        JSONArray apps = conf.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("appid").equals(appId) && app.getString("secret").equals(secret)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject token(JSONObject conf, JSONObject user, String refresh) throws JSONException {
        String access = "AT" + UUID.randomUUID().toString().replace("-", "");
        sAccessTokens.put(access, user.getString("openid"));
        return new JSONObject().put("access_token", access).put("expires_in", conf.getInt("expires_in"))
                .put("refresh_token", refresh).put("openid", user.getString("openid")).put("scope", "snsapi_userinfo");
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }
}

/*
 * Stand-in: the cloud config server. GET http://cloudconfig.example/config?lang=..&version=.. answers the config
 * document of stubs/data/cloud/config.json for that language: items that carry a "lang" of another language are
 * left out. The version is the data file's; the SDK keeps the answer only when it differs from its own.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudConfigServer {
    public static final String HOST = "cloudconfig.example";
    private static boolean sInstalled;

    private CloudConfigServer() {
    }

    public static synchronized void install() {
        StubServer server = StubServer.start();
        if (sInstalled) return;
        sInstalled = true;
        server.route(HOST, "/config", ex -> {
            String lang = StubServer.param(ex.getRequestURI().getRawQuery(), "lang");
            try {
                JSONObject document = new JSONObject(StubServer.data("cloud/config.json"));
                JSONArray sections = document.getJSONArray("sections");
                for (int i = 0; i < sections.length(); i++) {
                    JSONArray items = sections.getJSONObject(i).getJSONArray("items");
                    JSONArray kept = new JSONArray();
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.optJSONObject(j);
                        if (item == null || !item.has("lang") || item.getString("lang").equals(lang)) {
                            kept.put(items.get(j));
                        }
                    }
                    sections.getJSONObject(i).put("items", kept);
                }
                StubServer.send(ex, 200, "application/json", document.toString());
            } catch (org.json.JSONException e) {
                StubServer.send(ex, 500, "text/plain", String.valueOf(e));
            }
        });
    }
}

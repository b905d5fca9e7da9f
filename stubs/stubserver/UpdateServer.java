/*
 * Stand-in: the game's update server. GET http://update.example/whitetile2/check?pkg=..&ver=.. answers the update
 * JSON of stubs/data/update/update.json, with the APK's address on the asked host and the MD5 of the APK file;
 * GET http://update.example/whitetile2/apk/<apk_name> serves that file from stubs/data/update/.
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;

public final class UpdateServer {
    public static final String HOST = "update.example";
    private static boolean sInstalled;

    private UpdateServer() {
    }

    public static synchronized void install() {
        StubServer server = StubServer.start();
        if (sInstalled) return;
        sInstalled = true;
        server.route(HOST, "/whitetile2/check", ex -> {
            try {
                JSONObject answer = new JSONObject(StubServer.data("update/update.json"));
                String name = answer.getString("apk_name");
                answer.put("apk_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/whitetile2/apk/" + name);
                answer.put("apk_md5", md5(apk(name)));
                StubServer.send(ex, 200, "application/json", answer.toString());
            } catch (Exception e) {
                StubServer.send(ex, 500, "text/plain", String.valueOf(e));
            }
        }).route(HOST, "/whitetile2/apk/", ex -> {
            File file = new File("stubs/data/update", new File(ex.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                StubServer.send(ex, 200, "application/vnd.android.package-archive", apk(file.getName()));
            } else {
                StubServer.send(ex, 404, "text/plain", "no apk " + file.getName());
            }
        });
    }

    private static byte[] apk(String name) throws IOException {
        return Files.readAllBytes(new File("stubs/data/update", name).toPath());
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

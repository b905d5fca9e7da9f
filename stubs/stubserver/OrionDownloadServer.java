/*
 * Stand-in: the ad library's APK downloads on host orion.test (/apk/<name>), through StubServer.
 * Each APK that stubs/data/orion-download/apks.json lists is made on the fly: a zip, as an APK is,
 * holding a manifest text with the app's package and a padding entry of the listed size. A Range
 * request ("bytes=N-") gets the bytes from N on (206). The body goes out in blocks of block_bytes
 * with block_ms between them, a slow link on which a download can be paused. Each request's range
 * (or "whole") is listed in ranges.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class OrionDownloadServer {
    public static final List<String> ranges = new CopyOnWriteArrayList<>();
    private static boolean sInstalled;

    public static synchronized StubServer install() {
        StubServer server = OrionServer.install();
        if (!sInstalled) {
            sInstalled = true;
            server.route(OrionServer.HOST, "/apk/", OrionDownloadServer::serve);
        }
        return server;
    }

    private static JSONObject app(String name) throws JSONException {
        return new JSONObject(StubServer.data("orion-download/apks.json")).optJSONObject(name);
    }

    /** The bytes of the named APK, null when the data file lists none. */
    public static byte[] apk(String name) throws IOException {
        try {
            JSONObject app = app(name);
            if (app == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
                manifest.setTime(0);
                zip.putNextEntry(manifest);
                zip.write(("package=" + app.getString("pkg") + "\n").getBytes(StandardCharsets.UTF_8));
                ZipEntry padding = new ZipEntry("assets/padding.bin");
                padding.setTime(0);
                zip.putNextEntry(padding);
                byte[] pad = new byte[app.getInt("size")];
                new Random(name.hashCode()).nextBytes(pad);
                zip.write(pad);
            }
            return bytes.toByteArray();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/apk/".length());
        byte[] apk = apk(name);
        if (apk == null) {
            StubServer.send(ex, 404, "text/plain", "no apk " + name);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(name + " " + (range == null ? "whole" : range));
        int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        if (from >= apk.length) {
            StubServer.send(ex, 416, "text/plain", "");
            return;
        }
        int block;
        int pause;
        try {
            JSONObject app = app(name);
            block = app.getInt("block_bytes");
            pause = app.getInt("block_ms");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from; i < apk.length; i += block) {
                out.write(apk, i, Math.min(block, apk.length - i));
                out.flush();
                Thread.sleep(pause);
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading (a paused download)
        }
        ex.close();
    }
}

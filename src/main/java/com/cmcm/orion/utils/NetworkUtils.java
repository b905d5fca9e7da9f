/*
 * Runs one blocking HTTP request with 15-second connect and read timeouts. get sends no body and
 * post writes the body as a UTF-8 form. The response code, a header map and the body stream go to
 * the callback, and readStream turns such a stream into text.
 */
package com.cmcm.orion.utils;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.AdRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP on the caller's thread. The callback gets the status, the headers and the open body stream,
 * which is closed once it returns; a connection failure goes to onError.
 */
public class NetworkUtils {
    public static final int ERROR_NETWORK = 105;

    public static void get(String url, AdRequestCallback callback) {
        request(url, null, callback);
    }

    public static void post(String url, String body, AdRequestCallback callback) {
        request(url, body, callback);
    }

    private static void request(String url, String body, AdRequestCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // A non-null body is what switches the request to POST, so an empty string is still
            // posted.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // The status line comes back under a null key and is skipped, and a header listed
                // with several values keeps only the first one in its list.
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            // For codes of 400 and up the body comes from the error stream, which can be null, so
            // the callback must handle a null stream.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            try {
                if (callback != null) {
                    callback.onResponse(code, headers, in, conn.getContentType(), conn.getContentLength());
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            // An IOException from connecting, sending the body or reading the status is reported
            // as ERROR_NETWORK with the exception's text.
            if (callback != null) {
                callback.onError(ERROR_NETWORK, new AdError(ERROR_NETWORK, String.valueOf(e)));
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The body as text, in the charset the content type names (UTF-8 when none). */
    public static String readStream(InputStream in, String contentType) {
        if (in == null) {
            return null;
        }
        String charset = "UTF-8";
        // The charset is everything after "charset=", so "text/html; charset=GBK" gives "GBK".
        if (contentType != null && contentType.contains("charset=")) {
            charset = contentType.substring(contentType.indexOf("charset=") + 8).trim();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so that case returns null just like a failed read.
            return out.toString(charset);
        } catch (IOException e) {
            return null;
        }
    }
}

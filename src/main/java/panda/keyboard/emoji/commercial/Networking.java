/*
 * Runs each GET on a cached thread pool, then posts the outcome to a main-thread Handler, so
 * callbacks never run on the worker. Success means HTTP 200 with the body read as UTF-8. Any other
 * status goes to onLoadError with that status, and an IOException, including connect and read
 * timeouts, gives -1.
 */
package panda.keyboard.emoji.commercial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the rewards server: a GET of host + path with the parameters in the query,
 * answered on the main thread.
 */
public class Networking {
    /**
     * A cached pool reuses idle threads and creates new ones without limit, so many requests at
     * once each get a thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void makeRequest(final String host, final String path, final Map<String, String> params, final LoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String body = null;
                try {
                    // host and path are joined as plain strings, so path may be empty when host is
                    // already the full address; the query starts with ? only when there are
                    // params.
                    HttpURLConnection conn = (HttpURLConnection) new URL(host + path + query(params)).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // getResponseCode sends the request and waits for the status, within the
                    // 15-second timeouts.
                    code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(conn.getInputStream());
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    code = -1;
                }
                final int resultCode = code;
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback makes the request fire-and-forget; the response is still
                        // fetched.
                        if (callback == null) {
                            return;
                        }
                        // A 200 reply with an empty body still counts as success, with "".
                        if (result != null) {
                            callback.onLoadSuccess(result);
                        } else {
                            callback.onLoadError(resultCode);
                        }
                    }
                });
            }
        });
    }

    public boolean isNetworkAvailable() {
        // Needs RewardSdk.init to have run, since the context comes from the env.
        Context context = RewardSdk.getRewardSDKEnv().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String query(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Keys and values are form-encoded in the map's iteration order, e.g. {q: "a b"}
                // gives "?q=a+b"; a null value becomes an empty one.
                sb.append(sb.length() == 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

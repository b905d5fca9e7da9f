/*
 * download starts a named thread and returns a DownloadHandler built on it. That thread posts
 * every callback to the main thread through one Handler: onStart, then throttled onLoading, then
 * onSuccess or onFailure. The file is appended to only after a Range request that the server
 * answers with 206. Once the thread is interrupted, reading stops and no final callback is posted.
 */
package com.ixvotec.game.update;

import android.os.Handler;
import android.os.Looper;

import com.ixvotec.game.update.http.DownloadCallback;
import com.ixvotec.game.update.http.DownloadHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a thread of its own. With resume, a partial file is continued with
 * a Range request; a server that answers 200 instead gets the file written anew.
 */
public class FileDownloader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadHandler download(final String url, final String path, final boolean resume,
                                    final DownloadCallback<File> callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                load(url, new File(path), resume, callback);
            }
        }, "FileDownloader");
        DownloadHandler handler = new DownloadHandler(thread);
        thread.start();
        return handler;
    }

    private void load(String url, final File file, boolean resume, final DownloadCallback<File> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            // Resumes from the file's size only when asked and when the file exists; for example,
            // 3000 bytes on disk send "Range: bytes=3000-".
            long current = resume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (current > 0) {
                conn.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = conn.getResponseCode();
            // Any other status, such as 416 for a range past the end, goes to onFailure with that
            // code and the server's message.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(callback, new IOException("HTTP " + code), code, conn.getResponseMessage());
                return;
            }
            // A 200 means the server ignored the range and sends the whole body, so the count
            // restarts and the file is overwritten.
            if (code == HttpURLConnection.HTTP_OK) {
                current = 0;
            }
            int length = conn.getContentLength();
            // The total is the resumed offset plus the body length, for example 3000 + 7000 =
            // 10000; an unknown length gives -1, which turns progress reports off.
            final long total = length < 0 ? -1 : current + length;
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long lastReport = 0;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(file, current > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked after each read, so an interrupt takes effect when the next chunk
                    // arrives; the partial file stays on disk for a later resume.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    // Since lastReport starts at 0, the first chunk is reported at once; after
                    // that, reports come at most once per interval, plus always at the last byte,
                    // so the final report shows the full total.
                    if (callback.isProgress() && total > 0
                            && (current == total || now - lastReport >= callback.getProgressIntervalMs())) {
                        lastReport = now;
                        // Copied into a final local because the posted task runs later, when
                        // current may have moved on.
                        final long loaded = current;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoading(total, loaded);
                            }
                        });
                    }
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(file);
                }
            });
        } catch (IOException e) {
            // I/O failures pass error number 0, which keeps them apart from HTTP status codes.
            fail(callback, e, 0, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(final DownloadCallback<File> callback, final Throwable t, final int errorNo, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(t, errorNo, msg);
            }
        });
    }
}

/*
 * Stand-in: the common part of the GDT ad SDK (com.qq.e.*), which no registry serves. Its ad classes use it to ask
 * the ad server for one ad of an app's position (here the ad server's stand-in, stubserver.GameAdServer, reached
 * over plain http) and to show a loaded ad: a full-screen dialog with the ad's title and a close button.
 * Load results arrive on the main thread, as the SDK's listeners do.
 */
package com.qq.e.comm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class AdLoader {
    public static final String AD_URL = "http://ad.gdt.example/ad";
    /** Error code for a failed request (no answer from the ad server). */
    public static final int ERROR_NETWORK = 3003;

    public interface Callback {
        void onLoaded(JSONObject ad);

        void onNoAd(int code, String msg);
    }

    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private AdLoader() {
    }

    public static void load(final String appId, final String posId, final Callback callback) {
        new Thread(() -> {
            JSONObject ad = null;
            int code;
            String msg;
            try {
                URL url = new URL(AD_URL + "?appid=" + URLEncoder.encode(appId, "UTF-8")
                        + "&posid=" + URLEncoder.encode(posId, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
                JSONObject answer = new JSONObject(out.toString("UTF-8"));
                code = answer.optInt("ret");
                msg = answer.optString("msg");
                ad = answer.optJSONObject("ad");
            } catch (Exception e) {
                code = ERROR_NETWORK;
                msg = String.valueOf(e);
            }
            final JSONObject loaded = ad;
            final int errorCode = code;
            final String errorMsg = msg;
            sMain.post(() -> {
                if (loaded != null) {
                    callback.onLoaded(loaded);
                } else {
                    callback.onNoAd(errorCode, errorMsg);
                }
            });
        }).start();
    }

    /** Shows the ad full screen; its close button (android.R.id.closeButton) dismisses it and runs onClose. */
    public static Dialog show(Activity activity, JSONObject ad, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x20, 0x30, 0x60));
        TextView title = new TextView(activity);
        title.setText(ad.optString("title"));
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        layout.addView(title);
        Button close = new Button(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }
}

package com.cmcm.orion.picks.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cmcm.orion.picks.api.ScoreUserData;

import org.json.JSONException;
import org.json.JSONObject;

/** The points centre's web view: its page's script reaches the SDK as window.orion (Bridge). */
public class WebViewEx extends WebView {
    public static final String BRIDGE_NAME = "orion";

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initBridge() {
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /** What the points centre page asks of the SDK: who the user is, for its score requests. */
    public static class Bridge {
        /** {"device_id", "user_id", "token", "user_name"} as ScoreUserData holds them. */
        @JavascriptInterface
        public String getUserInfo() {
            ScoreUserData user = ScoreUserData.getInstance();
            try {
                return new JSONObject().put("device_id", user.getDeviceId()).put("user_id", user.getUserId())
                        .put("token", user.getToken()).put("user_name", user.getUserName()).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

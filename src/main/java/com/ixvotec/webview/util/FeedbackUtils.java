/*
 * Builds one JSON object of model, brand, API level, app version, language, country and Android
 * id, and returns it as a string.
 */
package com.ixvotec.webview.util;

import android.os.Build;

import com.ixvotec.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device details a feedback page sends along with the player's message.
 */
public class FeedbackUtils {

    public static String getFeedbackDeviceinfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            // Prefixed text, e.g. API level 30 becomes "android_30".
            info.put("sysversion", "android_" + Build.VERSION.SDK_INT);
            info.put("version", NativeUtil.getVersionCode());
            info.put("syslang", NativeUtil.getLanguageCode());
            info.put("country", Locale.getDefault().getCountry());
            info.put("uuid", NativeUtil.getAndroidId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}

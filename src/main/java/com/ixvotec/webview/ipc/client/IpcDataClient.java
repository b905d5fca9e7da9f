package com.ixvotec.webview.ipc.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values the game hands to its web pages (diamonds, device info, the player, song lock
 * states). The game writes them before a page opens; the page reads them through the web view.
 */
public class IpcDataClient {

    public static final String KEY_USER_INFO = "user_info";

    public static final String KEY_SONG_LOCK_CALLBACK = "song_lock_callback";

    private static IpcDataClient sInstance;

    private final SharedPreferences prefs;

    private IpcDataClient(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("webview_ipc_data", Context.MODE_PRIVATE);
    }

    public static synchronized IpcDataClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IpcDataClient(context);
        }
        return sInstance;
    }

    public void setIntValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getIntValue(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void setStringValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setUseInfo(String userInfo) {
        setStringValue(KEY_USER_INFO, userInfo);
    }

    public void setSongLockCallback(String json) {
        setStringValue(KEY_SONG_LOCK_CALLBACK, json);
    }
}

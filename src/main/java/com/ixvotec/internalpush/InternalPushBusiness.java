/*
 * Fetches the promotion config on a worker thread and checks that it parses with an "items" array.
 * It then stores the raw text in the "internal_push" preferences. getItems re-reads that stored
 * copy on every call and filters it by slot, by cloud switch and by installed state;
 * InternalPushFacade builds every slot query on it. Clicked flags live in the same preferences
 * under "clicked_" plus the game's id. Until one pull succeeds, every slot is empty.
 */
package com.ixvotec.internalpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvotec.cloud.CloudConfig;
import com.ixvotec.tile2.GameApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The cross-promotion's data: the games the promotion server promotes, pulled for the game's language and kept,
 * each with the places (slots) it is shown in. The cloud config opens or closes each slot
 * (section_internal_push, key = the slot's name, open by default).
 */
public class InternalPushBusiness {
    private static final String TAG = "InternalPushBusiness";
    public static final String CONFIG_URL = "http://push.ixvotec.example/internalpush/config";
    private static final String PREFS_NAME = "internal_push";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_CLICKED = "clicked_";

    /** Pulls the promoted games, with their texts in the language, and keeps them. */
    public static void pullCloudConfigData(final String lang) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The language is URL-encoded so spaces or reserved characters cannot break
                    // the query string.
                    URL url = new URL(CONFIG_URL + "?lang=" + URLEncoder.encode(lang, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any response other than 200 leaves the stored config as it was.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    }
                    // The body is decoded only after all bytes are read, so a multi-byte UTF-8
                    // character split across two reads still decodes correctly.
                    String config = out.toString("UTF-8");
                    // This parse is only a check. A body that is not a JSON object with an items
                    // array throws here, and the catch keeps the old stored config rather than
                    // overwriting it.
                    new JSONObject(config).getJSONArray("items");
                    // commit writes synchronously, which does not block the UI on this worker
                    // thread. The whole response is stored as one string.
                    prefs(GameApp.mContext).edit().putString(KEY_CONFIG, config).commit();
                } catch (Exception e) {
                    Log.w(TAG, "pull failed", e);
                }
            }
        }).start();
    }

    /** The kept games of a slot whose app is not installed, when the cloud opens the slot. */
    static List<JSONObject> getItems(Context context, String slot) {
        List<JSONObject> items = new ArrayList<>();
        // A slot closed by the cloud config returns an empty list before any parsing.
        if (!CloudConfig.getInstance().getBooleanValue(2, "section_internal_push", slot, true)) {
            return items;
        }
        try {
            // The default value is an empty items array, so before any successful pull every slot
            // gets no items.
            JSONArray all = new JSONObject(prefs(context).getString(KEY_CONFIG, "{\"items\":[]}")).getJSONArray("items");
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                // Membership is tested on the slots array's JSON text. For
                // ["banner","open_screen"], the text contains "banner" with its quotes, so the
                // item matches banner. The quotes also stop "banner" from matching a slot named
                // "banner_big".
                if (item.getJSONArray("slots").toString().contains("\"" + slot + "\"")
                        && !InternalPushFacade.isInnerPushAppInstalled(context, item.getString("pkg"))) {
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            // A malformed item ends the loop here, but items collected before it are still
            // returned.
            Log.w(TAG, "kept config unreadable", e);
        }
        return items;
    }

    static boolean isClicked(Context context, String id) {
        // Flags default to false, so a game never clicked counts as unclicked.
        return prefs(context).getBoolean(KEY_CLICKED + id, false);
    }

    static void setClicked(Context context, String id) {
        prefs(context).edit().putBoolean(KEY_CLICKED + id, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

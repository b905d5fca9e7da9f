/*
 * Stand-in: the cloud config SDK's data (see init/CloudConfigEnv). pull() asks the config server for the
 * document of a language, {"version": "...", "sections": [{"func": 2, "section": "...", "items": [{...}]}]},
 * and keeps it with its version and language; getItems() answers from the kept document.
 */
package com.ijinshan.cloudconfig;

import android.util.Log;

import com.ijinshan.cloudconfig.prefs.CloudConfigPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CloudConfigStore {
    private static final String TAG = "CloudConfigStore";
    public static final String CONFIG_URL = "http://cloudconfig.example/config";
    private static final String KEY_VERSION = "local_version";
    private static final String KEY_DOCUMENT = "local_document";
    private static final String KEY_LANGUAGE = "local_language";

    /** The items of a section as JSON strings, or null when the kept config has none. */
    public static List<String> getItems(int func, String section) {
        String document = CloudConfigPrefs.getInstanse().getString(KEY_DOCUMENT, null);
        if (document == null) {
            return null;
        }
        try {
            JSONArray sections = new JSONObject(document).getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject s = sections.getJSONObject(i);
                if (s.getInt("func") == func && s.getString("section").equals(section)) {
                    JSONArray items = s.getJSONArray("items");
                    List<String> out = new ArrayList<>();
                    for (int j = 0; j < items.length(); j++) {
                        out.add(items.get(j).toString());
                    }
                    return out;
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "kept config unreadable", e);
        }
        return null;
    }

    /** Fetches the config of a language; keeps it when it is newer than the kept one of that language or when forced. */
    public static boolean pull(String language, boolean force) {
        CloudConfigPrefs prefs = CloudConfigPrefs.getInstanse();
        String version = language.equals(prefs.getString(KEY_LANGUAGE, null))
                ? prefs.getString(KEY_VERSION, "none") : "none";
        try {
            URL url = new URL(CONFIG_URL + "?lang=" + URLEncoder.encode(language, "UTF-8")
                    + "&version=" + URLEncoder.encode(force ? "none" : version, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return false;
            }
            JSONObject document = new JSONObject(read(conn.getInputStream()));
            if (!force && document.getString("version").equals(version)) {
                return false;
            }
            prefs.putString(KEY_DOCUMENT, document.toString());
            prefs.putString(KEY_VERSION, document.getString("version"));
            prefs.putString(KEY_LANGUAGE, language);
            return true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "pull failed", e);
            return false;
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}

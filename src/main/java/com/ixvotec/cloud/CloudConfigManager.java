/*
 * Answers config queries from the items that the cloud config SDK's store keeps per function and
 * section, and asks that store to pull on a background thread. getDatas turns an absent or empty
 * list into null, and getData takes the first item. The typed getters parse that first item as a
 * JSON object and read one key. They fall back to the default when the section is empty, the item
 * is not a JSON object, or the key cannot be read. getInstance hands the SDK the application
 * context on every call, before it creates or returns the single instance.
 */
package com.ixvotec.cloud;

import android.content.Context;
import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.thread.BackgroundThread;
import com.ijinshan.cloudconfig.CloudConfigStore;
import com.ijinshan.cloudconfig.init.CloudConfigEnv;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The cloud config itself, over the data the cloud config SDK pulls and keeps. It lives in the process that
 * serves CloudConfigClient's requests.
 */
public class CloudConfigManager implements CloudConfig {
    private static final String TAG = "CloudConfigManager";
    private static CloudConfigManager sInstance;

    /**
     * Synchronized so that two threads cannot create two instances; the context is set again even
     * when the instance already exists.
     */
    public static synchronized CloudConfigManager getInstance() {
        CloudConfigEnv.setApplicationContext(GameApp.mContext);
        if (sInstance == null) {
            sInstance = new CloudConfigManager();
        }
        return sInstance;
    }

    @Override
    public String getData(int function, String section) {
        List<String> datas = getDatas(function, section);
        // Index 0 always exists here, because getDatas returns null rather than an empty list.
        return datas == null ? null : datas.get(0);
    }

    @Override
    public List<String> getDatas(int function, String section) {
        List<String> items = CloudConfigStore.getItems(function, section);
        return items == null || items.isEmpty() ? null : items;
    }

    /** The section's first item as JSON, or null. */
    private JSONObject item(int function, String section) {
        String data = getData(function, section);
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            Log.w(TAG, "section " + section + " is no JSON object");
            return null;
        }
    }

    @Override
    public String getStringValue(int function, String section, String key, String defValue) {
        JSONObject item = item(function, section);
        // A key holding a non-string value comes back in its string form; for example 5 gives "5".
        return item != null && item.has(key) ? item.optString(key, defValue) : defValue;
    }

    @Override
    public int getIntValue(int function, String section, String key, int defValue) {
        JSONObject item = item(function, section);
        // optInt converts numbers and numeric strings, so 12.7 and "12" both give 12; a value it
        // cannot convert gives defValue, as do the other typed getters.
        return item != null ? item.optInt(key, defValue) : defValue;
    }

    @Override
    public long getLongValue(int function, String section, String key, long defValue) {
        JSONObject item = item(function, section);
        return item != null ? item.optLong(key, defValue) : defValue;
    }

    @Override
    public boolean getBooleanValue(int function, String section, String key, boolean defValue) {
        JSONObject item = item(function, section);
        return item != null ? item.optBoolean(key, defValue) : defValue;
    }

    @Override
    public double getDoubleValue(int function, String section, String key, double defValue) {
        JSONObject item = item(function, section);
        return item != null ? item.optDouble(key, defValue) : defValue;
    }

    /** Pulls the config for the current language when the server has a newer version. */
    @Override
    public void refreshData(Context context, boolean fromUi) {
        pull(false);
    }

    /** Pulls the config whatever version is kept. */
    @Override
    public void forceRefreshData(Context context) {
        pull(true);
    }

    private void pull(final boolean force) {
        // The language is read on the calling thread when the refresh is asked for, for example
        // "en", and the later pull uses it even if the locale changes meanwhile.
        final String language = Locale.getDefault().getLanguage();
        // Posted off the caller's thread, so refreshData and forceRefreshData return before the
        // pull finishes.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                CloudConfigStore.pull(language, force);
            }
        });
    }
}

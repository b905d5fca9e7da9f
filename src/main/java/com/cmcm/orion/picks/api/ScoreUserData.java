/*
 * Keeps the score user's session and entrance settings in one SharedPrefs file, behind a lazily
 * created singleton. Each value sits under its own key. The setters for the device id, user id,
 * name and token turn null into "", and their getters pass "" as the default. The entrance icon
 * list is saved as a JSON array string, and getEntranceIconUrl reads it back, filters it and picks
 * an entry at random.
 */
package com.cmcm.orion.picks.api;

import android.text.TextUtils;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.internal.loader.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class ScoreUserData {
    private static final String REWARD_PREFERENCE_NAME = "reward_pref_cn";
    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_NAME = "key_user_name";
    public static final String KEY_TOKEN = "key_token";
    public static final String KEY_IS_USER_AUTH = "key_is_user_auth";
    public static final String KEY_AD_ICON_URL = "key_ad_icon_url";
    public static final String KEY_AD_ICON_URL_ARRAY = "key_ad_icon_url_array";
    public static final String KEY_DYNAMIC_AD_ICON_PATH = "key_dynamic_ad_icon_path";
    public static final String KEY_CAN_ENTRANCE_CENTER = "key_can_entrance_center";

    private static ScoreUserData sDataModel;

    /**
     * Creation is guarded by the class lock, so concurrent first calls build a single instance;
     * the constructor opens the preference file with AdEnvironment.getContext().
     */
    public static ScoreUserData getInstance() {
        synchronized (ScoreUserData.class) {
            if (sDataModel == null) {
                sDataModel = new ScoreUserData();
            }
        }
        return sDataModel;
    }

    private SharedPrefs mPreference;

    private ScoreUserData() {
        mPreference = new SharedPrefs(AdEnvironment.getContext(), REWARD_PREFERENCE_NAME);
    }

    public String getDeviceId() {
        return mPreference.getString(KEY_DEVICE_ID, "");
    }

    public void setDeviceId(String deviceId) {
        if (deviceId == null) {
            deviceId = "";
        }
        mPreference.putString(KEY_DEVICE_ID, deviceId);
    }

    public String getUserId() {
        return mPreference.getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        if (userId == null) {
            userId = "";
        }
        mPreference.putString(KEY_USER_ID, userId);
    }

    public String getToken() {
        return mPreference.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        if (token == null) {
            token = "";
        }
        mPreference.putString(KEY_TOKEN, token);
    }

    /**
     * True only when all three are non-null and non-empty; a whitespace-only string still counts
     * as present.
     */
    public static boolean isValidUser(String device_id, String user_id, String user_token) {
        return !TextUtils.isEmpty(device_id) && !TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(user_token);
    }

    public String getUserName() {
        return mPreference.getString(KEY_USER_NAME, "");
    }

    public void setUserName(String userName) {
        if (userName == null) {
            userName = "";
        }
        mPreference.putString(KEY_USER_NAME, userName);
    }

    public void setIsWxUserAuth(boolean isUserAuth) {
        mPreference.putBoolean(KEY_IS_USER_AUTH, isUserAuth);
    }

    /**
     * Defaults to false when never set.
     */
    public boolean getIsWxUserAuth() {
         return mPreference.getBoolean(KEY_IS_USER_AUTH,false);
    }

    /**
     * Unlike the id, name and token setters, the value is stored as given, without turning null
     * into "".
     */
    public void setAdIconUrl(String iconUrl) {
        mPreference.putString(KEY_AD_ICON_URL, iconUrl);
    }

    /**
     * A null or empty list stores "", which getEntranceIconUrlList reads as no list. Otherwise the
     * URLs are saved as a JSON array string such as ["a.png","b.png"].
     */
    public void setAdIconUrlList(List<String> urlList) {
        if (null == urlList || urlList.isEmpty()) {
            mPreference.putString(KEY_AD_ICON_URL_ARRAY, "");
            return;
        }
        JSONArray array = new JSONArray();
        for (String url : urlList) {
            array.put(url);
        }
        String arrayStr = array.toString();
        mPreference.putString(KEY_AD_ICON_URL_ARRAY, arrayStr);
    }

    public String getAdIconUrl() {
        return mPreference.getString(KEY_AD_ICON_URL, "");
    }

    /**
     * Returns one non-blank URL chosen at random, or null when nothing is stored, every entry is
     * blank or the stored text does not parse. With three entries, nextInt(3) picks index 0, 1 or
     * 2.
     */
    public String getEntranceIconUrl() {
        List<String> list = getEntranceIconUrlList(true);
        if (null != list && !list.isEmpty()) {
            Random random = new Random();
            int index = random.nextInt(list.size());
            return list.get(index);
        }
        return null;
    }

    /**
     * With skipEmptyUrl true, null and whitespace-only entries are dropped, so ["a"," ","b"]
     * yields [a, b]. A missing value returns null, and a parse failure is printed and also returns
     * null.
     */
    private List<String> getEntranceIconUrlList(boolean skipEmptyUrl) {
        String iconStr = mPreference.getString(KEY_AD_ICON_URL_ARRAY, "");
        if (TextUtils.isEmpty(iconStr)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(iconStr);
            List<String> urlList = new ArrayList<>();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                String element = array.getString(i);
                if (skipEmptyUrl) {
                    if (null != element && element.trim().length() > 0) {
                        urlList.add(element);
                    }

                } else {
                    urlList.add(element);
                }
            }
            return urlList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setDynamicAdIconPath(String localAdIconPath) {
        mPreference.putString(KEY_DYNAMIC_AD_ICON_PATH, localAdIconPath);
    }

    public String getDynamicAdIconPath() {
        return mPreference.getString(KEY_DYNAMIC_AD_ICON_PATH, "");
    }

    public void setEntranceFlag(int flag) {
        mPreference.putInt(KEY_CAN_ENTRANCE_CENTER, flag);
    }

    /**
     * Defaults to 0 when never set.
     */
    public int getEntranceFlag() {
        return mPreference.getInt(KEY_CAN_ENTRANCE_CENTER, 0);
    }
}

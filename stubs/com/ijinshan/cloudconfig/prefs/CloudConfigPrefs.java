/*
 * Stand-in: the cloud config SDK's own settings (see CloudConfigEnv): the version of the kept config
 * ("local_version"), its language ("local_language") and the config document itself, in one SharedPreferences file.
 */
package com.ijinshan.cloudconfig.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ijinshan.cloudconfig.init.CloudConfigEnv;

public class CloudConfigPrefs {
    private static final CloudConfigPrefs sInstance = new CloudConfigPrefs();

    public static CloudConfigPrefs getInstanse() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CloudConfigEnv.getApplicationContext().getSharedPreferences("cloudconfig_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}

/*
 * Sets up the process's shared state once at start: a static instance and application context, the
 * native platform bridge, the main page scene listener and the language manager seeded with the
 * saved choices. It also posts runnables to the main thread and reads the device model and CPU
 * name.
 */
package com.ixvotec.tile2;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.game.LanguageManager;
import com.ixvotec.game.MainPageSceneListener;
import com.ixvotec.util.NativeInterfaceImpl;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PrefsUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class GameApp extends Application {
    /**
     * Set in onCreate and null before it; it holds the application context, not an Activity.
     */
    public static Context mContext;
    public static boolean isQuickLoad;
    private static GameApp sInstance;
    /**
     * Bound to the main looper, so post and postDelayed run their work on the UI thread whichever
     * thread calls them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static GameApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mContext = getApplicationContext();
        // Application.onCreate runs before any Activity, so code such as
        // ChannelUtil.isXiaoMiChannel finds this bridge already set.
        NativeUtil.setPlatformBridge(new NativeInterfaceImpl());
        GameSceneHolder.getInstance().addGameSceneListener(new MainPageSceneListener());
        // An empty string is passed when the player has not chosen a language or country.
        LanguageManager.getInstance().init(this, PrefsUtil.getString("key_language_selected", ""),
                PrefsUtil.getString("key_country_selected", ""));
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE. */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    // Takes the text after the first colon, trimmed: "Hardware : XYZ" gives "XYZ".
                    // With no colon, indexOf gives -1, so the whole trimmed line is returned.
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no line starts with "Hardware" or when reading the file fails.
        return Build.HARDWARE;
    }
}

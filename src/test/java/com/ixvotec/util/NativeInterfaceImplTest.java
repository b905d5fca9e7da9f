/*
 * Calls each bridge method the way the native game does, on a fully set-up AppActivity, and checks
 * the Android state or recorded native call that results. startGame resets NativeGame's recorded
 * calls and clears the current scene. It also fixes the default locale to US and builds the
 * activity before it takes the bridge and the app context, so each test starts from the same
 * language and scene. Work the bridge hands to other threads is waited for explicitly: the
 * background thread's looper for cloud loads, the main looper for UI and alarms, and idleGLThread
 * for calls queued on the engine's GL thread.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.ipc.SyncIpcProvider;
import com.ixvotec.kinfoc.report.KInfocReportManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.thread.BackgroundThread;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nativegame.NativeGame;
import stubserver.CloudConfigServer;

/** Each job of the bridge, called as the native game calls it on the started game. */
@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceImplTest {
    private PlatformBridge bridge;
    private Context context;

    @Before
    public void startGame() {
        NativeGame.reset();
        GameSceneHolder.getInstance().onUiChanged(null); // a new process's game is in no scene yet
        // The fixed US locale makes getLanguageCode and getCountryCode return en and US, and makes
        // getStringByTid return the English strings, whatever the host machine's locale is.
        Locale.setDefault(Locale.US);
        Robolectric.buildActivity(AppActivity.class).setup();
        bridge = NativeUtil.getPlatformBridge();
        context = GameApp.mContext;
    }

    /** Waits until the engine's GL thread has run what was queued before. */
    private static void idleGLThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Cocos2dxHelper.runOnGLThread(done::countDown);
        // Waits at most 5 s, so a stalled GL thread fails the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void deviceAndSystemFacts() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The bridge splits operator 46001: the first three digits come back as MCC 460 and the
        // rest as MNC 01. The ready SIM state is what makes isHasSimCard true.
        shadowOf(tm).setSimOperator("46001");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(bridge.isHasSimCard());
        assertEquals(android.os.Build.BRAND, bridge.getBrand());
        assertEquals("460", bridge.getMcc());
        assertEquals("01", bridge.getMnc());
        assertEquals("en", bridge.getLanguageCode());
        assertEquals("US", bridge.getCountryCode());
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, bridge.getScreenWidth());
        assertEquals("1", bridge.getVersionCode());
        assertEquals("1.0", bridge.getVersionName());
        assertEquals(32, bridge.getUUID().length());
        assertEquals(context.getFilesDir().getAbsolutePath(), bridge.getFilesDir());
        assertTrue(bridge.isUIProcess());
        assertFalse(bridge.isReportService());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network reads as network type "1" and available. With no active
        // network info, the bridge reports "0" and unavailable.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", bridge.getNetWork());
        assertTrue(bridge.isNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", bridge.getNetWork());
        assertFalse(bridge.isNetworkAvailable());

        // isInstalled asks the package manager, so it turns true only after the shadow package
        // manager has the package installed.
        assertFalse(bridge.isInstalled("com.tencent.mm"));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(wechat);
        assertTrue(bridge.isInstalled("com.tencent.mm"));

        // Sao Paulo's offset is -3 hours. The loop asks again for 50 ms so a result that changes
        // between calls is caught. Afterwards the default zone is reset, so later code sees the
        // host's zone again.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        for (long end = System.currentTimeMillis() + 50; System.currentTimeMillis() < end; ) {
            assertEquals(-3, bridge.getTimeZone());
        }
        TimeZone.setDefault(null);
    }

    @Test
    public void channelAndPhoneConfig() {
        assertEquals("10001", bridge.getChannel());
        assertEquals(1, bridge.getPhoneCfgVer(bridge.getPhoneCfg()));
        // Loading cloud data replaces the phone config the bridge returns. The load runs on the
        // background thread, so its looper is idled before the version is read.
        CloudConfigServer.install();
        bridge.loadCloudData();
        shadowOf(BackgroundThread.get().getLooper()).idle();
        // the cloud's phone config is newer than the asset's
        assertEquals(2, bridge.getPhoneCfgVer(bridge.getPhoneCfg()));
    }

    @Test
    public void cloudConfigIsPulledAndReadPerLanguage() {
        CloudConfigServer.install();
        // Before any load, the cloud version reads none and getBooleanValue falls back to the
        // default it is given, here true.
        assertEquals("none", bridge.getCloudConfigVersion());
        assertTrue(bridge.getBooleanValue(2, "section_common", "cloud_key_pay_open", true));
        bridge.loadCloudData();
        shadowOf(BackgroundThread.get().getLooper()).idle();
        // After the load, the version and the section values come from the fetched config. A key
        // missing from its section still yields the caller's default, as "def" shows.
        assertEquals("20261216", bridge.getCloudConfigVersion());
        assertFalse(bridge.showCountdownWidget());
        assertEquals(1, bridge.getIntValue(2, "section_ad_priority", "switch_taptap_sdk", 0));
        assertEquals(1, bridge.getDatas(2, "section_weekly_notice").length);
        assertEquals("def", bridge.getStringValue(2, "section_common", "no_such_key", "def"));

        // Switching to zh-CN and calling onCLanguage reloads the config on the background thread.
        // After that, showCountdownWidget reads the value for the new language and turns true.
        bridge.setLanguage("zh", "CN");
        bridge.onCLanguage();
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertTrue(bridge.showCountdownWidget());
    }

    @Test
    public void settingsAndLanguage() {
        assertTrue(bridge.isPayOpen());
        // isPayOpen follows the key_pay_open shared preference: it is true until the preference is
        // set to false.
        bridge.setSharedPreferenceBoolean("key_pay_open", false);
        assertFalse(bridge.isPayOpen());
        bridge.setUserEnableMix(1);
        bridge.setDecodeSimpleTime(40);
        assertEquals(1, bridge.getUserEnableMix());
        assertEquals(40, bridge.getDecodeSimpleTime());

        assertEquals("Play again", bridge.getStringByTid("play_again"));
        // setLanguage also changes the app context's resource configuration. getStringByTid then
        // returns the zh-TW string, and the first locale's country becomes TW.
        bridge.setLanguage("zh", "TW");
        assertEquals("再玩一次", bridge.getStringByTid("play_again"));
        assertEquals("TW", context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    @Test
    public void gameStateSongsAndLevels() throws Exception {
        // the main page: the listener tells the game of a pending public-account reward
        bridge.setSharedPreferenceBoolean("key_open_wechat_public", true);
        // Scene 0 is the home scene. Entering it with key_open_wechat_public set makes the
        // listener send notifyAttentionWechatPublicSuccess to the game on the GL thread, so the
        // test waits for that thread before checking.
        bridge.notifyUIChange(0);
        idleGLThread();
        assertEquals(GameSceneHolder.GameScene.UI_HOME, GameSceneHolder.getInstance().getCurrentScene());
        assertNotNull(NativeGame.last("notifyAttentionWechatPublicSuccess"));
        // Scene 4 turns KEY_DMC_SDK_ENABLED off and scene 5 turns it on. Each read uses the
        // opposite default, so each assert fails if the key was never written.
        bridge.notifyUIChange(4);
        assertFalse(PrefsUtil.getBoolean(SyncIpcProvider.KEY_DMC_SDK_ENABLED, true));
        bridge.notifyUIChange(5);
        assertTrue(PrefsUtil.getBoolean(SyncIpcProvider.KEY_DMC_SDK_ENABLED, false));

        // levels as the engine keeps them: id@mid@score@star@speed@unlockFlag
        Cocos2dxHelper.setStringForKey("LevelRecord", "1@101@900@3@1@4*2@102@0@0@1@0");
        // Song 101's record ends in unlockFlag 4 and counts as unlocked. Song 102's record ends in
        // 0 and does not.
        assertTrue(bridge.isSongUnlocked(101));
        assertFalse(bridge.isSongUnlocked(102));
        assertEquals(4, bridge.getSongUnlockFlag(101));

        // The JSON unlock entry reaches the game on the GL thread as pushUnlockMusicNotify(songId,
        // moneyNum, moneyType, false), here (102, 30, 1, false).
        bridge.startUnLockSongs("[{\"songId\":102,\"moneyType\":1,\"moneyNum\":30}]");
        idleGLThread();
        assertEquals("pushUnlockMusicNotify(102, 30, 1, false)", NativeGame.last("pushUnlockMusicNotify"));

        // ShareMusicTrack stores the track's notes and leaves a score level of 3 for song 101.
        // playRecord then plays each note as playSoundEffect(instrument, note), and the 1.3 s
        // sleep gives playback time to reach both notes before it is stopped.
        bridge.ShareMusicTrack("{\"play_track\":[[\"piano\",\"c4\",0],[\"piano\",\"e4\",10]]}", 101, 1);
        assertEquals(3, GameDataUtil.getScoreLevel());
        TrackPlayer.getInstance().playRecord();
        Thread.sleep(1300);
        TrackPlayer.getInstance().stopRecord();
        assertTrue(NativeGame.calls.contains("playSoundEffect(piano, c4)"));
        assertTrue(NativeGame.calls.contains("playSoundEffect(piano, e4)"));

        bridge.startLevel();
        bridge.endLevel();
        bridge.onActiveDataReported(true);
        assertTrue(MobclickAgent.events.contains("level_start game1"));
        assertTrue(MobclickAgent.events.contains("GameActive {isNewUser=true}"));
        // The two ids set here come back from the report manager joined by a comma.
        bridge.setGameUserUUID("u-1", "s-2");
        assertEquals("u-1,s-2", KInfocReportManager.getReportUser());
    }

    @Test
    public void notificationsAreScheduledShownAndCleared() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The last argument, 3600, becomes the alarm's repeat interval in milliseconds (3600 ×
        // 1000). Firing the alarm and idling the main looper posts notification 7 with the given
        // title.
        bridge.scheduleNotification(7, "Daily song", "A new song is waiting", "mid=101", "2030-01-02 20:00:00", 3600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3600 * 1000L, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Daily song", shadowOf(nm).getNotification(7).extras.getString("android.title"));

        // Clearing removes the posted notification, and cancelling the schedule removes its alarm,
        // which leaves no alarms.
        bridge.clearNotification(7);
        assertNull(shadowOf(nm).getNotification(7));
        bridge.cancelNotificationSchedule(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A clear scheduled for a time already past takes effect at once, so notification 8 is
        // gone without any alarm firing.
        bridge.showNotification(8, "Energy", "Full again", "");
        bridge.scheduleClearNotification(8, "2000-01-01 00:00:00");
        assertNull(shadowOf(nm).getNotification(8));
    }

    @Test
    public void lifecycleAndToasts() {
        ShadowProcess.clearKilledProcesses();
        // onGameExit kills the app's own process once the main looper runs. The killed list is
        // cleared before and after, so each check sees only its own kill.
        bridge.onGameExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();

        bridge.toastTip("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // The recommend-success tip is a view added to the window manager, not a toast. The test
        // therefore reads the newest added view, whose text starts with the install_success
        // string.
        bridge.showRecommendSuccessToast();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf(
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        View tips = wm.getViews().get(wm.getViews().size() - 1);
        assertTrue(((TextView) tips.findViewById(R.id.msg_toast_text)).getText().toString()
                .startsWith(context.getString(R.string.install_success)));

        // restartApp schedules an alarm whose saved intent names AppActivity, then kills the
        // process.
        bridge.restartApp();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(AppActivity.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void threadsAndDiskCache() throws Exception {
        // Both calls queue native callbacks on the GL thread, so idleGLThread must run before
        // NativeGame has recorded them.
        bridge.notifyWiredHeadStateToNative(true);
        bridge.onGetPriceCallback("{\"p1\":\"6\"}");
        idleGLThread();
        assertEquals("notifyWiredHeadState(true)", NativeGame.last("notifyWiredHeadState"));
        assertNotNull(NativeGame.last("getPriceCallback"));

        assertFalse(bridge.hadGetWechatPublicReward());
        // hadGetWechatPublicReward turns true only after the reward callback's work on the main
        // looper has run.
        bridge.wechatPublicRewardCallback();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.hadGetWechatPublicReward());
    }
}

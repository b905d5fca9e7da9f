/*
 * Implements PlatformBridge, the set of calls the game's native engine makes into Android. It
 * covers device and locale queries, cloud-config lookups, sharing, login, payment, ads, web pages,
 * notifications and update prompts. Many methods pass straight through to a helper singleton. Work
 * that touches views is moved to the UI thread with runOnUiThread, GameApp.post or
 * GameDataUtil.runOnMainThread, and results bound for native code go back through
 * GameDataUtil.runOnGLThread, Cocos2dxHelper.runOnGLThread or TaskManager tasks into NativeUtil.
 * Share calls first record their context in ChannelUtil's static fields, and payment requests run
 * doAction → startPayByType → a PayAgent, whose PayCallbackImpl reports the outcome through
 * NativeUtil.payCallback.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvotec.SdkManager;
import com.ixvotec.ad.Ad;
import com.ixvotec.ad.AdFacade;
import com.ixvotec.ad.BaseAd;
import com.ixvotec.ad.GiftIconManager;
import com.ixvotec.base.util.DebugLog;
import com.ixvotec.cache.DiskCache;
import com.ixvotec.crash.upload.DebugInfoUploader;
import com.ixvotec.download.impl.DownLoadPrepare;
import com.ixvotec.env.EnvUtils;
import com.ixvotec.env.ProcessUtils;
import com.ixvotec.env.SimUtils;
import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.game.LanguageManager;
import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.internalpush.InternalPushBusiness;
import com.ixvotec.internalpush.InternalPushFacade;
import com.ixvotec.internalpush.ui.OpenScreenActivity;
import com.ixvotec.ipc.SyncIpcProvider;
import com.ixvotec.kinfoc.report.KInfocReportManager;
import com.ixvotec.login.LoginManager;
import com.ixvotec.login.TencentLogin;
import com.ixvotec.notification.NotificationScheduler;
import com.ixvotec.pay.AbsPayAgentHolder;
import com.ixvotec.pay.IProduct;
import com.ixvotec.pay.PayAgent;
import com.ixvotec.pay.PayAgentHolder;
import com.ixvotec.pay.PayCallback;
import com.ixvotec.pay.ProductInfo;
import com.ixvotec.share.ChannelUtil;
import com.ixvotec.share.EPlatform;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.sharebase.AppConfig;
import com.ixvotec.sharebase.login.RefreshTokenCallback;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.PayDialogLauncher;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.tile2.ui.ShareActivity;
import com.ixvotec.tile2.ui.SpringShareActivity;
import com.ixvotec.tile2.ui.view.GiftConvertDialog;
import com.ixvotec.tile2.ui.view.LoginRewardTips;
import com.ixvotec.tile2.ui.view.TipsToast;
import com.ixvotec.tiles2.R;
import com.ixvotec.ui.EditTextDialog;
import com.ixvotec.util.device.DeviceUtils;
import com.ixvotec.util.device.report.PaymentReporter;
import com.ixvotec.util.thread.BackgroundThread;
import com.ixvotec.webview.broadcast.WebBroadcast;
import com.ixvotec.webview.ipc.client.IpcDataClient;
import com.ixvotec.webview.ui.WebViewActivity;
import com.ixvotec.webview.util.FeedbackUtils;
import com.ijinshan.cloudconfig.init.CloudConfigEnv;
import com.ijinshan.cloudconfig.prefs.CloudConfigPrefs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the two song-unlock lists belong to an instance. The version caches, the update-notify flag
 * and deviceAdId are static, so every bridge object in the process shares them.
 */
public class NativeInterfaceImpl implements PlatformBridge {
    /**
     * Status codes passed as the first argument of NativeUtil.adStatusCallback by the listener
     * built in showAd. onVideoStarted passes the literal 1, which equals AD_INSERT_SHOW, so native
     * code tells the two events apart by the other arguments.
     */
    public static final int AD_INSERT_CLOSE = 4;
    public static final int AD_INSERT_SHOW = 1;
    public static final int AD_VIDEO_CANCEL = 3;
    public static final int AD_VIDEO_COMPLETED = 2;

    @Override
    public String getUUID() {
        Log.d("ymym", " uuid " + DeviceUtils.getUUID(GameApp.mContext));
        return DeviceUtils.getUUID(GameApp.mContext);
    }

    /**
     * Reads the SIM operator string, whose first three characters are taken as the country code:
     * "12345" yields "123". Returns null when there is no application context or the operator
     * string has fewer than three characters.
     */
    @Override
    public String getMcc() {
        if (null == GameApp.mContext) {
            return null;
        }
        TelephonyManager manager = (TelephonyManager) GameApp.mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String MccMnc = manager.getSimOperator();
        String Mcc = null;
        if (MccMnc != null && MccMnc.length() >= 3) {
            Mcc = MccMnc.substring(0, 3);
        }
        return Mcc;
    }

    /**
     * The GL view keeps its position as a float, and the cast truncates toward zero, so 12.9
     * becomes 12 and -3.7 becomes -3.
     */
    @Override
    public int getPositionX() {
        return (int) Cocos2dxGLSurfaceView.mPositionX;
    }

    @Override
    public int getPositionY() {
        return (int) Cocos2dxGLSurfaceView.mPositionY;
    }

    /**
     * Takes characters 3 and 4 of the SIM operator string, so "12345" yields "45" and a six-digit
     * "123456" also yields "45". Returns null when there is no context or the string is shorter
     * than five characters.
     */
    @Override
    public String getMnc() {
        if (null == GameApp.mContext) {
            return null;
        }
        TelephonyManager manager = (TelephonyManager) GameApp.mContext.getSystemService(Context.TELEPHONY_SERVICE);

        String MccMnc = manager.getSimOperator();
        String Mnc = null;
        if (MccMnc != null && MccMnc.length() >= 5) {
            Mnc = MccMnc.substring(3, 5);
        }
        return Mnc;
    }

    /**
     * Casts the current context to Activity so the dialog is built on the UI thread. The cast
     * assumes AppActivity.getContext() holds a live Activity, while showGiftConvertDialog checks
     * the activity reference first.
     */
    @Override
    public void showAttentionWeChatPublicDialog() {
        ((Activity) AppActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.showPayAttentionWechatPublicDialog();
            }
        });
    }

    /**
     * Runs on the UI thread. It reports tab event 2406/3, shows a success toast for 3000 ms and
     * clears the prefs flag that asks for the follow prompt. It then writes the "true" marker that
     * hadGetWechatPublicReward reads back from DiskCache, which keeps the reward from being
     * granted twice.
     */
    @Override
    public void wechatPublicRewardCallback() {
        ((Activity) AppActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.reportTabShow(2406, 3);
                TipsToast.showMessageToast(GameApp.mContext.getString(R.string.get_wechat_reward_success), 3000, R.drawable.message_tag_success, 2);
                PrefsUtil.setBoolean("key_open_wechat_public", false);
                DiskCache.get(GameApp.mContext).put("has_get_wechat_public_reward", "true");
            }
        });
    }

    /**
     * NativeUtil callbacks are run on the GL thread, so the success notice is queued there instead
     * of being called from the caller's thread.
     */
    @Override
    public void notifyAttentionWechatPulicOnGLThread() {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.notifyAttentionWechatPublicSuccess();
            }
        });
    }

    /**
     * Does nothing when no activity reference is held. The dialog is built inside runOnUiThread
     * because the caller may be the GL thread.
     */
    @Override
    public void showGiftConvertDialog() {
        Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GiftConvertDialog.showDialog();
                }
            });
        }
    }

    /**
     * The pay switch defaults to open when the key has never been written.
     */
    @Override
    public boolean isPayOpen() {
        return PrefsUtil.getBoolean("key_pay_open", true);
    }

    @Override
    public String getYYBInfo() {
        return SdkManager.getInst().getYYBInfo();
    }

    @Override
    public String getOrderId() {
        return SdkManager.getInst().getOrderId();
    }

    @Override
    public int getPurchaseChannelType() {
        return SdkManager.getInst().getCurrentPlatform();
    }

    /**
     * Returns the default locale's language code, for example "en". The value follows the process
     * default locale, which setLanguage may change through ActivityLauncher.
     */
    @Override
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns the default locale's country code, for example "US", or an empty string when the
     * locale has no country.
     */
    @Override
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getBrand() {
        return DeviceUtils.getDeviceInfo(GameApp.mContext).strBrand;
    }

    @Override
    public String getAndroidId() {
        return ActivityLauncher.getAndroidID(GameApp.mContext);
    }

    @Override
    public String getModel() {
        return DeviceUtils.getDeviceInfo(GameApp.mContext).strModel;
    }

    /**
     * Static cache filled on first use by getVersionCode. A null or empty lookup result is not
     * treated as cached, so the lookup repeats on the next call until a real value arrives.
     */
    private static String cachedVersionCode;

    @Override
    public String getVersionCode() {
        if (TextUtils.isEmpty(cachedVersionCode)) {
            cachedVersionCode = DeviceUtils.getVersionCode(GameApp.mContext);
        }
        return cachedVersionCode;
    }

    /**
     * Same lazy-cache rule as cachedVersionCode: an empty result triggers a new lookup on every
     * call.
     */
    private static String cachedVersionName;

    @Override
    public String getVersionName() {
        if (TextUtils.isEmpty(cachedVersionName)) {
            cachedVersionName = DeviceUtils.getVersionName(GameApp.mContext);
        }

        return cachedVersionName;
    }

    /**
     * Returns the integer state from NetworkUtil as a decimal string, so native code parses "1"
     * and not 1.
     */
    @Override
    public String getNetWork() {
        int nNetworkType = NetworkUtil.getNetworkState(GameApp.mContext);
        Log.d("NetworkUtils", "getNetworkState " + nNetworkType);
        return String.valueOf(nNetworkType);
    }

    /**
     * Returns "" only when there is no application context. If Wi-Fi is switched off, it asks
     * WifiManager to enable it before reading the current connection's address, so calling this
     * can change the device's Wi-Fi setting.
     */
    @Override
    public String getWIFILocalIpAdress() {
        if (null == GameApp.mContext)
            return "";
        WifiManager wifiManager = (WifiManager) GameApp.mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Returns the API level as text, so API level 29 becomes "29".
     */
    @Override
    public String getOSVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Chooses the platform by package name. The first listed package always reports 1, and the
     * second reports the stored login platform from getLoginPlatform. Any other package reads
     * key_login_platform_for_cn, which mobileLoginCallback sets to 1002 on success and
     * mobileLoginExit resets to 0.
     */
    @Override
    public int getPlatformType() {
        String packageName = GameApp.mContext.getPackageName();
        if ("com.ixvotec.tiles2".equals(packageName)) {
            return 1;
        } else if ("com.tencent.tmgp.pianotiles2".equals(packageName)) {
            return getLoginPlatform();
        }

        return PrefsUtil.getInt("key_login_platform_for_cn", 0);
    }

    @Override
    public String getpkName() {
        return String.valueOf(GameApp.mContext.getPackageName());
    }

    /**
     * Both strings compared here are literals, so the branch is fixed at build time. With the
     * values shown, the result is the EnvUtils channel id as a decimal string, the same as
     * getChildChannel.
     */
    @Override
    public String getChannel() {
        String strChannel = "yyb".toLowerCase();
        if (strChannel.equals("cnpromot")) {
            return "120001";
        } else {
            int secondChannel = EnvUtils.getChannelId(GameApp.mContext);
            return String.valueOf(secondChannel);
        }
    }

    @Override
    public String getChildChannel() {
        int secondChannel = EnvUtils.getChannelId(GameApp.mContext);
        return String.valueOf(secondChannel);
    }

    @Override
    public void selectImage() {

    }

    @Override
    public String getCDbgPath() {
        return GameDataUtil.getCDbgImagePath();
    }

    @Override
    public boolean ShareMusicTrack(String jsonTrack, int mid, int scene) {
        // Stores the track and song id for the next share, marks the audio as updated and loads the
        // track into the player that replays it; always returns true.
        ChannelUtil.sTrackJson = jsonTrack;
        ChannelUtil.sMid = mid;
        ChannelUtil.sHaveUpdateAudio = true;
        TrackPlayer.getInstance().initTrack(jsonTrack);
        return true;
    }

    @Override
    public void collectionWallClickShareBtn(int songId, String songName, String bannerDesc, String h5Desc) {
    }

    @Override
    public void collectionWallShare() {
    }

    /**
     * The invite id is captured in a final local so the GL-thread runnable can hand it to native
     * code later.
     */
    @Override
    public void receiveFriendInviteUserIdOnGLThread(final String friendUserId) {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.receiveFriendInviteUserId(friendUserId);
            }
        });
    }

    /**
     * Starts a new share: a fresh share UUID, the image-updated flag reset and the scene recorded.
     * Content id 3 is folded into 1. Type 1 uploads game info for a composed picture, type 0
     * requests an H5 share URL, and any other id only records the type for later share calls.
     */
    @Override
    public void resultPageClickShare(final int scene, int id) {
        ChannelUtil.generateNewShareUUID();
        ChannelUtil.sHaveUpdateImg = false;
        ChannelUtil.sResultShareScene = scene;
        if (id == 3) {
            ChannelUtil.sShareContentType = 1;
        } else {
            ChannelUtil.sShareContentType = id;
        }

        if (1 == ChannelUtil.sShareContentType) {
            // Scene 1 selects mode 0, which uses the score level and the song name. Every other
            // scene selects mode 1, which uses the hall level and the localized
            // "sharepic_screenshot" text instead of a song name.
            int gameMode = 1 == scene ? 0 : 1;
            int level = gameMode == 0 ? GameDataUtil.getScoreLevel() : GameDataUtil.getHallLevel();
            String songName = gameMode == 0 ? NativeUtil.getSongName() : NativeUtil.getLanguageTextByKey("sharepic_screenshot");
            ShareUploadUtil.uploadGameInfoForComposePicture(gameMode, songName, NativeUtil.getScore(), level);
        } else if (ChannelUtil.sShareContentType == 0) {
            ShareUploadUtil.getH5ShareUrl();
        }
    }

    /**
     * Lighter variant that only starts a new share session (new UUID, image flag cleared) and
     * uploads nothing.
     */
    @Override
    public void resultPageClickShare() {
        ChannelUtil.generateNewShareUUID();
        ChannelUtil.sHaveUpdateImg = false;
    }

    /**
     * The rank percent is copied into ChannelUtil first so whichever share path runs can read it.
     * The screenshot path needs native approval and isSupportWexinShare, which itself needs both
     * SDK support and the installed package. Otherwise the plain path is used when native code
     * allows sharing, and if it does not, only a toast is shown.
     */
    @Override
    public void socialShare(String strScorePath, String strContent, String strPicturePath, int nIsNewScore) {
        ChannelUtil.sRankPercent = NativeUtil.getRankPercent();
        if (NativeUtil.isSupportScreenShotShare() && isSupportWexinShare()) {
            ShareHelper.getInstance().screenShotShare(strScorePath, strContent, strPicturePath, nIsNewScore);
        } else {
            if (NativeUtil.isSupportShare()) {
                ShareHelper.getInstance().socialShare(strScorePath, strContent, strPicturePath, nIsNewScore);
            } else {
                toastTip("亲，当前分享服务不可用~");
            }
        }
    }

    @Override
    public void preSalesShare() {
    }

    @Override
    public void energyShare(int id) {
        ShareHelper.getInstance().energyShare(id);
    }

    /**
     * Sets content type 2 before any invite starts so the share code sees it. The flavor check
     * sends that build to inviteTencentFriends. For other builds, scenes 6 and 7 invite from the
     * ranking and every other scene invites from the main page.
     */
    @Override
    public void inviteFriends(int scene) {
        ChannelUtil.sShareContentType = 2;
        if (FlavorUtil.isTencentFlavor()) {
            ShareHelper.getInstance().inviteTencentFriends(scene);
        } else {
            if (6 != scene && 7 != scene) {
                ShareHelper.getInstance().inviteFriendAtMainPage(scene);
            } else {
                ShareHelper.getInstance().inviteFriendAtRank(scene);
            }
        }
    }

    /**
     * Same as the flavor branch of inviteFriends, but used without any flavor check.
     */
    @Override
    public void inviteTencentFriends(int scene) {
        ChannelUtil.sShareContentType = 2;
        ShareHelper.getInstance().inviteTencentFriends(scene);
    }

    @Override
    public boolean isInstalled(String strPkName) {

        return ActivityLauncher.isHasPackage(strPkName);
    }

    @Override
    public boolean isGPAvailable() {
        return GooglePlayUtil.isGPAvailable(GameApp.mContext);
    }

    @Override
    public boolean isHasGooglePlayServices() {
        return false;
    }

    @Override
    public void gotoGooglePlay(String strUrl) {
        GameDataUtil.openUrl(strUrl);
    }


    /**
     * Opens the fixed listing in MCLEANERS_URL through gotoGooglePlay and reports true without
     * knowing whether a store app handled the URL.
     */
    @Override
    public boolean startGooglePlay(String strUrl) {
        final String MCLEANERS_URL = "https://play.google.com/store/apps/details?id=com.cleanmaster.mguard"
                + "&referrer=utm_source%3D204122";
        gotoGooglePlay(MCLEANERS_URL);
        return true;
    }

    /**
     * Every comparison in the condition is between two string literals, so one branch is fixed at
     * build time. In the branch that opens the page, the diamond count and the feedback device
     * JSON are pushed into IpcDataClient before the activity starts, so the web page can read
     * current values when it loads.
     */
    @Override
    public void startWebView(final String url) {
        if ("yyb".equals("chinamobile")
                || "yyb".equals("wandoujia")
                || "yyb".equals("aliplay")) {
            GameApp.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppActivity.getActivityRef(), "该功能已关闭", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            GameApp.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    IpcDataClient.getInstance(GameApp.mContext).setIntValue("diamond_count", NativeUtil.getDiamond(false));
                    IpcDataClient.getInstance(GameApp.mContext).setStringValue("feed_back_device_json", FeedbackUtils.getFeedbackDeviceinfo());
                    WebViewActivity.StartWebViewActivity(AppActivity.getActivityRef(), url, 0);
                }
            });
        }
    }

    /**
     * Opens the page as type 0 with the caller's cache choice.
     */
    @Override
    public void startWebView(final String url, boolean isOwnCached) {
        startWebView(url, 0, isOwnCached);
    }

    /**
     * Opens the page with the given type and caching on.
     */
    @Override
    public void startWebView(final String url, final int type) {
        startWebView(url, type, true);
    }

    /**
     * Runs on GameApp's handler and does nothing if no activity is held when it runs. Type 2 is
     * passed to the web activity as 3, and every other type becomes 0. As in startWebView(url),
     * the IPC values are written before the activity starts.
     */
    public void startWebView(final String url, final int type, final boolean isOwnCached) {
        GameApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppActivity.getActivityRef();
                if (activity != null) {
                    int newType = type == 2 ? 3 : 0;
                    IpcDataClient.getInstance(GameApp.mContext).setIntValue("diamond_count", NativeUtil.getDiamond(false));
                    IpcDataClient.getInstance(GameApp.mContext).setStringValue("feed_back_device_json", FeedbackUtils.getFeedbackDeviceinfo());

                    WebViewActivity.StartWebViewActivity(activity, url, newType, isOwnCached);
                }
            }
        });

    }

    /**
     * Joins two resource strings with an HTML line break and shows them as one success toast for
     * 3000 ms, posted through GameApp so it can be called off the UI thread.
     */
    @Override
    public void showRecommendSuccessToast() {
        GameApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = new StringBuilder(GameApp.mContext.getResources().getString(R.string.install_success));
                stringBuilder.append("<br/>").append(GameApp.mContext.getResources().getString(R.string.get_rewards));
                TipsToast.showMessageToast(stringBuilder.toString(), 3000, R.drawable.message_tag_success, 1);
            }
        });
    }

    /**
     * getLaunchIntentForPackage returns null for a package that is absent or has no launcher
     * activity. addFlags then throws, and the catch prints the error, so the call does nothing.
     * NEW_TASK is needed because the application context is used to start the activity.
     */
    @Override
    public void openApp(String packageName) {
        try {
            Context context = GameApp.mContext;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFacebookInstalled() {
        return ActivityLauncher.isHasPackage("com.facebook.katana");
    }

    @Override
    public boolean isMessengerInstalled() {
        return ActivityLauncher.isHasPackage("com.facebook.orca");
    }

    @Override
    public boolean isTwitterInstalled() {
        return ActivityLauncher.isHasPackage("com.twitter.android");
    }

    @Override
    public boolean isWeChatInstalled() {
        return ActivityLauncher.isHasPackage("com.tencent.mm");
    }

    /**
     * Both the share SDK and the installed package must agree. A configured SDK with the app
     * uninstalled reports false, and so does the reverse.
     */
    @Override
    public boolean isSupportWexinShare() {
        boolean supportWechat = ShareHelper.getInstance().isSupportWechat();
        boolean hasPackage = ActivityLauncher.isHasPackage("com.tencent.mm");
        return supportWechat && hasPackage;
    }

    /**
     * Same two-part test as isSupportWexinShare, with the package name taken from EPlatform.QQ.
     */
    @Override
    public boolean isSupportQQ() {
        boolean supportQQ = ShareHelper.getInstance().isSupportQQ();
        boolean hasPackage = ActivityLauncher.isHasPackage(EPlatform.QQ.getPkgName());
        return supportQQ && hasPackage;
    }

    /**
     * The package check runs only when ShareHelper supports this platform; otherwise the answer is
     * false without asking the package manager.
     */
    @Override
    public boolean isWeiboInstalled() {
        if (ShareHelper.getInstance().isSupportSina()) {
            return ActivityLauncher.isHasPackage("com.sina.weibo");
        } else {
            return false;
        }
    }

    /**
     * The share result is queued to the GL thread because NativeUtil.shareCallback runs native
     * code.
     */
    @Override
    public void shareCallbackOnGLThread(final int platformType, final int result) {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.shareCallback(platformType, result);
            }
        });
    }

    @Override
    public void gameRequestCallbackOnGLThread(int platformType, int result) {
    }

    @Override
    public void notifyTokenChangedOnGLThread(int loginType, String token) {
    }

    /**
     * Queues the email result to the GL thread for the same reason as the other *OnGLThread
     * forwarders.
     */
    @Override
    public void sendEmailCallbackOnGLThread(final int result) {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.sendEmailCallback(result);
            }
        });
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(GameApp.mContext);
    }

    @Override
    public void doRateUs() {
        ActivityLauncher.doRateUs(GameApp.mContext);
    }

    @Override
    public void openMainPage(String url) {
    }

    /**
     * The activity is started from the application context, so NEW_TASK is required.
     * ActivityLauncher.startActivity does the actual launch.
     */
    @Override
    public void openBrowser(String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivity(GameApp.mContext, intent);
    }

    /**
     * The song name, score and content type 0 are written into ChannelUtil before any check, so
     * ShareActivity finds them when it opens. With no network a localized toast is shown. With
     * network but sharing turned off by isSupportShare, a fixed toast is shown instead.
     */
    @Override
    public void launchShareActivity(int type) {
        ChannelUtil.sShareContentType = 0;
        ChannelUtil.sSongName = NativeUtil.getSongName();
        Context context = AppActivity.getContext();
        MemoryUtil.log("click share button", context);
        ChannelUtil.sScore = NativeUtil.getScore();
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (isSupportShare()) {
                ShareActivity.invokeActivity(context);
            } else {
                toastTip("亲，当前分享服务不可用~");
            }
        } else {
            toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
        }
    }

    /**
     * Stores the flag in ChannelUtil so later share code can decide whether to grant diamonds.
     */
    @Override
    public void setShareAddDiamond(boolean addDiamond) {
        Log.d("dev", "setShareAddDiamond:" + addDiamond);
        ChannelUtil.sShareAddDiamond = addDiamond;
    }

    /**
     * Reports true when the pay holder exposes an agent for this route, the same agent
     * startPayByType uses for type 7.
     */
    @Override
    public boolean isSupportWechatPay() {
        return null != PayAgentHolder.createInstance().getXMWechatPay();
    }

    /**
     * Does nothing when there is no activity or buildXiaomiActivityIntent finds no configured URL.
     * Any exception from startActivity, such as no app handling the link, is caught and dropped.
     */
    @Override
    public void openXiaoMiActivity() {
        Activity activity = AppActivity.getActivityRef();
        if (null == activity) {
            return;
        }
        try {
            Intent intent = buildXiaomiActivityIntent();
            if (null == intent) {
                return;
            }
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same intent as openXiaoMiActivity and checks that at least one activity can resolve
     * it. It returns false for a missing package manager, a missing URL or no handler.
     */
    @Override
    public boolean isXiaomiActAvailable() {
        PackageManager pm = GameApp.mContext.getPackageManager();
        if (null == pm) {
            return false;
        }
        Intent intent = buildXiaomiActivityIntent();
        if (null == intent) {
            return false;
        }
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return !(null == infos || infos.isEmpty());
    }

    /**
     * Reads the JSON text of cloud section "section_probability" and takes field
     * cloud_xiaomi_activity_url. The field is appended to the fixed deep-link prefix as a VIEW
     * intent. A missing section, invalid JSON or an empty field all lead to null, and callers
     * treat null as "not available".
     */
    private Intent buildXiaomiActivityIntent() {
        String cloudXiaomiActivityUrl = "";

        String probabilityData = com.ixvotec.cloud.CloudDataManager.getInstance().getData(2, "section_probability");
        if (!TextUtils.isEmpty(probabilityData)) {
            try {
                JSONObject jObject = new JSONObject(probabilityData);
                cloudXiaomiActivityUrl = jObject.optString("cloud_xiaomi_activity_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(cloudXiaomiActivityUrl)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("migamecenter://opendlg/" + cloudXiaomiActivityUrl));
        return intent;
    }

    /**
     * Posts the toast to the UI thread so it can be called from the GL thread. The context cast
     * assumes AppActivity.getContext() is an Activity.
     */
    @Override
    public void toastTip(final String message) {
        final Activity activity = (Activity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Like toastTip but centered, with longTime choosing LENGTH_LONG over LENGTH_SHORT.
     */
    @Override
    public void toastTipAtCenter(final String message, final boolean longTime) {
        final Activity activity = (Activity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(activity, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        });
    }

    /**
     * Passes request code 2001 to GameDataUtil.sendEmail, which identifies this send.
     */
    @Override
    public void sendEmail(final String address, final String subject, final String content) {
        GameDataUtil.sendEmail(address, subject, content, 2001);
    }

    /**
     * A positive answer goes to the mail path, and a negative one opens the feedback dialog.
     */
    @Override
    public void showFeedback(boolean positive) {
        if (positive) {
            GameDataUtil.onSendGmail();
        } else {
            GameDataUtil.showFeedBackDialog();
        }
    }

    @Override
    public AssetManager getAssetManager() {
        return GameApp.mContext.getAssets();
    }

    /**
     * Reads the marker that wechatPublicRewardCallback writes. Only the exact string "true"
     * counts, so a missing entry returns false.
     */
    @Override
    public boolean hadGetWechatPublicReward() {
        return "true".equals(DiskCache.get(GameApp.mContext).getAsString("has_get_wechat_public_reward"));
    }

    @Override
    public String getFilesDir() {
        return GameApp.mContext.getFilesDir().getAbsolutePath();

    }

    @Override
    public void onPayCallback(final int status) {
    }

    @Override
    public void onSendConsumeInfo(String orderId, String goodsId) {
    }

    @Override
    public void onSendOrderInfo(String orderId, String goodsId) {
    }

    /**
     * The price result is queued through TaskManager rather than called directly, so
     * NativeUtil.getPriceCallback runs on the task queue instead of the caller's thread.
     */
    @Override
    public void onGetPriceCallback(final String res) {
        TaskManager.addTask(new TaskManager.Task() {
            @Override
            public void execute() {
                NativeUtil.getPriceCallback(res);
            }
        });
    }

    @Override
    public void onAddOfferWallReward(final int iAmount) {
    }

    /**
     * The back-key event is handed to native code on the GL thread.
     */
    @Override
    public void onBackKeyClicked() {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.backKeyClicked();
            }
        });
    }

    @Override
    public void onSendSubscribeState(final int subState, String goodKey) {

    }

    /**
     * Two-argument form that sends an empty json and activityId to the full doAction.
     */
    @Override
    public String doAction(int action, String id) {
        return doAction(action, id, "", "");
    }

    @Override
    public void onGetSubscribeInfoCallback(String subGoodsList) {
    }

    @Override
    public void onSubscribePayCallback(final String resultCode, String orderId, String goodKey) {
    }

    /**
     * Clears the stored order id whatever isSuccess is, so the next getOrderId call no longer
     * returns the verified order.
     */
    @Override
    public void notifyPurchaseVerifyResult(int isSuccess) {
        SdkManager.getInst().cleanOrderId();
    }

    /**
     * Handles native pay requests by action code and returns "" on every path. Code 0 asks for
     * prices, code 3 buys through the preferred agent, codes 5–7 pick an agent by type and any
     * other code is ignored. Results come back later through NativeUtil.payCallback and not
     * through the return value.
     */
    @Override
    public String doAction(final int action, final String id, String json, String activityId) {
        Log.d("Pay", "NativeInterfaceImpl::doAction type = " + action + ", id = " + id);
        // The item resurrection_box4 is refused before the action is read. Native code gets
        // payCallback(0, 20) through TaskManager and a toast says the item is offline. The method
        // returns at once, while the toast and callback run later on GameApp's handler.
        if (!TextUtils.isEmpty(id) && id.equals("resurrection_box4")) {
            GameApp.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    TaskManager.addTask(new TaskManager.Task() {
                        @Override
                        public void execute() {
                            NativeUtil.payCallback(0, 20);
                        }
                    });
                    Toast.makeText(AppActivity.getActivityRef(), "该道具已下线", Toast.LENGTH_SHORT).show();
                }
            });
            return "";
        } else {
            switch (action) {
                // Action 0 requests prices. The cloud pay switch defaults to true when unset. If
                // it is on, product info is generated; if it is off, native code gets an empty
                // price string at once.
                case 0:
                    //is open
                    boolean isPayOpen = com.ixvotec.cloud.CloudDataManager.getInstance().getBooleanValue(2, "section_common", "cloud_key_pay_open", true);
                    if (isPayOpen) {
                        //generate order
                        PayAgentHolder.createInstance().generateProductInfo();
                    } else {
                        NativeUtil.onGetPriceCallback("");
                    }
                    break;
                // Action 3 buys id on the main thread after a 10 ms delay. When an SMS agent
                // exists, a third-party agent takes precedence and goes through the price check,
                // and SMS pays only when no third-party agent exists. Without an SMS agent, the
                // third-party agent pays. With neither agent, or with the cloud switch off, a
                // toast is shown and native code gets payCallback(0, 0).
                case 3:
                    GameDataUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (com.ixvotec.cloud.CloudDataManager.getInstance().getBooleanValue(2, "section_common", "cloud_key_pay_open", true)) {
                                AbsPayAgentHolder agentHolder = PayAgentHolder.createInstance();
                                if (agentHolder.getSMSPay() != null) {
                                    if (agentHolder.getThirdPartyPay() != null) {
                                        ProductInfo product = agentHolder.getThirdPartyPay().getByProductId(id);
                                        // The price info is read as unit, whitespace, amount, and
                                        // the second token is parsed. "¥ 30.00" gives 30.0, which
                                        // is under 31 and opens the confirm dialog. "¥ 45" pays
                                        // straight through the third-party agent. The string must
                                        // contain at least two whitespace-separated tokens.
                                        String priceInfo = product.getPriceInfo().trim();
                                        String[] priceAndNum = priceInfo.split("\\s+");//回调是单位+空格+金额
                                        float price = Float.parseFloat(priceAndNum[1]);
                                        if (price < 31) {
                                            PayDialogLauncher.startPayConfirmDialog(id, product.getTitle(), product.getPriceInfo(), new PayCallbackImpl(id));
                                        } else {
                                            agentHolder.getThirdPartyPay().pay(id, 1, new PayCallbackImpl(id));
                                        }
                                    } else {
                                        agentHolder.getSMSPay().pay(id, 1, new PayCallbackImpl(id));
                                    }
                                } else {
                                    PayAgent payAgent = agentHolder.getThirdPartyPay();
                                    if (payAgent != null) {
                                        payAgent.pay(id, 1, new PayCallbackImpl(id));
                                    } else {
                                        Toast.makeText(AppActivity.getContext(), "未找到支付服务", Toast.LENGTH_SHORT).show();
                                        TaskManager.addTask(new TaskManager.Task() {
                                            @Override
                                            public void execute() {
                                                NativeUtil.payCallback(0, 0);
                                            }
                                        });
                                    }
                                }
                            } else {
                                Toast.makeText(AppActivity.getContext(), "此功能暂未开通", Toast.LENGTH_SHORT).show();
                                TaskManager.addTask(new TaskManager.Task() {
                                    @Override
                                    public void execute() {
                                        NativeUtil.payCallback(0, 0);
                                    }
                                });
                            }
                        }
                    }, 10);
                    break;
                // Actions 5, 6 and 7 share one dispatcher that chooses the pay agent from the
                // action code itself.
                case 5:
                case 6:
                case 7:
                    startPayByType(action, id);
                    break;
                default:
                    break;
            }
            return "";
        }
    }

    /**
     * Runs on the main thread after 10 ms and first checks the cloud pay switch (default true).
     * Type 5 prefers SMS, type 6 uses the third-party agent and type 7 uses the getXMWechatPay
     * agent. A missing agent or a closed switch shows a toast and sends payCallback(0, 0) so
     * native code leaves its waiting state.
     */
    private void startPayByType(final int type, final String id) {
        GameDataUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (com.ixvotec.cloud.CloudDataManager.getInstance().getBooleanValue(2, "section_common", "cloud_key_pay_open", true)) {
                    if (type == 5) {
                        AbsPayAgentHolder agentHolder = PayAgentHolder.createInstance();
                        if (agentHolder.getSMSPay() != null) {
                            // These five product ids always go through the SMS agent when one
                            // exists, skipping the price check below.
                            if (id.equals("diamond_004") || id.equals("diamond_005")
                                    || id.equals("diamond_006") || id.equals("diamond_007")
                                    || id.equals("activity_005")) {
                                agentHolder.getSMSPay().pay(id, 1, new PayCallbackImpl(id));
                            } else {
                                if (agentHolder.getThirdPartyPay() != null) {
                                    // Same price rule as action 3: the amount after the unit must
                                    // be under 31 to get the confirm dialog, so 30.99 opens the
                                    // dialog and 31.00 pays directly.
                                    ProductInfo product = agentHolder.getThirdPartyPay().getByProductId(id);
                                    String priceInfo = product.getPriceInfo().trim();
                                    String[] priceAndNum = priceInfo.split("\\s+");//回调是单位+空格+金额
                                    float price = Float.parseFloat(priceAndNum[1]);
                                    if (price < 31) {
                                        PayDialogLauncher.startPayConfirmDialog(id, product.getTitle(), product.getPriceInfo(), new PayCallbackImpl(id));
                                    } else {
                                        agentHolder.getThirdPartyPay().pay(id, 1, new PayCallbackImpl(id));
                                    }
                                } else {
                                    agentHolder.getSMSPay().pay(id, 1, new PayCallbackImpl(id));
                                }
                            }
                        } else {
                            // With no SMS agent, type 5 falls back to the third-party agent before
                            // giving up.
                            Log.e("doPay", "request sms pay ,id is " + id + ",but sms payagent is null!!!");
                            PayAgent payAgent = agentHolder.getThirdPartyPay();
                            if (payAgent != null) {
                                payAgent.pay(id, 1, new PayCallbackImpl(id));
                                Log.d("doPay", "sms payagent is null ,so use third party payagent");
                            } else {
                                Toast.makeText(AppActivity.getContext(), "未找到支付服务", Toast.LENGTH_SHORT).show();
                                TaskManager.addTask(new TaskManager.Task() {
                                    @Override
                                    public void execute() {
                                        NativeUtil.payCallback(0, 0);
                                    }
                                });
                            }
                        }
                    } else if (type == 6) {
                        // Type 6 has no fallback: a missing third-party agent fails the request at
                        // once.
                        PayAgent payAgent = PayAgentHolder.createInstance().getThirdPartyPay();
                        if (payAgent != null) {
                            payAgent.pay(id, 1, new PayCallbackImpl(id));
                            Log.d("doPay", "third party pay ,id is " + id);
                        } else {
                            Log.e("doPay", "request third party pay,but payagent is null!!!");
                            Toast.makeText(AppActivity.getContext(), "未找到第三方支付服务！", Toast.LENGTH_SHORT).show();
                            TaskManager.addTask(new TaskManager.Task() {
                                @Override
                                public void execute() {
                                    NativeUtil.payCallback(0, 0);
                                }
                            });
                        }
                    } else if (type == 7) {
                        // Type 7 uses only the agent also checked by isSupportWechatPay, and also
                        // has no fallback.
                        PayAgent payAgent = PayAgentHolder.createInstance().getXMWechatPay();
                        if (payAgent != null) {
                            payAgent.pay(id, 1, new PayCallbackImpl(id));
                        } else {
                            Log.e("doPay", "request xiaomi wechat  pay,but payagent is null!!!");
                            Toast.makeText(AppActivity.getContext(), "未找到微信支付服务！", Toast.LENGTH_SHORT).show();
                            TaskManager.addTask(new TaskManager.Task() {
                                @Override
                                public void execute() {
                                    NativeUtil.payCallback(0, 0);
                                }
                            });
                        }
                    }
                } else {
                    Toast.makeText(AppActivity.getContext(), "此功能暂未开通", Toast.LENGTH_SHORT).show();
                    TaskManager.addTask(new TaskManager.Task() {
                        @Override
                        public void execute() {
                            NativeUtil.payCallback(0, 0);
                        }
                    });
                }
            }
        }, 10);
    }

    @Override
    public String getGoogleIds() {
        return null;
    }

    /**
     * An empty country falls back to the country of the current resource configuration, so "zh"
     * with "" keeps the device's current region. The locale is applied before the pair is stored,
     * and cloud push data is then pulled for the new language.
     */
    @Override
    public void setLanguage(String language, String country) {
        if (TextUtils.isEmpty(country)) {
            Locale locale = GameApp.mContext.getResources().getConfiguration().locale;
            country = locale.getCountry();
        }
        ActivityLauncher.setLanguage(GameApp.mContext, language, country);

        PrefsUtil.setString("key_language_selected", language);
        PrefsUtil.setString("key_country_selected", country);

        InternalPushBusiness.pullCloudConfigData(language);
    }

    /**
     * Forces a cloud data refresh with no callback after the language changes.
     */
    @Override
    public void onCLanguage() {
        com.ixvotec.cloud.CloudDataManager.getInstance().refreshData(null, true);
    }

    @Override
    public int getShareABTestType() {
        return 1;
    }

    @Override
    public String getDevice() {
        return Build.DEVICE;
    }

    @Override
    public String getDisplay() {
        return Build.DISPLAY;
    }

    @Override
    public String getProduct() {
        return Build.PRODUCT;
    }

    @Override
    public String getCodeName() {
        return Build.VERSION.CODENAME;
    }

    @Override
    public String getHardware() {
        return Build.HARDWARE;
    }

    @Override
    public String getID() {
        return Build.ID;
    }

    @Override
    public String getBoard() {
        return Build.BOARD;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public int getSdkVer() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The usable display height is compared with the full physical height obtained by reflection.
     * A difference means part of the screen is taken by on-screen buttons. If the reflective call
     * fails, realHeight stays -1 and the answer is false.
     */
    @Override
    public boolean isHaveVirtualButton() {
        Context context = GameApp.mContext;
        int heightPixels = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        //屏幕真实高度（含虚拟键），取不到时为-1
        int realHeight = -1;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // getRealMetrics is found by name and invoked by reflection so the call compiles and
            // runs even where the method is not present. Any failure leaves the -1 sentinel.
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
        }
        return realHeight == -1 ? false : (realHeight != heightPixels);
    }

    /**
     * Returns the height taken by on-screen buttons in pixels: a real height of 2400 against a
     * usable 2260 gives 140. Equal heights, or a failed reflective lookup, give -1, never 0.
     */
    @Override
    public int getVirtualButton() {
        Context context = GameApp.mContext;
        int heightPixels = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        //屏幕真实高度（含虚拟键），取不到时为-1
        int realHeight = -1;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
        }
        return realHeight == -1 ? -1 : (realHeight != heightPixels ? realHeight - heightPixels : -1);
    }

    /**
     * Picks the app id by the stored login platform: 1003 uses AppConfig.getQQAppId for this
     * package, 1001 uses AppConfig.getAppId, 1002 uses a fixed literal, and any other value,
     * including the default 0, gives "0".
     */
    @Override
    public final String getAppId() {
        int type = PrefsUtil.getInt("key_login_platform", 0);
        LogUtil.error("AppIdTAG", "login platform is " + type);
        String appid = "0";
        if (type == 1003) {
            appid = AppConfig.getQQAppId(GameApp.mContext.getPackageName());
        } else if (type == 1001) {
            appid = AppConfig.getAppId(GameApp.mContext.getPackageName());
        } else if (type == 1002) {
            appid = "sig000000";
        }
        return appid;
    }

    /**
     * Reads the whole file with a single read call into a buffer sized to the file length. A
     * missing or empty file (length 0) returns "". A read that returns fewer bytes than the length
     * also gives "", and any exception leaves the result at "". Bytes are decoded as UTF-8.
     */
    @Override
    public String readFile(String filepath) {
        File f = new File(filepath);
        String context = "";
        FileInputStream fstream = null;
        try {
            long fileLen = f.length();
            if (fileLen <= 0) {
                return "";
            }
            byte[] byteBuf = new byte[(int) fileLen];
            fstream = new FileInputStream(filepath);
            int nReadNum = fstream.read(byteBuf);
            if (fileLen != nReadNum) {
                context = "";
            } else {
                context = new String(byteBuf, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                }
            }
        }
        return context;
    }

    /**
     * Copies the bundled asset res/phonecfg.json in 1 KB chunks and decodes it as UTF-8. A missing
     * asset or an I/O error prints the trace and returns "".
     */
    @Override
    public String readPhoneCfgFromAsset() {
        String context = "";
        Context appContext = GameApp.mContext;
        AssetFileDescriptor fd = null;
        FileInputStream fileInputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = appContext.getAssets().open("res/phonecfg.json");
            byte[] buf = new byte[1024];
            int len;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            context = out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return context;
    }

    /**
     * Returns the integer under phone_cfg_version. An empty string, invalid JSON or a missing key
     * all give 0, so a config without a version always loses the comparison in getPhoneCfg.
     */
    @Override
    public int getPhoneCfgVer(String strCfg) {
        int ver = 0;
        if (!TextUtils.isEmpty(strCfg)) {
            try {
                JSONObject _jsonObj = new JSONObject(strCfg);
                if (_jsonObj != null && _jsonObj.has("phone_cfg_version")) {
                    ver = _jsonObj.getInt("phone_cfg_version");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ver;
    }

    @Override
    public boolean isWiredHeadsetOn() {
        return false;
    }

    @Override
    public void notifyWiredHeadStateToNative(final boolean isOn) {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.notifyWiredHeadState(isOn);
            }
        });
    }

    /**
     * Chooses the newer phone config. The cloud text replaces the bundled asset only when its
     * version is strictly greater, so asset 5 against cloud 5 keeps the asset and cloud 6 wins. An
     * empty cloud section has version 0 and never wins.
     */
    @Override
    public String getPhoneCfg() {
        String phoneCfgJson = "";
        String phoneCfgJsonAsset = readPhoneCfgFromAsset();
        int verAsset = getPhoneCfgVer(phoneCfgJsonAsset);
        String phoneCfgJsonCloud = getCloudPhoneConfigVersion();
        int verCloud = getPhoneCfgVer(phoneCfgJsonCloud);
        if (verCloud > verAsset) {
            phoneCfgJson = phoneCfgJsonCloud;
        } else {
            phoneCfgJson = phoneCfgJsonAsset;
        }
        return phoneCfgJson;
    }

    /**
     * Schedules a one-shot PendingIntent for AppActivity one second ahead, then kills this process
     * so the alarm launches a fresh one. On API 23+ the alarm may fire during idle, on 19–22 it is
     * exact, and older levels use set. The kill must come after the alarm is registered, or
     * nothing would relaunch the app.
     */
    @Override
    public void restartApp() {
        Intent intent = new Intent(GameApp.mContext, AppActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(
                GameApp.mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) GameApp.mContext.getSystemService
                (Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC,
                    System.currentTimeMillis() + 1000, restartIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.RTC,
                    System.currentTimeMillis() + 1000, restartIntent);
        } else {
            mgr.set(AlarmManager.RTC,
                    System.currentTimeMillis() + 1000, restartIntent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Casts the current context to AppActivity because LoginManager needs the activity to start a
     * login.
     */
    @Override
    public void loginIn(final int type) {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        LoginManager.getInstance().loginIn(activity, type);
    }

    @Override
    public void loginCallbackOnGLThread(final int type, final int isSuccess, final String token) {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.loginCallback(type, isSuccess, token);
            }
        });

    }

    @Override
    public void loginOut(int type) {
        LoginManager.getInstance().loginOut(type);
    }

    @Override
    public boolean isLogin(int type) {
        return LoginManager.getInstance().isLogin(type);
    }

    @Override
    public String getToken(int type) {
        return LoginManager.getInstance().getToken(type);
    }

    /**
     * Percent-encodes with Uri.encode: "a b&c" becomes "a%20b%26c", with spaces as %20 and never
     * "+".
     */
    @Override
    public String UrlEncode(String s) {
        return Uri.encode(s);
    }

    /**
     * Reverses Uri.encode. "%20" becomes a space, while a literal "+" stays "+".
     */
    @Override
    public String UrlDecode(String s) {
        return Uri.decode(s);
    }

    /**
     * The profile request is started on the UI thread because the context is cast to AppActivity
     * and LoginManager may show login views.
     */
    @Override
    public void reqMeInfo(final int type) {
        ((AppActivity) AppActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().reqMeInfo(type);
            }
        });
    }

    @Override
    public void reqMeInfoCallbackOnGLThread(final int type, final String info, final boolean isLoginH5) {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqMeInfoCallback(type, info, isLoginH5);
            }
        });
    }

    /**
     * Overload that always reports isLoginH5 as false.
     */
    public void reqMeInfoCallbackOnGLThread(final int type, final String info) {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqMeInfoCallback(type, info, false);
            }
        });
    }

    /**
     * Same UI-thread hand-off as reqMeInfo, for the friend list.
     */
    @Override
    public void reqMeFriends(final int type) {
        ((AppActivity) AppActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().reqMeFriends(type);
            }
        });
    }

    @Override
    public void reqMeFriendsCallbackOnGLThread(final int type, final String friends) {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqMeFriendsCallback(type, friends);
            }
        });
    }

    @Override
    public void reqInviteAbleFriends(int type) {
    }

    @Override
    public void reqInvitableFriendsCallbackOnGLThread(final int type, final String friends) {
        GameDataUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqInvitableFriendsCallback(type, friends);
            }
        });
    }

    @Override
    public void reqPlayGamesUserInfo() {

    }

    @Override
    public void reqPlayGamesUserInfoCallBackOnGLThread(String userInfo) {

    }

    @Override
    public String getUserPictureById(String id) {

        return LoginManager.getInstance().getUserPictureById(id);
    }

    @Override
    public boolean isFBUserHaveFriendsPermission() {
        return false;
    }

    @Override
    public void loginInReqFriendPermission() {

    }

    /**
     * Each ranking opening gets a new share UUID. From 6 or 8 the top-charts picture is requested,
     * from 7 or 9 the singles picture, and any other value only renews the UUID.
     */
    @Override
    public void openRanking(int fromWhere, String wholeJson) {
        ChannelUtil.generateNewShareUUID();
        if (6 == fromWhere || 8 == fromWhere) {
            ShareUploadUtil.getTopChartsSharePic(wholeJson);
        } else if (7 == fromWhere || 9 == fromWhere) {
            ShareUploadUtil.getSinglesRankingSharePic(wholeJson);
        }
    }

    /**
     * Content type 1 is set before sharing so ChannelUtil reflects a picture share.
     */
    @Override
    public void rankingShare(int fromWhere, String strImagePath) {
        ChannelUtil.sShareContentType = 1;
        ShareHelper.getInstance().rankingShare(fromWhere, strImagePath);
    }

    @Override
    public void subscriptionClickShare(int vipId) {
    }

    @Override
    public void subscriptionShare(int sceneType, String imgPath) {
    }

    @Override
    public void clickHalloweenShare(int status, int halloweenLevel) {
    }

    @Override
    public void halloweenShare(int fromWhere, String strImagePath, String msg) {
        ShareHelper.getInstance().halloweenShare(fromWhere, strImagePath, msg);
    }

    @Override
    public void reportVipUserState(int state) {
    }

    @Override
    public void reportLevelChange(int newlevelId) {
    }

    @Override
    public void sendFBGameRequest(int sceneType, String idsToInvite) {
    }

    /**
     * Returns the whole JSON text of cloud section "section_common". getPhoneCfg reads
     * phone_cfg_version from it.
     */
    @Override
    public String getCloudPhoneConfigVersion() {
        return getData(2, "section_common");
    }

    /**
     * The mix setting lives in its own prefs file, separate from PrefsUtil's store, and reads 0
     * until setUserEnableMix writes a value.
     */
    @Override
    public int getUserEnableMix() {
        String PrefsFile = "com.ixvotec.tiles2.soundmix";
        SharedPreferences configSP = GameApp.mContext.getSharedPreferences(PrefsFile, Context.MODE_PRIVATE);
        return configSP.getInt("user_enable_mix", 0);
    }

    /**
     * Writes to the same prefs file read by getUserEnableMix and always returns 0.
     */
    @Override
    public int setUserEnableMix(int EnableMix) {
        String PrefsFile = "com.ixvotec.tiles2.soundmix";
        SharedPreferences configSP = GameApp.mContext.getSharedPreferences(PrefsFile, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = configSP.edit();
        editor.putInt("user_enable_mix", EnableMix);

        editor.apply();
        editor.commit();
        return 0;
    }

    @Override
    public int getDecodeSimpleTime() {
        String PrefsFile = "com.ixvotec.tiles2.soundmix";
        SharedPreferences configSP = GameApp.mContext.getSharedPreferences(PrefsFile, Context.MODE_PRIVATE);
        return configSP.getInt("decode_simple_time", 0);
    }

    /**
     * Stores the decode time in the mix prefs file and returns 0. getDecodeSimpleTime reads it
     * back with default 0.
     */
    @Override
    public int setDecodeSimpleTime(int time) {
        String PrefsFile = "com.ixvotec.tiles2.soundmix";
        SharedPreferences configSP = GameApp.mContext.getSharedPreferences(PrefsFile, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = configSP.edit();
        editor.putInt("decode_simple_time", time);

        editor.apply();
        return 0;
    }

    @Override
    public String getData(int function, String section) {
        return com.ixvotec.cloud.CloudDataManager.getInstance().getData(function, section);
    }

    /**
     * A null or empty cloud list becomes a zero-length array, so native code never receives null
     * here.
     */
    @Override
    public String[] getDatas(int function, String section) {
        List<String> datas = com.ixvotec.cloud.CloudDataManager.getInstance().getDatas(function, section);
        if (datas != null && datas.size() > 0) {
            return datas.toArray(new String[datas.size()]);
        }

        return new String[0];
    }

    @Override
    public String getStringValue(int function, String section, String key, String def) {
        return com.ixvotec.cloud.CloudDataManager.getInstance().getStringValue(function, section, key, def);
    }

    @Override
    public int getIntValue(int function, String section, String key, int def) {
        return com.ixvotec.cloud.CloudDataManager.getInstance().getIntValue(function, section, key, def);
    }

    @Override
    public long getLongValue(int function, String section, String key, long def) {
        return com.ixvotec.cloud.CloudDataManager.getInstance().getLongValue(function, section, key, def);
    }

    @Override
    public boolean getBooleanValue(int function, String section, String key, boolean def) {
        return com.ixvotec.cloud.CloudDataManager.getInstance().getBooleanValue(function, section, key, def);
    }

    @Override
    public double getDoubleValue(final int function, final String section, final String key, final double def) {
        return com.ixvotec.cloud.CloudDataManager.getInstance().getDoubleValue(function, section, key, def);
    }

    @Override
    public boolean canBusinessAdShow(int adType, int reportFrom, int askWin, boolean isClicked) {
        return false;
    }

    @Override
    public void showBusinessAd(int adType, int reportFrom, int askWin) {
    }

    /**
     * Splits devices into ten buckets 0–9. The CRC32 of the id's UTF-8 bytes, taken modulo 10,
     * gives the bucket; a CRC of 1234567893 gives 3. Because CRC32.getValue is never negative, the
     * result is never negative. A device with no id uses its screen width text, for example
     * "1080", as the input.
     */
    @Override
    public int getAndroidIdLast() {
        String androidId = DeviceUtils.getAndroidId(GameApp.mContext);
        //如果没有获取到android id,使用屏幕尺寸来计算
        if (TextUtils.isEmpty(androidId)) {
            int[] screenSize = ActivityLauncher.getScreenSize();
            androidId = String.valueOf(screenSize[0]);
        }

        CRC32 transfer = new CRC32();
        try {
            transfer.update(androidId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final long androidIdCrc = transfer.getValue();

        return (int) (androidIdCrc % 10);
    }

    /**
     * For type 2 with the gift icon enabled by cloud config, the answer is true without checking
     * the icon's URL. showAd also needs a non-empty interstitial URL, so with an empty URL it
     * falls through to the normal ad path. Other types need a live activity and a ready ad from
     * AdFacade.
     */
    @Override
    public boolean canAdShow(int ads_type, final int reportFrom,int askWin
            ,boolean byClick) {
        if (ads_type == 2 && GiftIconManager.getInstance().isCloudOpen()) {
            return true;
        } else {
            final Activity activity = AppActivity.getActivityRef();
            return activity != null && AdFacade.isSomeoneReady(activity, ads_type);
        }
    }

    /**
     * Type 2 with the gift icon enabled and a non-empty interstitial URL opens that URL in the web
     * view as type 0 instead of an ad. Otherwise, on the UI thread, an ad is fetched with a
     * listener whose events are queued through TaskManager into NativeUtil.adStatusCallback.
     */
    @Override
    public void showAd(final int ads_type, final int reportFrom,
                       int askWin) {
        if (ads_type == 2 && GiftIconManager.getInstance().isCloudOpen()
                && !TextUtils.isEmpty(GiftIconManager.getInstance().getInterstitialUrl())) {
            WebViewActivity.StartWebViewActivity(GameApp.mContext,
                    GiftIconManager.getInstance().getInterstitialUrl(), 0);
            return;
        }

        final Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Ad ad = AdFacade.getAdInstance(activity, ads_type, new com.ixvotec.ad.AdListener() {

                        @Override
                        public void onInsertADShow() {
                            TaskManager.addTask(new TaskManager.Task() {
                                @Override
                                public void execute() {
                                    Log.i("ly","BaseAds.reportId(BaseAds.sMediationType) = " + BaseAd.reportId(BaseAd.sMediationType));

                                    // Interstitial shows report the mediation report id and the
                                    // fixed type 2, not ads_type. Closes call the one-argument
                                    // form.
                                    NativeUtil.adStatusCallback(AD_INSERT_SHOW, BaseAd.reportId(BaseAd.sMediationType), 2);
                                }
                            });
                        }

                        @Override
                        public void onInsertADClose() {
                            TaskManager.addTask(new TaskManager.Task() {
                                @Override
                                public void execute() {
                                    NativeUtil.adStatusCallback(AD_INSERT_CLOSE);
                                }
                            });
                        }

                        @Override
                        public void onVideoStarted() {
                            TaskManager.addTask(new TaskManager.Task() {
                                @Override
                                public void execute() {
                                    // Video events report 1001 as the second argument and echo the
                                    // requested ads_type.
                                    NativeUtil.adStatusCallback(1, 1001, ads_type);
                                }
                            });
                        }

                        @Override
                        public void onVideoCancel() {
                            TaskManager.addTask(new TaskManager.Task() {
                                @Override
                                public void execute() {
                                    NativeUtil.adStatusCallback(AD_VIDEO_CANCEL, 1001, ads_type);
                                }
                            });
                        }

                        @Override
                        public void onVideoCompleted() {
                            TaskManager.addTask(new TaskManager.Task() {
                                @Override
                                public void execute() {
                                    Log.d("onVideoCompleted", "adStatusCallback=1001" + "  ads_type=" + ads_type);
                                    NativeUtil.adStatusCallback(AD_VIDEO_COMPLETED, 1001, ads_type);
                                }
                            });

                        }
                    });
                    // The ad is shown only if it reports itself ready. Exceptions from canShow or
                    // show are printed and dropped, so a failing ad network cannot crash the UI
                    // thread.
                    if (ad != null) {
                        try {
                            if (ad.canShow()) {
                                ad.show(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Preloads an ad of this type on the UI thread with no listener, so preparing reports nothing
     * back to native code.
     */
    @Override
    public void adPrepare(final int ads_type) {
        final Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Ad ad = AdFacade.getAdInstance(activity, ads_type, null);
                    if (ad != null) {
                        ad.prepare();
                    }
                }
            });
        }
    }

    @Override
    public void costDiamond(final int count) {
    }

    /**
     * Maps the current scene to a fixed id: home 200, music 300, hall 400, setting 500. Any other
     * scene, or no scene yet, gives -1.
     */
    @Override
    public int getTadId() {
        int tadId = -1;
        GameSceneHolder.GameScene gameScene = GameSceneHolder.getInstance().getCurrentScene();
        if (gameScene != null) {
            switch (gameScene) {
                case UI_HOME:
                    tadId = 200;
                    break;
                case UI_MUSIC:
                    tadId = 300;
                    break;
                case UI_HALL:
                    tadId = 400;
                    break;
                case UI_SETTING:
                    tadId = 500;
                    break;
                default:
                    break;
            }
        }

        return tadId;
    }

    /**
     * One-shot reward: when the flag is set, native code is told the packet was sent and the flag
     * is cleared at once, so a later visit to the main page does not grant it again.
     */
    private void sendSpringRedPacketReward() {
        if (PrefsUtil.getBoolean("key_should_get_spring_red_packet", false)) {
            NativeUtil.notifySendRedPacketSuccess(true);
            PrefsUtil.setBoolean("key_should_get_spring_red_packet", false);
        }
    }


    @Override
    public void playGamesOver() {
    }

    /**
     * Records the new scene before anything reads it, because every later check here asks
     * GameSceneHolder. Entering the main page pauses login handling and pays any pending
     * red-packet reward. The gaming state then goes to UpdateChecker, to the pay holder (posted
     * through GameApp), and to SyncIpcProvider, whose SDK is disabled while a game is running.
     */
    @Override
    public void notifyUIChange(final int uiState) {

        GameSceneHolder.getInstance().onUiChanged(GameSceneHolder.GameScene.valueOf(uiState));

        if (GameSceneHolder.getInstance().isMainPageShow()) {
            LoginManager.getInstance().activityOnPause();
            sendSpringRedPacketReward();
        }
        UpdateChecker.setGameState(GameSceneHolder.getInstance().isGaming());
        GameApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PayAgentHolder.createInstance().onPlayState(GameSceneHolder.getInstance().isGaming());
            }
        });
        if (GameSceneHolder.getInstance().isGaming()) {
            SyncIpcProvider.setDmcSdkEnabled(false);
        } else {
            SyncIpcProvider.setDmcSdkEnabled(true);
        }
    }

    @Override
    public int getMessageCountWithRedDot() {
        return 0;
    }

    @Override
    public void startMessageBox(int from) {
    }

    @Override
    public boolean isMessageSDKEnable() {
        return PrefsUtil.getBoolean("key_msg_box_enable", true);
    }

    @Override
    public String getCurrentMessageIcon() {
        return "";
    }

    @Override
    public void notifyCurrentMsgIconInvalid() {

    }

    /**
     * SdkManager is told first, then the exit runs on the UI thread. The literal channel
     * comparisons fix which branch runs at build time. Without third-party pay, exit goes to
     * SdkManager's listener if one is set; with it, the pay holder's exitGame handles exit. The
     * "end" log is written before the posted runnable runs.
     */
    @Override
    public void onGameExit() {
        Log.d("exit", "NativeUtil::onGameExit start");
        SdkManager.getInst().onGameExit();


        final Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("yyb".equals("unicom")
                            || "yyb".equals("telecom")
                            || "yyb".equals("xiaomi")) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        if (!PayAgentHolder.isSupportThirdPartyPay()) {
                            SdkManager mgr = SdkManager.getInst();
                            if (mgr != null && mgr.mSWTListener != null) {
                                mgr.mSWTListener.onSWTExit();
                            }
                        } else {
                            PayAgentHolder.createInstance().exitGame(activity);
                        }
                    }
                }
            });
            Log.d("exit", "NativeUtil::onGameExit end");
        }
    }

    /**
     * A user tap counts as an active check, so it goes through sendCheckUpdate(true).
     */
    @Override
    public void onClickUpdate() {
        sendCheckUpdate(true);
    }

    @Override
    public boolean hasUpgradeInfo() {
        return UpdateChecker.hasNewVersion(GameApp.mContext);
    }

    /**
     * Marks the check as done for this run. An active check runs UpdateChecker.checkUpdate
     * directly, and a passive one starts the update service with both flags off.
     */
    @Override
    public void checkUpdate(final boolean initiative) {
        UpdateChecker.setCheckUpdateOnce(GameApp.mContext, true);
        if (initiative) {
            UpdateChecker.checkUpdate(GameApp.mContext);
        } else {
            UpdateChecker.startUpdateService(GameApp.mContext, false, false);
        }
    }

    /**
     * Posts the check to GameApp's handler so native code can call it from any thread.
     */
    @Override
    public void sendCheckUpdate(final boolean initiative) {
        GameApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                checkUpdate(initiative);
            }
        });
    }

    /**
     * Set when an update dialog is wanted but may not fit the current screen.
     * showUpdateDialogIfNeeded clears it only once the main page is showing.
     */
    private static boolean notifyUpdateFlag = false;

    /**
     * Retries a pending update dialog after 100 ms. It shows nothing unless setNotifyUpdateFlag
     * has set the flag and it has not been cleared since.
     */
    @Override
    public void sendNotifyUpdate() {
        GameApp.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notifyUpdateFlag) {
                    showUpdateDialogIfNeeded();
                }
            }
        }, 100);
    }

    /**
     * Raises the flag first and then tries after 100 ms. If the main page is not showing then, the
     * flag stays set for a later sendNotifyUpdate.
     */
    @Override
    public void setNotifyUpdateFlag() {
        notifyUpdateFlag = true;
        GameApp.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                showUpdateDialogIfNeeded();
            }
        }, 100);
    }

    /**
     * Runs only while the main page is showing. The flag is cleared there even if no activity was
     * available, so the request is dropped instead of retried in that case.
     */
    private static void showUpdateDialogIfNeeded() {
        if (GameSceneHolder.getInstance().isMainPageShow()) {
            Activity activity = AppActivity.getActivityRef();
            if (activity != null) {
                UpdateChecker.showUpdateDialog(activity, false);
            }
            notifyUpdateFlag = false;
        }
    }

    public void onSorryDialogShow() {
    }

    @Override
    public void onDiamondModify(boolean isSuccess, int from) {

    }

    /**
     * Also pushes the player info, besides the diamond count and device JSON, before opening the
     * fixed event page as type 1.
     */
    @Override
    public void startWebView() {

        IpcDataClient.getInstance(GameApp.mContext).setUseInfo(NativeUtil.getPlayerInfo());
        IpcDataClient.getInstance(GameApp.mContext).setIntValue("diamond_count", NativeUtil.getDiamond(false));
        IpcDataClient.getInstance(GameApp.mContext).setStringValue("feed_back_device_json", FeedbackUtils.getFeedbackDeviceinfo());
        WebViewActivity.StartWebViewActivity(AppActivity.getContext(), "http://board.example/dttwt2/christmas.html", 1);

    }

    @Override
    public boolean isNotShowLoadingInPurchasing() {
        return false;
    }

    @Override
    public boolean isNotVerifyStateInPurchasing() {
        return false;
    }

    @Override
    public void loginGameCenterSuccess(int type, boolean isConnected) {

    }

    /**
     * 是否离开H5页面
     */
    @Override
    public boolean isLeaveH5() {
        return PrefsUtil.getBoolean("key_h5_login", false);
    }

    /**
     * Hands the upload result code to native code on the GL thread.
     */
    @Override
    public void onDebugInfoUploadRes(final int nRes) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onUploadDebugInfoRes(nRes);
            }
        });
    }

    @Override
    public void uploadDebugInfo(String debugType, String userId, String socialId) {
        DebugInfoUploader.uploadDebugInfo(GameApp.mContext, debugType, userId, socialId);
    }

    @Override
    public void scanPlayerPhoneInfo() {

    }

    @Override
    public void savePlayerPhoneInfo(String filePath) {

    }

    @Override
    public long getAppStartTime() {
        return -1;
    }

    @Override
    public long getAppInitEndTime() {
        return -1;
    }

    @Override
    public long getActiveResumeEndTime() {
        return -1;
    }

    @Override
    public void sendWebLoginstatus(String strJson) {
    }

    /**
     * The device JSON is written to IPC before the page opens so the feedback page can attach it.
     * The URL is chosen by a check on a string literal, so it is fixed at build time, and the page
     * opens as type 2.
     */
    @Override
    public void showFeedbackH5() {
        IpcDataClient.getInstance(GameApp.mContext).setStringValue("feed_back_device_json",
                FeedbackUtils.getFeedbackDeviceinfo());
        String url;
        if ("yyb".startsWith("gp")) {
            url = "http://board.example/feedback/feedback.html?v=a";
        } else {
            url = "http://board.example/feedback/feedback_cn.html";
        }
        WebViewActivity.StartWebViewActivity(AppActivity.getActivityRef(),
                url,
                2);
    }

    /**
     * Posts the feedback text to native code on the GL thread.
     */
    @Override
    public void postFeedbackInfo(final String info) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.doPostFeedbackInfo(info);
            }
        });

    }

    @Override
    public void setExitGameShow(boolean isShow) {
    }

    @Override
    public void setMessAndRecommend() {
    }

    @Override
    public String getCardShowData(int sceneType) {
        return "";
    }

    @Override
    public void setCardShow(int cardId) {
    }

    @Override
    public void setCardClick(String cardData) {
    }

    /**
     * Reports one payment's outcome to native code, each report queued through TaskManager:
     * success sends payCallback(1, 20), failure sends (0, platformId) and cancel sends (-1,
     * platformId). payId is the product id the payment was started with.
     */
    class PayCallbackImpl implements PayCallback {
        private String payId;

        public PayCallbackImpl(String payId) {
            this.payId = payId;
        }

        @Override
        public void onPaySuccess(IProduct product, final int platformId, String... strings) {
            TaskManager.addTask(new TaskManager.Task() {
                @Override
                public void execute() {
                    NativeUtil.payCallback(1, 20);
                }
            });
        }

        @Override
        public void onPayFailed(IProduct product, final int platformId, String... strings) {
            TaskManager.addTask(new TaskManager.Task() {
                @Override
                public void execute() {
                    NativeUtil.payCallback(0, platformId);
                }
            });
        }

        @Override
        public void onPayCancel(IProduct product, final int platformId, String... strings) {
            TaskManager.addTask(new TaskManager.Task() {
                @Override
                public void execute() {
                    NativeUtil.payCallback(-1, platformId);
                }
            });
        }

        /**
         * Sends the order report for payId to the background thread so the network work stays off
         * the caller's thread. It then, on the task queue, stores platformId as SdkManager's
         * current platform and sends the order to native code with an empty second field.
         */
        @Override
        public void onSendOrderInfo(IProduct product, final int platformId) {
            System.out.println("onSendOrderInfo---" + payId);
            BackgroundThread.post(new Runnable() {

                @Override
                public void run() {
                    new PaymentReporter().report(0, payId, 15);
                }
            });
            TaskManager.addTask(new TaskManager.Task() {
                @Override
                public void execute() {
                    SdkManager.getInst().setCurrentPlatform(platformId);
                    NativeUtil.sendOrderInfo(payId, "", platformId);
                }
            });
        }
    }

    /**
     * The same key getAppId switches on. It is 0 until a login platform has been stored.
     */
    @Override
    public int getLoginPlatform() {
        return PrefsUtil.getInt("key_login_platform", 0);
    }

    /**
     * 判断access token是否有效.
     */
    @Override
    public boolean getTencentSlientTokenVaild(int loginType) {
        boolean isVald = false;

        if (loginType == 1003) {
            isVald = true;
            LogUtil.debug("getTencentSlientTokenVaild", "qq return true");
        } else if (loginType == 1001) {
            isVald = TencentLogin.getInstance().isWechatAccessTokenValid();
            LogUtil.debug("getTencentSlientTokenVaild", "wechat access is valid " + String.valueOf(isVald));
        }
        return isVald;
    }

    /**
     * 判断refresh token是否有效.
     */
    @Override
    public boolean getTencentNotSlientTokenVaild(int loginType) {
        boolean isVald = false;
        if (loginType == 1003) {
            isVald = TencentLogin.getInstance().isQQAccessTokenValid();
            LogUtil.debug("getTencentNotSlientTokenVaild", "qq accessToken isValid is " + String.valueOf(isVald));
        } else if (loginType == 1001) {
            isVald = TencentLogin.getInstance().isWechatRefreshTokenValid();
            LogUtil.debug("getTencentNotSlientTokenVaild", " wechat refreshtoken isValid is " + String.valueOf(isVald));
        }
        return isVald;
    }

    /**
     * 默默刷新access token.
     */
    @Override
    public void refreshTencentSlientToken(final int loginType) {
        if (loginType != 1003 && loginType == 1001) {
            //默默刷新token
            TencentLogin.getInstance().refreshAccessToken(new RefreshTokenCallback() {
                @Override
                public void onRefreshTokenResult(int res) {
                    NativeUtil.refreshTencentTokenCallback(res == 0, loginType);
                }
            });
        }
    }

    /**
     * 刷新RefreshToken.
     */
    @Override
    public void refreshTencentNotSlientToken(int loginType) {
        if (loginType == 1003) {
            TencentLogin.getInstance().login(2);
        } else if (loginType == 1001) {
            TencentLogin.getInstance().refreshAccessToken(null);
        }
    }

    @Override
    public void showFirstLoginRewardTips(final int coin) {
        Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginRewardTips.showLoginReward(coin);
                }
            });
        }
    }

    @Override
    public boolean getLoginSelectAccount() {
        return PrefsUtil.getBoolean("key_login_select_account", false);
    }

    @Override
    public void setLoginSelectAccount(boolean isClick) {
        PrefsUtil.setBoolean("key_login_select_account", isClick);
    }

    /**
     * Clears the select-account flag before asking TencentLogin to switch, so
     * getLoginSelectAccount reads false afterwards whatever the switch returns.
     */
    @Override
    public boolean switchUser(boolean currenState) {
        PrefsUtil.setBoolean("key_login_select_account", false);
        return TencentLogin.getInstance().switchUser(currenState);
    }

    @Override
    public void launchSpringShareActivity(int type) {
        Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            SpringShareActivity.invokeActivity(activity, type);
        }

    }

    @Override
    public String getPhoneModel() {
        return GameApp.getPhoneModel();
    }

    @Override
    public String getCpuName() {
        return GameApp.getCpuName();
    }

    @Override
    public boolean getIsQuickLoad() {
        return GameApp.isQuickLoad;
    }

    /**
     * The activity reference is cast to AppActivity, so initActive runs only when the game's own
     * activity is current.
     */
    @Override
    public void initAdsAndSoOn() {
        final Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AppActivity) activity).initActive();
                }
            });
        }
    }

    @Override
    public void notifyUnLockSuccess(String songName) {
    }

    @Override
    public void stGotoBattleNotifyMsg(int mid, int result) {
    }

    /**
     * Songs of the current unlock batch, and the "songId:result" keys reported so far. When the
     * key count reaches the song count, both lists are cleared and a new batch is accepted.
     */
    private ArrayList<JSONObject> unlockSongs = new ArrayList<>();
    private ArrayList<String> unlockResults = new ArrayList<>();

    /**
     * Takes a new batch only when none is pending. Each object's songId, moneyNum and moneyType
     * are read, with missing fields as 0, and one unlock notice per song is queued to native code.
     * Invalid JSON stops the loop, keeping the songs added so far.
     */
    @Override
    public void startUnLockSongs(String json) {
        if (unlockSongs.size() <= 0) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonData = jsonArray.getJSONObject(i);
                    unlockSongs.add(jsonData);
                    final int songId = jsonData.optInt("songId");
                    final int moneyType = jsonData.optInt("moneyType");
                    int moneyCnt = jsonData.optInt("moneyNum");

                    final int moneyNum = moneyCnt;
                    TaskManager.addTask(new TaskManager.Task() {
                        @Override
                        public void execute() {
                            NativeUtil.pushUnlockMusicNotify(songId, moneyNum, moneyType, false);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Duplicate reports are ignored because the key "songId:result" is stored once. With three
     * songs, reports 12:1, 12:1 and 34:1 leave two keys, and one more distinct key clears the
     * batch. A different result for the same song, such as 12:0, counts as a new key.
     */
    @Override
    public void sendUnLockSuccess(int songId, int result) {
        String key = songId + ":" + result;
        if (!unlockResults.contains(key)) {
            unlockResults.add(key);
        }

        if (unlockResults.size() >= unlockSongs.size()) {
            unlockSongs.clear();
            unlockResults.clear();
        }
    }

    /**
     * Turns a JSON array of ids into a map-like string of lock states. Input ["12","34"] loses its
     * brackets and is split on commas. Each token is parsed with its quotes removed, but the
     * original quoted token is written back, giving {"12":true,"34":false}. The result goes to
     * IpcDataClient and a broadcast announces it. A non-numeric id throws and nothing is sent.
     */
    @Override
    public void startGetUnLockState(String json) {
        try {
            json = json.replaceAll("\\[", "").replaceAll("]", "");
            String[] strings = json.split(",");
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            for (int i = 0; i < strings.length; i++) {
                if (!TextUtils.isEmpty(strings[i])) {
                    int songId = Integer.parseInt(strings[i].replaceAll("\"", ""));
                    boolean isUnLock = NativeUtil.isUnlockMusicByMid(songId);
                    String state = strings[i] + ":" + isUnLock;
                    if (i + 1 < strings.length) {
                        builder.append(state).append(",");
                    } else {
                        builder.append(state);
                    }
                }
            }
            builder.append("}");
            json = builder.toString();
            IpcDataClient.getInstance(GameApp.mContext)
                    .setSongLockCallback(json);
            WebBroadcast.updateSongLockCallback(GameApp.mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recordInterstitialAd(int status, int count) {
    }

    @Override
    public boolean isReportService() {
        return ProcessUtils.IsServiceProcess();
    }

    /**
     * Falls back to the application context and returns null when neither context exists. Any old
     * dump is deleted first so a stale file is never returned. logcat -d writes the current buffer
     * and exits, and waitFor blocks the calling thread until it has. A missing file afterwards
     * gives null.
     */
    @Override
    public File getLogcat(Context context) {
        if (context == null) {
            context = GameApp.mContext;
        }

        if (context == null) {
            Log.d("feedback", "context is null");
            return null;
        }
        String filepath = context.getCacheDir().getAbsolutePath() + "/logcat.txt";
        File f = new File(filepath);
        if (f.exists()) f.delete();
        Log.d("feedback", "getting logcat to " + filepath);
        try {
            Process p = Runtime.getRuntime().exec("logcat -v threadtime -d -f " + filepath);
            try {
                int ret = p.waitFor();
                Log.d("feedback", "get adb log finished at " + ret);
            } finally {
                p.destroy();
            }
        } catch (Exception e) {

        }

        if (!f.exists()) {
            f = null;
        }
        return f;
    }

    /**
     * Starts and ends the analytics level "game1"; startLevel and endLevel are meant to be called
     * as a pair around each level.
     */
    @Override
    public void startLevel() {
        UMGameAgent.startLevel("game1");
    }

    @Override
    public void endLevel() {
        UMGameAgent.finishLevel("game1");
    }

    /**
     * Reads the whole stream in 1 KB chunks and decodes the collected bytes as UTF-8. The stream
     * is not closed here.
     */
    public static String InputStreamTOString(InputStream in, String encoding)
            throws Exception {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        while ((count = in.read(data, 0, 1024)) != -1)
            outStream.write(data, 0, count);

        return new String(outStream.toByteArray(), "UTF-8");
    }


    /**
     * Runs lsof on this process and returns its full output. Each line is logged, and lines
     * containing "kinfoc" are counted for the summary log. Errors print a trace and return what
     * was read so far, usually "". The child process is always destroyed in finally.
     */
    @Override
    public String getOpenFileList() {
        String cmd;
        Process process = null;

        String totalString = "";
        try {
            int pid = android.os.Process.myPid();
            cmd = "lsof " + String.valueOf(pid);
            process = Runtime.getRuntime().exec(cmd);
            totalString = InputStreamTOString(process.getInputStream(), "");

            String[] lines = totalString.split("\n");
            if (lines != null) {
                int ikinfocCount = 0;
                for (String line : lines) {
                    Log.d("game", line);
                    if (-1 != line.indexOf("kinfoc")) {
                        ikinfocCount++;
                    }
                }
                Log.d("game", "open file list total " + lines.length + " files, has " + ikinfocCount + " infoc files");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != process) process.destroy();
        }

        return totalString;
    }

    @Override
    public void throwDebugException(String reason) {
    }

    @Override
    public void launchLoveShareActivity(int type) {
    }

    @Override
    public void launchChristmasShareActivity() {
    }

    /**
     * Parses the output sample-rate property as an integer, so "48000" gives 48000. Returns 0 only
     * when there is no application context.
     */
    @Override
    public int getSoundOutputSampleReate() {
        if (null != GameApp.mContext) {
            AudioManager audioManager = (AudioManager) GameApp.mContext.getSystemService(Context.AUDIO_SERVICE);
            String frequency = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            return Integer.parseInt(frequency);
        } else return 0;
    }

    @Override
    public void showEnergyNotify(String msg) {
    }

    @Override
    public int getABTestType() {
        return GameDataUtil.getABTestType();
    }

    /**
     * Prefers the application's display metrics and falls back to the default display's width.
     * Returns 0 when neither source is available.
     */
    @Override
    public int getScreenWidth() {
        int screenWidth = 0;
        Resources resources = GameApp.getInstance().getResources();
        if (null != resources) {
            screenWidth = resources.getDisplayMetrics().widthPixels;
        } else {
            WindowManager windowManager = ((WindowManager) GameApp.mContext.getSystemService(Context.WINDOW_SERVICE));
            if (null == windowManager) return screenWidth;

            screenWidth = windowManager.getDefaultDisplay().getWidth();
        }

        return screenWidth;
    }

    /**
     * Same source order as getScreenWidth, for height in pixels.
     */
    @Override
    public int getScreenHeight() {
        int screenHeight = 0;
        Resources resources = GameApp.getInstance().getResources();

        if (null != resources) {
            screenHeight = resources.getDisplayMetrics().heightPixels;
        } else {
            WindowManager windowManager = ((WindowManager) GameApp.mContext.getSystemService(Context.WINDOW_SERVICE));
            if (null == windowManager) return screenHeight;

            screenHeight = windowManager.getDefaultDisplay().getHeight();
        }

        return screenHeight;
    }

    @Override
    public void onWeekRaceStart(String weekRaceId, long notifyInterval) {
    }

    @Override
    public void onWeekRaceEnd(String weekRaceId) {
    }

    @Override
    public void onGetWeekRaceDiamond(String weekRaceId) {
    }

    @Override
    public void setSharedPreferenceBoolean(String key, boolean value) {
        PrefsUtil.setBoolean(key, value);
    }

    @Override
    public void setSharedPreferenceInt(String key, int value) {
        PrefsUtil.setInt(key, value);
    }

    @Override
    public void setSharedPreferenceLong(String key, long value) {
        PrefsUtil.setLong(key, value);
    }

    /**
     * The interval arrives in seconds and is passed on in milliseconds: 60 becomes 60000. An
     * interval above 2,147,483 seconds overflows the int multiplication.
     */
    @Override
    public void scheduleNotification(int notificationId, String title, String content, String extraData, String dateString, int interval) {
        NotificationScheduler.getInstance().scheduleNotification(notificationId, title, content, extraData, dateString, interval * 1000);
    }

    @Override
    public void showNotification(int notificationId, String title, String content, String extraData) {
        NotificationScheduler.getInstance().showNotification(notificationId, title, content, extraData);
    }

    @Override
    public void scheduleClearNotification(int notificationId, String date) {
        NotificationScheduler.getInstance().scheduleClearNotification(notificationId, date);
    }

    @Override
    public void clearNotification(int id) {
        NotificationScheduler.getInstance().clearNotification(id);
    }

    @Override
    public void cancelNotificationSchedule(int notificationId) {
        NotificationScheduler.getInstance().cancelNotificationSchedule(notificationId);
    }

    @Override
    public String getStringByTid(String tid) {
        return LanguageManager.getInstance().getStringByTid(tid);
    }

    @Override
    public boolean hasAccelerometerSensor() {
        final PackageManager pm = GameApp.mContext.getPackageManager();
        if (pm == null) return false;

        return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    @Override
    public void gotoSpotify(String songUri) {
    }

    @Override
    public void downloadAPP(String jsonData) {
        new DownLoadPrepare().prepare(jsonData);

    }

    @Override
    public boolean isCMBilling() {
        return "yyb".equals("chinamobile")
                || "yyb".equals("uc") || "yyb".equals("oppo")
                || "yyb".equals("anzhi") || "yyb".equals("wandoujia")
                || "yyb".equals("aliplay");
    }

    @Override
    public boolean isCMBillingActivity() {
        return "yyb".equals("chinamobile");
    }

    @Override
    public void CMBillingGameExit() {
        Log.d("dev", "CMBillingGameExit");
        PayAgentHolder.createInstance().exitGame(AppActivity.getActivityRef());
    }

    @Override
    public int getSelectTencentAccountPlatform() {
        return PrefsUtil.getInt("key_select_account_platform", 0);
    }

    @Override
    public int getTencentUrlLoginPlatform() {
        return PrefsUtil.getInt("key_tencent_url_login_platform", 0);
    }

    @Override
    public void setTencentUrlLoginPlatform(int type) {
        PrefsUtil.setInt("key_tencent_url_login_platform", type);
    }

    @Override
    public void loadCloudData() {
        com.ixvotec.cloud.CloudDataManager.getInstance().forceRefreshData(GameApp.mContext);
    }

    /**
     * Does nothing without an activity. On code 0 the native login dialog is closed, then the
     * loading view and dialog are dismissed on the UI thread. Platform 1002 is stored under the
     * key getPlatformType reads for unlisted packages. Any other code only closes the loading
     * view.
     */
    @Override
    public void mobileLoginCallback(int code) {
        final AppActivity activity = (AppActivity) AppActivity.getActivityRef();
        if (null != activity) {
            if (code == 0) {
                //移动登录成功后，关闭native dialog
                NativeUtil.mobileLoginDialogClose();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.closeLoading();
                        activity.dismissDialog();
                    }
                });
                //设置登录成功
                PrefsUtil.setInt("key_login_platform_for_cn", 1002);
            } else {
                //登录出错时关闭等待框
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.closeLoading();
                    }
                });
            }
        }
    }

    @Override
    public void showMobileLoginDialog() {
        final AppActivity activity = (AppActivity) AppActivity.getActivityRef();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showDialog();
                }
            });
        }
    }

    @Override
    public int getABCTestCode() {
        return ActivityLauncher.getABTestCode();
    }

    /**
     * Resets the stored login platform to 0, undoing what a successful mobileLoginCallback stored.
     */
    @Override
    public void mobileLoginExit() {
        PrefsUtil.setInt("key_login_platform_for_cn", 0);
    }

    /**
     * Sends the "GameActive" analytics event with isNewUser as "true" or "false". Exceptions are
     * dropped so reporting cannot break the caller.
     */
    @Override
    public void onActiveDataReported(boolean isNew) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("isNewUser", String.valueOf(isNew));
            MobclickAgent.onEvent(GameApp.mContext, "GameActive", map);
            Log.d("mys", "GameActive isNewUser = " + isNew);
        } catch (Exception e) {
        }
    }

    /**
     * Both branches read the same cloud flag with default false, so the result is that flag
     * whatever the channel literals compare to.
     */
    @Override
    public boolean showCountdownWidget() {
        return (TextUtils.equals("yyb", "xiaomi"))
                || TextUtils.equals("yyb", "huawei")
                || TextUtils.equals("yyb", "vivo")
                ? com.ixvotec.cloud.CloudDataManager.getInstance().getBooleanValue(2, "section_common", "show_countdown_widget", false)
                : com.ixvotec.cloud.CloudDataManager.getInstance().getBooleanValue(2, "section_common", "show_countdown_widget", false);
    }

    @Override
    public boolean isMobileChannel() {
        return TextUtils.equals("yyb", "unicom")
                || TextUtils.equals("yyb", "chinamobile")
                || TextUtils.equals("yyb", "telecom");
    }

    @Override
    public boolean isHasSimCard() {
        return SimUtils.isHasSim();
    }

    @Override
    public boolean isSupportMobilePay() {
        return PayAgentHolder.isSupportMobilePay();
    }

    @Override
    public boolean isSupportThirdPartyPay() {
        return PayAgentHolder.isSupportThirdPartyPay();
    }

    /**
     * Matches on the end of the package name, so any package ending in either listed suffix
     * counts.
     */
    @Override
    public boolean isAliBabaChannel() {
        String packageName = GameApp.mContext.getPackageName();
        return packageName.endsWith("com.ixvotec.tiles2_cn.uc")
                || packageName.endsWith("com.ixvotec.tiles2_cn.wdj");
    }

    /**
     * True for every package except one whose name ends with the listed suffix.
     */
    @Override
    public boolean isSupportWechatPublic() {
        String packageName = GameApp.mContext.getPackageName();
        return !packageName.endsWith("com.ixvotec.tiles2_cn.huawei");
    }

    /**
     * True only for the four listed channel ids; any other id, including an unknown channel, gives
     * false.
     */
    @Override
    public boolean isBaidu() {
        int channelId = EnvUtils.getChannelId(GameApp.mContext);
        return channelId == 100001 || channelId == 100046 || channelId == 100047 || channelId == 100048;
    }

    @Override
    public boolean isXiaoMi() {
        return 100003 == EnvUtils.getChannelId(GameApp.mContext);
    }

    @Override
    public void exitBaidu() {
        Log.d("dev", "exitBaidu");
        PayAgentHolder.createInstance().exitBaidu(AppActivity.getActivityRef());
    }

    @Override
    public void showWeekActivityGuide() {
        final AppActivity activity = (AppActivity) AppActivity.getActivityRef();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showWeekGameGuideDialog();
                }
            });
        }
    }

    /**
     * Starts from "not the Tencent flavor". If the cloud key lists channels split by '#', the
     * result is decided by that list alone: with "a#b" and channel "b" it is false, and with
     * channel "c" it is true even for that flavor. An empty or missing list keeps the flavor rule.
     */
    @Override
    public boolean isSupportShare() {
        boolean isSupportShare = !FlavorUtil.isTencentFlavor();

        //获取不支持分享的渠道
        String flavors = com.ixvotec.cloud.CloudDataManager.getInstance().getStringValue(2, "section_common", "key_flavor_close_share", null);
        if (!TextUtils.isEmpty(flavors)) {
            String channel = getChannel();
            String arr_flavors[] = flavors.split("#");
            for (String f : arr_flavors) {
                if (channel.equals(f)) {
                    Log.d("CMCF", "f = " + f);
                    return false;
                }
            }

            isSupportShare = true;
        }

        return isSupportShare;
    }

    /**
     * Same rule as isSupportShare with a different cloud key. A channel found in this list turns
     * screenshot sharing off, and any other channel turns it on.
     */
    @Override
    public boolean isSupportShareScreenShot() {
        boolean isSupportShare = !FlavorUtil.isTencentFlavor();

        //获取不支持截图分享的渠道
        String flavors = com.ixvotec.cloud.CloudDataManager.getInstance().getStringValue(2, "section_common", "key_flavor_support_screen_shot", null);
        if (!TextUtils.isEmpty(flavors)) {
            String channel = getChannel();
            String arr_flavors[] = flavors.split("#");
            for (String f : arr_flavors) {
                if (channel.equals(f)) {
                    Log.d("CMCF SCREEN SHOT", "f = " + f);
                    return false;
                }
            }

            isSupportShare = true;
        }

        return isSupportShare;
    }

    @Override
    public boolean isSongUnlocked(int musicId) {
        return SongUnlock.isSongUnlocked(musicId);
    }

    @Override
    public int getSongUnlockFlag(int musicId) {
        return SongUnlock.getSongLockFlag(musicId);
    }

    @Override
    public int getTotalPssUsed() {
        return MemoryUtil.getTotalPssUsed(GameApp.mContext);
    }

    @Override
    public void notifyLevelingDataChanged() {
    }

    @Override
    public void setSmallVideoAttributes(float btnTextSize, String textColor, String solidColor, String strokeColor) {
        InternalPushFacade.setSmallVideoAttributes(btnTextSize, textColor, solidColor, strokeColor);
    }

    @Override
    public boolean canShowResultSmallVideo(int scene, boolean isClicked) {
        return InternalPushFacade.canShowResultSmallVideo(scene, isClicked);
    }

    @Override
    public boolean showResultSmallVideo(int leftMargin, int bottomMargin, int width, int height, int scene) {
        return InternalPushFacade.showResultSmallVideo(((Activity) AppActivity.getContext()), leftMargin, bottomMargin, width, height, scene);
    }

    @Override
    public void hideResultSmallVideo() {
        InternalPushFacade.hideResultSmallVideo(((Activity) AppActivity.getContext()));
    }

    @Override
    public boolean canShowSettingSmallVideo(int scene, boolean isClicked) {
        return InternalPushFacade.canShowSettingSmallVideo(scene, isClicked);
    }

    @Override
    public boolean showSettingSmallVideo(int leftMargin, int bottomMargin, int width, int height, int scene) {
        return InternalPushFacade.showSettingSmallVideo(((Activity) AppActivity.getContext()), leftMargin, bottomMargin, width, height, scene);
    }

    @Override
    public void hideSettingSmallVideo() {
        InternalPushFacade.hideSettingSmallVideo(((Activity) AppActivity.getContext()));
    }

    @Override
    public boolean canShowOpenScreen(boolean isNewUrser, int scence) {
        DebugLog.d("internal_push", "NativeInterfaceImpl.canShowOpenScreen   isNewUrser:" + isNewUrser + "  scence:" + scence);
        return InternalPushFacade.canShowOpenScreen(GameApp.mContext, scence, isNewUrser);
    }

    @Override
    public void showOpenScreen() {
        DebugLog.d("internal_push", "NativeInterfaceImpl.showOpenScreen");
        GameDataUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppActivity.getActivityRef();
                if (activity != null) {
                    InternalPushFacade.showOpenScreen(activity);
                }
            }
        }, 10L);
    }

    @Override
    public void closeOpenScreen() {
        DebugLog.d("internal_push", "NativeInterfaceImpl.closeOpenScreen");
        GameDataUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                OpenScreenActivity activity = (OpenScreenActivity) OpenScreenActivity.getActivityRef();
                if (activity != null) {
                    activity.closeOpenScreen();
                }
            }
        }, 10L);
    }

    @Override
    public boolean canShowInsertScreen() {
        return InternalPushFacade.canShowInsertScreen(GameApp.mContext);
    }

    @Override
    public void showInsertScreen() {
        GameDataUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppActivity.getActivityRef();
                if (activity != null) {
                    InternalPushFacade.showInsertScreen(activity);
                }
            }
        }, 10L);
    }

    @Override
    public boolean canShowResultCard() {
        return InternalPushFacade.canShowResultCard(GameApp.mContext, 0, false);
    }

    @Override
    public String getResultCardData() {
        return InternalPushFacade.getResultCardData(GameApp.mContext);
    }

    @Override
    public void clickResultCard(String dataStr) {
        InternalPushFacade.clickResultCard(GameApp.mContext, dataStr);
    }

    @Override
    public boolean canShowSettingCardRedDot() {
        return InternalPushFacade.canShowSettingCardRedDot(GameApp.mContext);
    }

    @Override
    public boolean canShowSettingCard() {
        return InternalPushFacade.canShowSettingCard(GameApp.mContext);
    }

    @Override
    public String getSettingCardData() {
        return InternalPushFacade.getSettingCardData(GameApp.mContext);
    }

    @Override
    public void clickSettingCard(String dataStr) {
        InternalPushFacade.clickSettingCard(GameApp.mContext, dataStr);
    }

    @Override
    public boolean canShowBanner() {
        return InternalPushFacade.canShowBanner(GameApp.mContext);
    }

    @Override
    public String getBannerData() {
        return InternalPushFacade.getBannerData(GameApp.mContext);
    }

    @Override
    public void clickBanner(String dataStr) {
        InternalPushFacade.clickBanner(GameApp.mContext, dataStr);
    }

    @Override
    public boolean canShowFamilyGamesRedDot() {
        return InternalPushFacade.canShowFamilyGamesRedDot(GameApp.mContext);
    }

    @Override
    public boolean canShowFamilyGamesCard() {
        return InternalPushFacade.canShowFamilyGamesCard(GameApp.mContext);
    }

    @Override
    public String getFamilyGamesData() {
        return InternalPushFacade.getFamilyGamesData(GameApp.mContext);
    }

    @Override
    public void clickFamilyGameCard(String dataStr) {
        InternalPushFacade.clickFamilyGameCard(GameApp.mContext, dataStr);
    }

    @Override
    public boolean isInnerPushAppInstalled(String dataStr) {
        return InternalPushFacade.isInnerPushAppInstalled(GameApp.mContext, dataStr);
    }

    /**
     * ProcessUtils is initialized on every call so the answer is correct even if this is the first
     * ProcessUtils use in the process.
     */
    @Override
    public boolean isUIProcess() {
        ProcessUtils.init(GameApp.mContext);
        return ProcessUtils.IsUIProcess();
    }

    @Override
    public boolean isServiceProcess() {
        ProcessUtils.init(GameApp.mContext);
        return ProcessUtils.IsServiceProcess();
    }

    /**
     * Asks ReportService, through its command extra, to handle the fragment-data change.
     * notifyPublicDataChange and notifyCloudDataChanged use the same pattern with other commands.
     */
    @Override
    public void notifyCdFragmentDataChanged() {
        Intent intent = new Intent(GameApp.mContext, ReportService.class);
        intent.putExtra("command_start_report", "command_notify_cd_fragment_data_changed");
        ActivityLauncher.startService(GameApp.mContext, intent);
    }

    @Override
    public void appsflyerReportCustomerEvent(String eventName, String eventValue) {
    }

    /**
     * The cloud config library gets the application context before its prefs are read. "none" is
     * returned when no local version has been stored.
     */
    @Override
    public String getCloudConfigVersion() {
        CloudConfigEnv.setApplicationContext(GameApp.mContext);
        return CloudConfigPrefs.getInstanse().getString("local_version", "none");
    }

    @Override
    public void redpacketShare(String url, String title, String description, String imageUrl, int sceneType,
                               int shareType) {
        ShareHelper.getInstance().redpacketShare(url, title, description, imageUrl, sceneType, shareType);
    }

    @Override
    public void notifyPublicDataChange() {
        Log.e("ymym", "ymym notifyPublicDataChange  ");
        Intent intent = new Intent(GameApp.mContext, ReportService.class);
        intent.putExtra("command_start_report", "command_notify_public");
        ActivityLauncher.startService(GameApp.mContext, intent);
    }

    @Override
    public void notifyCloudDataChanged() {
        Intent intent = new Intent(GameApp.mContext, ReportService.class);
        intent.putExtra("command_start_report", "command_notify_cloud_data_changed");
        ActivityLauncher.startService(GameApp.mContext, intent);
    }

    /**
     * Skips the dialog when there is no activity or it is finishing. The int is turned into an
     * InputType on GameApp's handler, where the dialog is shown on the captured activity.
     */
    @Override
    public void showEditTextDialog(final int who, String titleStr) {
        final Activity activity = AppActivity.getActivityRef();
        if (activity != null && !activity.isFinishing()) {
            GameApp.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    EditTextDialog.InputType inputType = EditTextDialog.InputType.valueOf(who);
                    EditTextDialog.show(activity, titleStr, inputType);
                }
            });
        }
    }

    @Override
    public void enterLuckyWheel(String peerId) {
    }

    @Override
    public void launchSongMixShareActivity(String shareTitle, String shareDescription) {
        if (AppActivity.getActivityRef() == null) {
        }
    }

    @Override
    public void pictureShare(int fromWhere, String strImagePath, String msg) {
        ShareHelper.getInstance().pictureShare(fromWhere, strImagePath, msg);
    }

    /**
     * Shows the gift icon at the given margins and size only while an activity is held. The values
     * are logged first.
     */
    @Override
    public void showGifIcon(int left, int bottom, int width, int height, String imageUrl, String gotoUrl) {
        DebugLog.d("NativeUtil  showGifIcon   "
                + "leftMargin:" + left
                + "   bottomMargin:" + bottom
                + "   width:" + width
                + "  height:" + height
                + "  iconUrl:" + imageUrl
                + "  toUrl:" + gotoUrl);
        if(AppActivity.getActivityRef() != null){
            GiftIconManager.getInstance().ShowGiftIcon(AppActivity.getActivityRef(), left, bottom, width, height);
        }
    }

    @Override
    public void hideGifIcon() {
        DebugLog.d("NativeUtil  hideGifIcon");
        if(AppActivity.getActivityRef() != null){
            GiftIconManager.getInstance().hideGiftIcon(AppActivity.getActivityRef());
        }
    }

    @Override
    public String getDeviceAdId() {
        return "";
    }

    private static String deviceAdId = null;

    public interface GaidListener {
        void onGetGAID(String gaid);
    }

    /**
     * Delivers the stored deviceAdId to the listener synchronously on the calling thread; a null
     * listener is ignored.
     */
    public static void getDeviceAdId(final Context ctx, final GaidListener listener) {
        if (listener != null) {
            listener.onGetGAID(deviceAdId);
        }
    }

    @Override
    public String getUniquePsuedoID() {
        return ActivityLauncher.getUniquePseudoID(GameApp.mContext);
    }

    /**
     * The same user and social ids go to both the report manager and SdkManager, which keeps the
     * two in step.
     */
    @Override
    public void setGameUserUUID(String gameUserUUid, String socialId) {
        KInfocReportManager.setGameUserUUID(gameUserUUid, socialId);
        SdkManager.getInst().setGameUser(gameUserUUid, socialId);
    }

    @Override
    public int getTimeZone() {
        // The raw zone offset in milliseconds is divided into whole hours: UTC+8 gives
        // 28,800,000 / 3,600,000 = 8. Only ZONE_OFFSET is read, so daylight saving is not counted.
        // Integer division drops any half-hour part, so UTC+5:30 gives 5 and UTC-3:30 gives -3.
        return Calendar.getInstance().get(Calendar.ZONE_OFFSET) / (60 * 60 * 1000);
    }

    @Override
    public void doFirebaseCustomEvent(String eventName, String paramsJson) {
    }

    @Override
    public void initializeFireBase(double expirationDuration, boolean isDeveloperModeEnabled) {
    }
}

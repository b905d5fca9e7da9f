/*
 * Two routes meet here. Wrappers forward to the PlatformBridge handed in by setPlatformBridge,
 * while engine callbacks and getters go straight to NativeGame, addressed by a string name or key.
 * Callbacks pass the name and their arguments to NativeGame.call, and getters pass a key and a
 * default of the type they return to NativeGame.get. The bridge is shared static state that every
 * wrapper reads without a null check, so it must be set before the first wrapper call.
 */
package com.ixvotec.util;

import android.content.Context;

import java.io.File;

import nativegame.NativeGame;

/**
 * The static facade between the native game and Java. The engine callbacks and getters are members of the native
 * library (here its stand-in, nativegame.NativeGame); the Java-side wrappers forward to the PlatformBridge that the
 * start hands over.
 */
public final class NativeUtil {
    /**
     * A plain static field, not volatile; setting it again replaces the bridge for all later
     * wrapper calls.
     */
    private static PlatformBridge sBridge;

    /**
     * Has only static members, so it is never instantiated.
     */
    private NativeUtil() {
    }

    /**
     * Replaces any earlier bridge; wrappers read the field on each call, so the newest bridge is
     * used from then on.
     */
    public static void setPlatformBridge(PlatformBridge bridge) {
        sBridge = bridge;
    }

    /**
     * Null until setPlatformBridge runs; AppActivity calls the bridge through this getter directly
     * for its OnGLThread mail result.
     */
    public static PlatformBridge getPlatformBridge() {
        return sBridge;
    }

    // ---- wrappers over the bridge ----

    public static String getAndroidId() {
        // Throws NullPointerException if no bridge has been set; the same holds for each wrapper
        // below.
        return sBridge.getAndroidId();
    }

    public static String getLanguageCode() {
        return sBridge.getLanguageCode();
    }

    public static File getLogcat(Context context) {
        return sBridge.getLogcat(context);
    }

    public static int getLoginPlatform() {
        return sBridge.getLoginPlatform();
    }

    public static int getTadId() {
        return sBridge.getTadId();
    }

    public static boolean getTencentSlientTokenVaild(int requestCode) {
        return sBridge.getTencentSlientTokenVaild(requestCode);
    }

    public static boolean getTencentNotSlientTokenVaild(int requestCode) {
        return sBridge.getTencentNotSlientTokenVaild(requestCode);
    }

    public static String getVersionCode() {
        return sBridge.getVersionCode();
    }

    public static boolean isNetworkAvailable() {
        return sBridge.isNetworkAvailable();
    }

    public static boolean isSupportWexinShare() {
        return sBridge.isSupportWexinShare();
    }

    public static boolean isWeiboInstalled() {
        return sBridge.isWeiboInstalled();
    }

    /**
     * The OnGLThread variants live on the bridge; the engine callbacks further down call
     * NativeGame directly on the caller's thread.
     */
    public static void notifyAttentionWechatPulicOnGLThread() {
        sBridge.notifyAttentionWechatPulicOnGLThread();
    }

    public static void refreshTencentSlientToken(int platform) {
        sBridge.refreshTencentSlientToken(platform);
    }

    public static void sendCheckUpdate(boolean upgrade) {
        sBridge.sendCheckUpdate(upgrade);
    }

    public static void sendNotifyUpdate() {
        sBridge.sendNotifyUpdate();
    }

    /**
     * The bridge's counterpart of shareCallback; the native shareCallback below takes the same
     * type and result.
     */
    public static void shareCallbackOnGLThread(int type, int result) {
        sBridge.shareCallbackOnGLThread(type, result);
    }

    public static void toastTip(String tip) {
        sBridge.toastTip(tip);
    }

    // ---- engine callbacks (native) ----

    public static void adStatusCallback(int status) {
        // Both overloads use the name adStatusCallback and differ only in argument count, one or
        // three.
        NativeGame.call("adStatusCallback", status);
    }

    public static void adStatusCallback(int adType, int status, int mediationType) {
        NativeGame.call("adStatusCallback", adType, status, mediationType);
    }

    public static void backKeyClicked() {
        NativeGame.call("backKeyClicked");
    }

    public static void checkDiffAccount() {
        NativeGame.call("checkDiffAccount");
    }

    public static void doPostFeedbackInfo(String info) {
        NativeGame.call("doPostFeedbackInfo", info);
    }

    public static void getPriceCallback(String prices) {
        NativeGame.call("getPriceCallback", prices);
    }

    public static void onGetPriceCallback(String prices) {
        NativeGame.call("onGetPriceCallback", prices);
    }

    /**
     * Arguments go in the order of this method's parameters, so reordering them here changes what
     * the native side receives.
     */
    public static void loginCallback(int platform, int result, String token) {
        NativeGame.call("loginCallback", platform, result, token);
    }

    public static void mobileLoginDialogClose() {
        NativeGame.call("mobileLoginDialogClose");
    }

    public static void notifyAttentionWechatPublicSuccess() {
        NativeGame.call("notifyAttentionWechatPublicSuccess");
    }

    public static void notifySendRedPacketSuccess(boolean success) {
        NativeGame.call("notifySendRedPacketSuccess", success);
    }

    public static void notifyWiredHeadState(boolean on) {
        NativeGame.call("notifyWiredHeadState", on);
    }

    public static void onEditTextDone(String text) {
        NativeGame.call("onEditTextDone", text);
    }

    public static void onUploadDebugInfoRes(int result) {
        NativeGame.call("onUploadDebugInfoRes", result);
    }

    /**
     * Result comes before platform here, while loginCallback takes platform first.
     */
    public static void payCallback(int result, int platform) {
        NativeGame.call("payCallback", result, platform);
    }

    public static void playSoundEffect(String instrument, String key) {
        NativeGame.call("playSoundEffect", instrument, key);
    }

    public static void pushUnlockMusicNotify(int mid, int index, int count, boolean last) {
        NativeGame.call("pushUnlockMusicNotify", mid, index, count, last);
    }

    public static void receiveFriendInviteUserId(String userId) {
        NativeGame.call("receiveFriendInviteUserId", userId);
    }

    public static void refreshTencentTokenCallback(boolean success, int platform) {
        NativeGame.call("refreshTencentTokenCallback", success, platform);
    }

    /**
     * The five ints are passed by position, with no names reaching NativeGame.call.
     */
    public static void reportShareData(int parentTab, int function, int area, int action, int extra) {
        NativeGame.call("reportShareData", parentTab, function, area, action, extra);
    }

    public static void reportTabshowOfShare(int tadId, int area, int action) {
        NativeGame.call("reportTabshowOfShare", tadId, area, action);
    }

    public static void reqInvitableFriendsCallback(int result, String friends) {
        NativeGame.call("reqInvitableFriendsCallback", result, friends);
    }

    public static void reqMeFriendsCallback(int result, String friends) {
        NativeGame.call("reqMeFriendsCallback", result, friends);
    }

    public static void reqMeInfoCallback(int result, String info, boolean isRefresh) {
        NativeGame.call("reqMeInfoCallback", result, info, isRefresh);
    }

    public static void sendEmailCallback(int result) {
        NativeGame.call("sendEmailCallback", result);
    }

    public static void sendOrderInfo(String orderId, String productId, int platform) {
        NativeGame.call("sendOrderInfo", orderId, productId, platform);
    }

    public static void shareCallback(int type, int result) {
        NativeGame.call("shareCallback", type, result);
    }

    public static void showTencentLoginNoticeDialog(int type) {
        NativeGame.call("showTencentLoginNoticeDialog", type);
    }

    // ---- engine getters (native) ----

    public static String getAlbumPersonalText() {
        // Each getter passes a default of its own return type: "" for text, 0 for counts, and true
        // or false for flags.
        return NativeGame.get("albumPersonalText", "");
    }

    public static int getCurCoin(boolean refresh) {
        return NativeGame.get("curCoin", 0);
    }

    public static int getCurHP(boolean refresh) {
        return NativeGame.get("curHP", 0);
    }

    public static String getInnerUUID() {
        return NativeGame.get("innerUUID", "");
    }

    public static int getDiamond(boolean refresh) {
        return NativeGame.get("diamond", 0);
    }

    public static String getLanguageTextByKey(String key) {
        // Per-entry keys are built by prefix: the key "title" is asked for as "text:title", with
        // the key itself as the default.
        return NativeGame.get("text:" + key, key);
    }

    public static String getPlayerInfo() {
        // The default is an empty JSON object rather than an empty string.
        return NativeGame.get("playerInfo", "{}");
    }

    public static float getRankPercent() {
        return NativeGame.get("rankPercent", 0f);
    }

    public static String getScore() {
        // The score comes back as text, with "0" as the default.
        return NativeGame.get("score", "0");
    }

    public static String getSongName() {
        return NativeGame.get("songName", "");
    }

    public static boolean isSupportScreenShotShare() {
        // Both share flags default to true.
        return NativeGame.get("supportScreenShotShare", true);
    }

    public static boolean isSupportShare() {
        return NativeGame.get("supportShare", true);
    }

    public static boolean isUnlockMusicByMid(int mid) {
        // For mid 12 the key is "unlocked:12", with false as the default.
        return NativeGame.get("unlocked:" + mid, false);
    }
}

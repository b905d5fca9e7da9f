/*
 * Declares the calls one side of the program makes on the Android platform layer, with no bodies
 * or state of its own. They cover device and memory queries, account login, sharing, ads,
 * purchases, notifications and stored key-value settings. Every member is an implicitly public
 * abstract method, so the interface fixes only parameter and return types. Call order, threading
 * and the meaning of each value are left to the implementing class. Several operations come as
 * overloaded families that differ only in their parameters.
 */
package com.ixvotec.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;

/**
 * None of these methods has a default body, so every implementing class must define all of them,
 * and a method added here must be added to each implementation too.
 */
public interface PlatformBridge {
    String getDeviceAdId();

    String getManufacturer();

    String getProduct();

    String getpkName();

    String getCpuName();

    String getBrand();

    String getModel();

    String getPhoneModel();

    /**
     * Unlike MemoryUtil.getTotalPssUsed, this takes no Context, so an implementation that reuses
     * that helper must hold a Context itself. The helper's convention of returning 0 when data is
     * unavailable fits this int return.
     */
    int getTotalPssUsed();

    /**
     * Numeric queries like this return a primitive int and cannot return null, so an
     * implementation must choose a sentinel value when the figure is unavailable.
     */
    int getSdkVer();

    int getScreenWidth();

    int getScreenHeight();

    int getVirtualButton();

    int getPositionX();

    int getPositionY();

    String getPhoneCfg();

    /**
     * Takes a file name and returns an int version. A missing or unreadable file therefore has to
     * be reported through some chosen number rather than null.
     */
    int getPhoneCfgVer(String fileName);

    String readPhoneCfgFromAsset();

    void showFeedback(boolean isFirst);

    String getAppId();

    /**
     * loginIn, isLogin, loginOut and getToken all take the same int platform key, so one value
     * addresses one account across these calls.
     */
    void loginIn(int platformType);

    boolean isLogin(int platformType);

    void onCLanguage();

    String readFile(String file);

    /**
     * This setter returns an int rather than void, and what that value carries is up to the
     * implementation. The matching read is the separate getDecodeSimpleTime.
     */
    int setDecodeSimpleTime(int decodeSimpleTime);

    /**
     * This is the only member that takes a Context, so callers must have one at hand. The returned
     * File is only a path object and need not point to an existing file.
     */
    File getLogcat(Context context);

    int getDecodeSimpleTime();

    void loginOut(int platformType);

    void sendWebLoginstatus(String url);

    int getPlatformType();

    void startGetUnLockState(String songID);

    void setLoginSelectAccount(boolean isSelect);

    boolean getLoginSelectAccount();

    boolean hasUpgradeInfo();

    void exitBaidu();

    void loginInReqFriendPermission();

    long getAppStartTime();

    long getAppInitEndTime();

    long getActiveResumeEndTime();

    void reportVipUserState(int vipRequestCode);

    String getChannel();

    void notifyLevelingDataChanged();

    void notifyPublicDataChange();

    void wechatPublicRewardCallback();

    void restartApp();

    void showMobileLoginDialog();

    void mobileLoginExit();

    void mobileLoginCallback(int type);

    void reportLevelChange(int levelId);

    int getTadId();

    String getVersionCode();

    void clickResultCard(String id);

    void notifyCdFragmentDataChanged();

    void notifyCloudDataChanged();

    /**
     * This is the first of a family of typed lookups, with getIntValue, getBooleanValue,
     * getDoubleValue and getStringValue following. All share the shape int, String, String,
     * fallback, where the last argument has the return type and serves as the default. The
     * parameter names for the leading int differ between them, but the positions match.
     */
    long getLongValue(int requestCode, String key, String value, long defValue);

    boolean getIsQuickLoad();

    /**
     * startWebView has four overloads, and Java picks one by argument types. startWebView(url,
     * true) binds to the boolean form, startWebView(url, 1) to the int form, and startWebView(url)
     * to the single-String form.
     */
    void startWebView();

    void startWebView(String url, boolean isLandscape);

    void startWebView(String url);

    void startWebView(String url, int type);

    void setCardShow(int cardType);

    void setCardClick(String id);

    String getCardShowData(int cardType);

    String getSettingCardData();

    String getResultCardData();

    void setTencentUrlLoginPlatform(int type);

    void notifyUIChange(int uiType);

    void clickSettingCard(String id);

    void startMessageBox(int type);

    String getCloudConfigVersion();

    void loadCloudData();

    String getCloudPhoneConfigVersion();

    int getTimeZone();

    int getIntValue(int platformType, String key, String value, int defValue);

    String getToken(int platformType);

    /**
     * Each method suffixed OnGLThread returns void and carries its outcome only in its arguments,
     * such as a type with an int or String value. Results are therefore pushed to the callee
     * rather than returned to the caller.
     */
    void gameRequestCallbackOnGLThread(int type, int value);

    void loginCallbackOnGLThread(int type, int value, String extraMsg);

    void refreshTencentNotSlientToken(int platform);

    void notifyTokenChangedOnGLThread(int type, String value);

    int getTencentUrlLoginPlatform();

    String getDisplay();

    int getSelectTencentAccountPlatform();

    void onGetSubscribeInfoCallback(String info);

    void onSendSubscribeState(int type, String state);

    boolean getBooleanValue(int type, String key1, String key2, boolean defValue);

    void onGetPriceCallback(String price);

    boolean isHasSimCard();

    void socialShare(String type, String name, String image, int share);

    boolean ShareMusicTrack(String type, int share, int platform);

    void sendCheckUpdate(boolean upgrade);

    /**
     * getDatas and getData take the same int and String arguments but return an array and a single
     * String respectively.
     */
    String[] getDatas(int requestCode, String id);

    String getData(int requestCode, String id);

    void preSalesShare();

    void costDiamond(int diamond);

    int getShareABTestType();

    int getABTestType();

    /**
     * Takes the song id as an int like SongUnlock's helpers, but the interface does not bind an
     * implementation to SongUnlock.getSongLockFlag.
     */
    int getSongUnlockFlag(int songID);

    void sendNotifyUpdate();

    void energyShare(int requestCode);

    void launchSongMixShareActivity(String id, String name);

    void showEnergyNotify(String string);

    void postFeedbackInfo(String string);

    void subscriptionShare(int requestCode, String string);

    void subscriptionClickShare(int requestCode);

    void inviteFriends(int requestCode);

    boolean isFacebookInstalled();

    boolean isTwitterInstalled();

    boolean isMessengerInstalled();

    boolean isWeiboInstalled();

    String getHardware();

    String getOpenFileList();

    String getCountryCode();

    /**
     * Exposes the Android AssetManager so callers can open packaged assets directly. Streams they
     * open through it are theirs to close.
     */
    AssetManager getAssetManager();

    String getLanguageCode();

    void setMessAndRecommend();

    void redpacketShare(String name, String amount, String url, String value, int before, int after);

    void onGetWeekRaceDiamond(String string);

    void setNotifyUpdateFlag();

    void reqMeInfo(int platformType);

    void sendFBGameRequest(int people, String msg);

    String getUserPictureById(String uid);

    /**
     * doAction is overloaded here with two String-returning forms. The call is chosen by argument
     * count: one String or three.
     */
    String doAction(int value, String string);

    void showNotification(int type, String msg1, String msg2, String msg3);

    void showEditTextDialog(int type, String msg);

    /**
     * As with getLongValue, the last argument is the fallback and its type matches the double
     * return.
     */
    double getDoubleValue(int type, String key, String value, double aLong);

    void hideSettingSmallVideo();

    int getMessageCountWithRedDot();

    void halloweenShare(int share, String s1, String s2);

    void pictureShare(int platform, String title, String path);

    void resultPageClickShare();

    /**
     * resultPageClickShare is also declared with no arguments; this overload adds a platform and a
     * type, and Java picks between them by argument count.
     */
    void resultPageClickShare(int platform, int type);

    void closeOpenScreen();

    String getCurrentMessageIcon();

    void rankingShare(int platform, String data);

    void notifyCurrentMsgIconInvalid();

    boolean showCountdownWidget();

    void CMBillingGameExit();

    boolean isCMBillingActivity();

    boolean isCMBilling();

    void onBackKeyClicked();

    boolean isXiaoMi();

    boolean isGPAvailable();

    boolean isHasGooglePlayServices();

    void openXiaoMiActivity();

    void onWeekRaceEnd(String jsonStr);

    void onDebugInfoUploadRes(int code);

    boolean switchUser(boolean showAccountView);

    void reqPlayGamesUserInfo();

    void onSendConsumeInfo(String productId, String result);

    void onSendOrderInfo(String productId, String result);

    void notifyUnLockSuccess(String songId);

    void doFirebaseCustomEvent(String key, String values);

    void notifyAttentionWechatPulicOnGLThread();

    void inviteTencentFriends(int platform);

    void uploadDebugInfo(String info1, String info2, String info3);

    /**
     * There is no throws clause here, so any exception an implementation raises from this void
     * method must be unchecked.
     */
    void throwDebugException(String errorMsg);

    int getSoundOutputSampleReate();

    boolean isLeaveH5();

    /**
     * The matching setter, setUserEnableMix, returns an int as well.
     */
    int getUserEnableMix();

    String getGoogleIds();

    String getWIFILocalIpAdress();

    void sendEmailCallbackOnGLThread(int success);

    String getYYBInfo();

    void doRateUs();

    String getNetWork();

    String getMcc();

    String getMnc();

    boolean isSupportThirdPartyPay();

    void onPayCallback(int amount);

    boolean isWiredHeadsetOn();

    void notifyWiredHeadStateToNative(boolean wiredOn);

    void toastTip(String stringByTid);

    int getPurchaseChannelType();

    String getID();

    String getOrderId();

    void appsflyerReportCustomerEvent(String eventName, String openTime);

    String getBoard();

    String getCodeName();

    String getFilesDir();

    void savePlayerPhoneInfo(String phoneCfgData);

    void scanPlayerPhoneInfo();

    String getUniquePsuedoID();

    boolean isSupportMobilePay();

    boolean isInstalled(String packageName);

    boolean isSupportWexinShare();

    boolean isSupportWechatPay();

    boolean isServiceProcess();

    boolean isUIProcess();

    boolean startGooglePlay(String uri);

    void openApp(String uri);

    boolean isInnerPushAppInstalled(String packageName);

    boolean isSupportWechatPublic();

    boolean isSupportShareScreenShot();

    boolean isSupportQQ();

    boolean isSupportShare();

    boolean hadGetWechatPublicReward();

    int getABCTestCode();

    void showFirstLoginRewardTips(int requestCode);

    void openBrowser(String url);

    boolean getTencentSlientTokenVaild(int requestCode);

    boolean getTencentNotSlientTokenVaild(int requestCode);

    String getStringValue(int requestCode, String key, String value, String defValue);

    void setSmallVideoAttributes(float frameNum, String prickTimege, String time, String value);

    void adPrepare(int adType);

    /**
     * These display calls return boolean, so the caller learns whether the request went ahead.
     * They share the adType, size and offset layout with showSettingSmallVideo.
     */
    boolean showResultSmallVideo(int adType, int width, int height, int xOff, int yOff);

    boolean showSettingSmallVideo(int adType, int width, int height, int xOff, int yOff);

    /**
     * The can-queries take the same scene, platform and adType triple as the matching showAd or
     * showBusinessAd calls, plus a boolean, so a caller can check and then show with the same
     * values.
     */
    boolean canBusinessAdShow(int scene, int platform, int adType, boolean value);

    boolean canAdShow(int scene, int platform, int adType, boolean value);

    void recordInterstitialAd(int scene, int adType);

    boolean canShowFamilyGamesCard();

    void hideResultSmallVideo();

    void clickFamilyGameCard(String id);

    String getFamilyGamesData();

    String getBannerData();

    void showAd(int scene, int platform, int adType);

    boolean canShowBanner();

    void showBusinessAd(int scene, int platform, int adType);

    boolean canShowInsertScreen();

    void showInsertScreen();

    boolean canShowOpenScreen(boolean expired, int adType);

    void showOpenScreen();

    boolean isReportService();

    String doAction(int value, String data, String dataCount, String dataTime);

    void initAdsAndSoOn();

    void launchLoveShareActivity(int actionType);

    void onSubscribePayCallback(String platform, String value, String msg);

    void onClickUpdate();

    void sendEmail(String email, String title, String content);

    void receiveFriendInviteUserIdOnGLThread(String uid);

    void onGameExit();

    void startUnLockSongs(String arr);

    void scheduleClearNotification(int score, String action);

    void setExitGameShow(boolean isShow);

    boolean canShowResultCard();

    boolean canShowSettingCard();

    boolean isNotVerifyStateInPurchasing();

    boolean isNotShowLoadingInPurchasing();

    boolean isBaidu();

    void collectionWallShare();

    void collectionWallClickShareBtn(int gameId, String id1, String id2, String message);

    boolean canShowSettingCardRedDot();

    boolean canShowFamilyGamesRedDot();

    /**
     * scheduleNotification, cancelNotificationSchedule and clearNotification are all keyed by the
     * same int type, which is the value a caller uses to target an earlier schedule.
     */
    void scheduleNotification(int type, String action, String id1, String id2, String message, int value);

    void cancelNotificationSchedule(int type);

    void clearNotification(int type);

    void enterLuckyWheel(String url);

    void showRecommendSuccessToast();

    void sendUnLockSuccess(int musicId, int unlockSuccess);

    boolean isAliBabaChannel();

    void loginGameCenterSuccess(int requestCode, boolean sign);

    boolean isXiaomiActAvailable();

    boolean isPayOpen();

    /**
     * This returns an int like setDecodeSimpleTime; the stored value is read back through
     * getUserEnableMix.
     */
    int setUserEnableMix(int value);

    boolean isMessageSDKEnable();

    boolean isMobileChannel();

    /**
     * UrlDecode and UrlEncode are plain String-to-String conversions. Java names are
     * case-sensitive, so callers must use the capitalized spelling.
     */
    String UrlDecode(String text);

    String UrlEncode(String text);

    boolean canShowResultSmallVideo(int adType, boolean value);

    boolean canShowSettingSmallVideo(int adType, boolean value);

    void checkUpdate(boolean manual);

    void clickBanner(String id);

    void clickHalloweenShare(int platform, int type);

    void downloadAPP(String url);

    void endLevel();

    String getAndroidId();

    /**
     * The id is offered both as a String through getAndroidId and as an int here.
     */
    int getAndroidIdLast();

    String getCDbgPath();

    String getChildChannel();

    String getDevice();

    int getLoginPlatform();

    String getOSVersion();

    String getStringByTid(String tid);

    String getUUID();

    String getVersionName();

    void gotoGooglePlay(String uri);

    void gotoSpotify(String uri);

    boolean hasAccelerometerSensor();

    void hideGifIcon();

    void initializeFireBase(double value, boolean enable);

    boolean isFBUserHaveFriendsPermission();

    boolean isHaveVirtualButton();

    boolean isNetworkAvailable();

    /**
     * This has the same signature as SongUnlock.isSongUnlocked, which answers from the locally
     * stored level record.
     */
    boolean isSongUnlocked(int songID);

    boolean isWeChatInstalled();

    void launchChristmasShareActivity();

    void launchShareActivity(int actionType);

    void launchSpringShareActivity(int actionType);

    void notifyPurchaseVerifyResult(int result);

    void onActiveDataReported(boolean success);

    void onAddOfferWallReward(int reward);

    void onDiamondModify(boolean add, int diamond);

    /**
     * The start call carries an extra long alongside the JSON string, while onWeekRaceEnd takes
     * only the string.
     */
    void onWeekRaceStart(String jsonStr, long time);

    void openMainPage(String url);

    void openRanking(int type, String data);

    void playGamesOver();

    void refreshTencentSlientToken(int platform);

    void reqInvitableFriendsCallbackOnGLThread(int type, String value);

    void reqInviteAbleFriends(int platformType);

    void reqMeFriends(int platformType);

    void reqMeFriendsCallbackOnGLThread(int type, String value);

    void reqMeInfoCallbackOnGLThread(int type, String value, boolean success);

    void reqPlayGamesUserInfoCallBackOnGLThread(String info);

    void selectImage();

    void setGameUserUUID(String uuid, String name);

    void setLanguage(String language, String country);

    void setShareAddDiamond(boolean add);

    /**
     * These are three typed preference setters that differ only in the value type. A caller picks
     * one by the static type of the value passed.
     */
    void setSharedPreferenceBoolean(String key, boolean value);

    void setSharedPreferenceInt(String key, int value);

    void setSharedPreferenceLong(String key, long value);

    void shareCallbackOnGLThread(int type, int result);

    void showAttentionWeChatPublicDialog();

    void showFeedbackH5();

    void showGifIcon(int x, int y, int width, int height, String url, String id);

    void showGiftConvertDialog();

    void showWeekActivityGuide();

    void stGotoBattleNotifyMsg(int type, int value);

    void startLevel();

    /**
     * The boolean picks between the two display lengths, while toastTip takes only the message.
     */
    void toastTipAtCenter(String msg, boolean isLong);
}

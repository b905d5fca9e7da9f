/*
 * Routes share and invite requests to social platforms or the system share sheet, and forwards
 * activity results to the share object that was last started. Callers build a ShareContent with a
 * description, an image path or a target URL, set a numeric share type (sharePlatform maps 5 to
 * system, 6 and 7 to the two WeChat targets, 8 to Sina, 10 to QQ and 11 to Qzone), then call a
 * shareToX method. Platform shares first pass checkAppInstall (network, then package), clear the
 * listener list, start the share and register the share object so that onActivityResult reaches
 * it. Static tri-state flags cache whether optional helper classes can be loaded, and ChannelUtil
 * statics carry the scene and content-type state that the result-page builders read.
 */
package com.ixvotec.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.data.DataManager;
import com.ixvotec.data.RankItem;
import com.ixvotec.data.UserInfo;
import com.ixvotec.share.platform.BaseShare;
import com.ixvotec.share.platform.QQShare;
import com.ixvotec.share.platform.QzoneShare;
import com.ixvotec.share.platform.SinaWeiboShare;
import com.ixvotec.share.platform.SystemShareTarget;
import com.ixvotec.share.platform.WeChatShare;
import com.ixvotec.share.platform.WeChatTimelineShare;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.view.MsgTextView;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.ActivityLauncher;
import com.ixvotec.util.CryptoUtil;
import com.ixvotec.util.FlavorUtil;
import com.ixvotec.util.GameDataUtil;
import com.ixvotec.util.GooglePlayUtil;
import com.ixvotec.util.LogUtil;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.PrefsUtil;
import com.ixvotec.util.ShareUploadUtil;
import com.ixvotec.util.TaskManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Reached through getInstance; the single instance owns the listener list and the OnShareListener,
 * while the support caches and the WeChat wait flags are static and shared by the whole process.
 */
public class ShareHelper implements ActivityResultListener {
    /**
     * Tri-state cache: -1 means not probed yet, 1 means the helper class loaded and its factory
     * ran, 0 means the probe failed; once it is 0 or 1 the class is never probed again for the
     * life of the process.
     */
    private static int wechatSupportState = -1;
    private static int qqSupportState = -1;
    private static int mobilePaySupportState = -1;
    /**
     * Set to true, together with START_TIME, only after the public-account dialog has launched
     * WeChat; START_TIME stays -1 until then.
     */
    public static boolean WAITING_WECHAT_RESPONSE = false;
    public static long START_TIME = -1;
    /**
     * Holds the objects that onActivityResult forwards to; every platform share clears it and then
     * registers itself, so right after a share it holds just that share object.
     */
    private ArrayList<ActivityResultListener> activityResultListeners = new ArrayList<>();

    //标签，微信公众号奖励
    public static final String HAS_GET_WECHAT_PUBLIC_REWARD = "has_get_wechat_public_reward";

    /**
     * Returns the cached answer when the state is 0 or 1; only in state -1 does it run the
     * reflective probe and store the outcome.
     */
    public boolean isSupportWechat() {
        boolean result = false;
        if (wechatSupportState != 0) {
            if (wechatSupportState == 1) {
                result = true;
            } else {
                if (hasStaticFactory("com.ixvotec.tiles2_cn.wxapi.WechatHelper", "getInstance")) {
                    wechatSupportState = 1;
                    result = true;
                } else {
                    wechatSupportState = 0;
                }
            }
        }
        return result;
    }

    public boolean isSupportMobilePay() {
        boolean result = false;

        if (mobilePaySupportState != 0) {
            if (mobilePaySupportState == 1) {
                result = true;
            } else {
                if (hasStaticFactory("com.ixvotec.pay.SanWPay", "getInstance")) {
                    mobilePaySupportState = 1;
                    result = true;
                } else {
                    mobilePaySupportState = 0;
                }
            }
        }
        return result;
    }

    /**
     * Unlike the WeChat, QQ and mobile-pay checks, this one has no cache and repeats the
     * reflective probe on every call.
     */
    public boolean isSupportSina() {
        return hasStaticFactory("com.ixvotec.sina.SinaHelper", "getInstance");
    }

    /**
     * Loads the class by name, looks up a public no-argument method, and calls it once as a probe;
     * for a static method the receiver passed to invoke is ignored. A missing class or method, an
     * access failure, or an exception thrown inside the factory (wrapped as
     * InvocationTargetException) all give false; exceptions of any other type propagate to the
     * caller.
     */
    private boolean hasStaticFactory(String className, String factoryMethod) {
        boolean result = false;
        try {
            Class<?> clazz = Class.forName(className);
            Method m = clazz.getMethod(factoryMethod);
            m.invoke(clazz);
            result = true;
        } catch (ClassNotFoundException e) {
            result = false;
        } catch (NoSuchMethodException e) {
            result = false;
        } catch (IllegalAccessException e) {
            result = false;
        } catch (InvocationTargetException e) {
            result = false;
        }

        return result;
    }

    public boolean isSupportQQ() {
        boolean result = false;
        if (qqSupportState != 0) {
            if (qqSupportState == 1) {
                result = true;
            } else {
                if (hasStaticFactory("com.ixvotec.libqq.QQHelper", "getInstance")) {
                    qqSupportState = 1;
                    result = true;
                } else {
                    qqSupportState = 0;
                }
            }
        }
        return result;
    }

    /**
     * 执行微信分享
     *
     * @param shareContent 分享内容
     * @return true 分享方法正常调用, false 分享条件不满足（如没有安装微信），不调用分享, 并提示用户
     */
    public boolean shareToWechat(Activity context, ShareContent shareContent) {
        // Returns false after showing a toast when there is no network or the target package is
        // missing; otherwise it starts the share and returns true.
        return shareViaPlatform(context, new WeChatShare(context), shareContent);
    }

    /**
     * 执行微信朋友圈分享
     *
     * @param shareContent 分享内容
     * @return true 分享方法正常调用, false 分享条件不满足（如没有安装微信），不调用分享, 并提示用户
     */
    public boolean shareToWechatMoment(Activity context, ShareContent shareContent) {
        return shareViaPlatform(context, new WeChatTimelineShare(context), shareContent);
    }

    /**
     * 分享新浪微博
     *
     * @param context
     * @param shareContent
     */
    public boolean shareToSina(Activity context, ShareContent shareContent) {
        // Goes through the same network and package check as the other platform shares and returns
        // its result.
        return shareViaPlatform(context, new SinaWeiboShare(context), shareContent);
    }

    public boolean shareToQQ(Activity context, ShareContent shareContent) {
        return shareViaPlatform(context, new QQShare(context), shareContent);
    }

    public boolean shareToQQZone(Activity context, ShareContent shareContent) {
        return shareViaPlatform(context, new QzoneShare(context), shareContent);
    }

    /**
     * 指定的分享平台，获取分享内容，执行分享
     *
     * @param context
     * @param baseShare
     * @param shareContent
     * @return
     */
    private boolean shareViaPlatform(Activity context, BaseShare baseShare,
                                     ShareContent shareContent) {
        // The check comes before destroy, so a failed check leaves the previous listeners in place
        // and starts nothing; the user sees the toast that checkAppInstall posts.
        if (checkAppInstall(context, baseShare.getDestAppPkgName())) {
            // Drops the listeners of earlier shares so that results are delivered only to the
            // share that is starting now.
            destroy();
            baseShare.shareContent(shareContent);
            // Registered after shareContent has been called; the register method skips it if an
            // equal listener is already in the list.
            registerActivityResult(baseShare);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 执行系统分享
     *
     * @param context
     * @param shareContent
     */
    public void shareToSystem(Activity context, ShareContent shareContent) {
        // No network or install check is made here: system sharing always proceeds, and the
        // previous listeners are cleared first, just as in shareViaPlatform.
        destroy();
        SystemShareTarget systemShareTarget = new SystemShareTarget(context);
        systemShareTarget.shareContent(shareContent);
        LogUtil.debug("MMM", "ShareHelper shareToSystem ");
        registerActivityResult(systemShareTarget);
    }

    /**
     * 检查是否有网络，是否安装分享app
     *
     * @param context     Activity Context
     * @param packageName 目标app的包名
     * @return true app已安装 false app未安装
     */
    public boolean checkAppInstall(Activity context, String packageName) {
        boolean res = false;
        String endTip = null;
        // The network check runs first, so with no network the user sees only the no-network tip,
        // even when the package is also missing.
        if (!hasNetwork()) {
            endTip = NativeUtil.getLanguageTextByKey("share_fb_have_no_network");
            showToast(context, endTip);
            return res;
        }

        // An empty or null package name counts as not installed, so it produces the app_not_found
        // toast.
        if (!isInstalled(packageName)) {
            endTip = NativeUtil.getLanguageTextByKey("app_not_found");
            showToast(context, endTip);
            return res;
        }

        res = true;
        return res;
    }

    public static ShareHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first initialised, which happens on the
     * first getInstance call, and the JVM runs that initialisation only once even when several
     * threads race.
     */
    public static final class InstanceHolder {
        public static final ShareHelper INSTANCE = new ShareHelper();
    }

    /**
     * 邀请好友（微信），进入ranks页面
     *
     * @param sceneType 场景
     */
    public boolean inviteFriendAtRank(
            final int sceneType) {
        // The context is cast to Activity, so this requires the Cocos2dx context to be an
        // Activity; the work is posted to the UI thread and the method returns true without
        // waiting for the share.
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ShareContent shareContent = new ShareContent();
                String desc = NativeUtil.getLanguageTextByKey("share_how_fast");
                shareContent.setDesc(desc);
                String url = ChannelUtil.getUrl(6, sceneType);
                // Uri.encode percent-escapes the encoded UUID and, below, the user name, so
                // characters such as '&' or '?' cannot break the query string.
                String uuid = Uri.encode(CryptoUtil.desEncode(NativeUtil
                        .getInnerUUID()));
                // The query part is added only when the UUID is non-empty, and the name only after
                // it: base "U" with uuid "a1" and name "Bo" gives "U?uuid=a1&name=Bo", while an
                // empty UUID leaves plain "U" with no name even if user info exists.
                if (!TextUtils.isEmpty(uuid)) {
                    url += "?uuid=" + uuid;
                    UserInfo userInfo = DataManager.getInstance().getMeInfo();
                    if (userInfo != null) {
                        url += "&name="
                                + Uri.encode(userInfo.getName());
                    }
                }
                shareContent.setTargetUrl(url);
                sendWechatText(activity, shareContent);
            }
        });
        return true;
    }

    /**
     * 分享文本消息
     *
     * @param context
     * @param shareContent
     */
    private void sendWechatText(Activity context, ShareContent shareContent) {
        // If the network or WeChat check fails, a toast is shown and the same content still goes
        // out through the system share sheet, which itself makes no network check.
        if (checkAppInstall(context, EPlatform.WeChat.getPkgName())) {
            // 直接将文字sen到微信中的文本编辑框
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The explicit component sends the text straight to the WeChat class given by
            // EPlatform.WeChat instead of showing a chooser; the body is the description, one
            // space, then the URL.
            sendIntent.setComponent(new ComponentName(EPlatform.WeChat.getPkgName(), EPlatform.WeChat
                    .getClassName()));
            sendIntent
                    .putExtra(Intent.EXTRA_TEXT, shareContent.getDesc() + " "
                            + shareContent.getTargetUrl());
            sendIntent.setType("text/plain");
            ActivityLauncher.startActivity(context, sendIntent);
        } else {
            shareToSystem(context, shareContent);
        }
    }

    /**
     * activity onActivityResult方法中需要回调该方法，否则无法处理接收到的分享结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both null and an empty list are tolerated, so an activity may call this for every
        // result, including ones not related to sharing.
        if (null == activityResultListeners || activityResultListeners.size() == 0) {
            return;
        }
        LogUtil.debug("MMM", "ShareHelper onActivityResult size=" + activityResultListeners.size());
        // Each registered listener receives every result, in registration order, and each checks
        // the request code itself; a listener must not register or unregister during this call,
        // because changing the list while the for-each loop runs throws
        // ConcurrentModificationException.
        for (ActivityResultListener listener : activityResultListeners) {
            LogUtil.debug("MMM", "ShareHelper onActivityResult " + listener);
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 检测是否安装指定pkgName的app
     *
     * @param pkgName
     * @return true 安装 false 未安装
     */
    public boolean isInstalled(String pkgName) {
        boolean isInstalled = false;
        // The flag is set to true first and reset if getPackageInfo throws; PackageManager throws
        // NameNotFoundException for a package that is not installed, and the broad catch also
        // treats any other failure as not installed.
        if (!TextUtils.isEmpty(pkgName)) {
            isInstalled = true;
            try {
                GameApp.mContext.getPackageManager().getPackageInfo(pkgName,
                        PackageManager.GET_GIDS);
            } catch (Exception e) {
                isInstalled = false;
            }
        }
        return isInstalled;
    }

    public void registerActivityResult(ActivityResultListener activityResultListener) {
        LogUtil.debug("MMM", "ShareHelper registerActivityResult abc " + activityResultListener);
        // Both branches end the same way, adding the listener only when no equal one is already
        // present; the check uses equals, so a share class that overrides equals decides what
        // counts as a duplicate.
        if (activityResultListeners.size() != 0) {
            boolean isExist = false;
            for (ActivityResultListener listener : activityResultListeners) {
                if (listener.equals(activityResultListener)) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                LogUtil.debug("MMM", "ShareHelper registerActivityResult add " + activityResultListener);
                activityResultListeners.add(activityResultListener);
            } else {
                LogUtil.debug("MMM", "ShareHelper registerActivityResult exist,not add" + activityResultListener);
            }
            LogUtil.debug("MMM", "ShareHelper after registerActivityResult size=" + activityResultListeners.size());
        } else {
            activityResultListeners.add(activityResultListener);
            LogUtil.debug("MMM", "ShareHelper registerActivityResult add " + activityResultListener);
            LogUtil.debug("MMM", "ShareHelper after registerActivityResult size=" + activityResultListeners.size());
        }
    }

    public void unRegisterActivityResult(ActivityResultListener activityResultListener) {
        if (activityResultListeners.size() != 0) {
            LogUtil.debug("MMM", "ShareHelper unRegisterActivityResult " + activityResultListener);
            LogUtil.debug("MMM", "ShareHelper before unRegisterActivityResult size=" + activityResultListeners.size());
            int index = -1;
            // Only the first equal listener is removed; when none matches, the list is left
            // unchanged.
            for (int i = 0; i < activityResultListeners.size(); i++) {
                if (activityResultListeners.get(i).equals(activityResultListener)) {
                    LogUtil.debug("MMM", "ShareHelper unRegisterActivityResult remove" + activityResultListener);
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                activityResultListeners.remove(index);
            }

            LogUtil.debug("MMM", "ShareHelper after unRegisterActivityResult size=" + activityResultListeners.size());
        }
    }

    /**
     * Clears only the result listeners; the OnShareListener and the static support caches are
     * kept.
     */
    public void destroy() {
        activityResultListeners.clear();
        LogUtil.debug("MMM", "ShareHelper mActivityResultList destory ");
    }

    private void showToast(Activity activity, final String endTip) {
        // The toast is posted to the UI thread because Toast needs a Looper thread, and callers
        // such as checkAppInstall may run on the game thread; it uses the application context, not
        // the activity.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(GameApp.mContext, endTip, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private boolean hasNetwork() {
        return NetworkUtil.isNetworkAvailable(GameApp.mContext);
    }

    private static void makeReadableForShare(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            // setReadable(true, false) grants read permission to everyone rather than just the
            // owner, so the app receiving the share can open the image; the boolean result is
            // ignored, and only a SecurityException is caught and logged.
            new File(path).setReadable(true, false);
        } catch (SecurityException e) {
            LogUtil.debug("MMM", "ShareHelper setReadable failed " + e);
        }
    }

    public boolean isShowFloatBottomDialog() {
        // Constant false, so any caller that depends on it never shows the floating bottom dialog.
        return false;
    }

    public static boolean isTencentLogin() {
        boolean binding = false;
        // The stored login platform defaults to 0 when nothing is saved; only the values 1001 and
        // 1003 can give true.
        int platform = PrefsUtil.getInt("key_login_platform", 0);

        if (platform == 1003 || platform == 1001) {
            // True only when both token checks pass. When the not-silent token is valid but the
            // silent one is not, a refresh is requested and false is returned for this call; a
            // later call may then return true.
            if (NativeUtil.getTencentNotSlientTokenVaild(platform)) {
                if (!NativeUtil.getTencentSlientTokenVaild(platform)) {
                    NativeUtil.refreshTencentSlientToken(platform);
                } else {
                    binding = true;
                }
            }
        }
        return binding;
    }

    public static void showTencentLoginDialog() {
        // Queued through TaskManager rather than shown directly, so the notice appears whenever
        // that queue runs the task.
        TaskManager.addTask(new TaskManager.Task() {
            @Override
            public void execute() {
                NativeUtil.showTencentLoginNoticeDialog(1);
            }
        });
    }

    /**
     * 回调接口
     */
    public interface OnShareListener {

        /**
         * @param content , 需要分享的内容 ，包括图片，文案，平台
         */
        void onShare(ShareContent content);
    }

    /**
     * 能量分享
     *
     * @param shareType
     */
    public void energyShare(final int shareType) {
        Activity activity = (Activity) Cocos2dxActivity.getContext();

        String desc = NativeUtil.getLanguageTextByKey("share_how_fast");

        ShareContent shareContent = new ShareContent();
        // The scene is fixed at 4; sharePlatform acts only on types 5, 6, 7, 8, 10 and 11, so any
        // other shareType produces nothing.
        shareContent.setShareTypeAndScene(shareType, 4);
        shareContent.setDesc(desc);
        sharePlatform(activity, shareContent);
    }

    /**
     * Also stores the song name and score in ChannelUtil statics as a side effect; the description
     * depends on ChannelUtil.sShareContentType and sResultShareScene and stays null for any
     * combination not handled below.
     */
    public ShareContent buildResultPageShareContent(String score, String songName, String imgPath, int shareType) {
        ChannelUtil.sSongName = songName;
        ChannelUtil.sScore = score;
        String desc = null;
        if (1 == ChannelUtil.sShareContentType) {
            switch (ChannelUtil.sResultShareScene) {
                case 1:
                {
                    int star = GameDataUtil.getScoreLevel();
                    String starOrIncreCrown;
                    // Levels up to 3 are counted as stars; above 3 the count is shifted down by 3
                    // and counted as crowns, so level 5 becomes "2 " followed by the crown text,
                    // and level 2 becomes "2 " followed by the star text.
                    if (star <= 3) {
                        starOrIncreCrown = NativeUtil.getLanguageTextByKey("shareshow_text1_star");
                    } else {
                        star = star - 3;
                        starOrIncreCrown = NativeUtil.getLanguageTextByKey("shareshow_text1_crown");
                    }
                    desc = String.format(
                            NativeUtil.getLanguageTextByKey("shareshow_text1_main"),
                            songName, star + " " + starOrIncreCrown);
                }
                break;
                case 2:
                case 3:
                {
                    // A rank percent of 50 or more gives text2 with the percent and a '%' appended
                    // (for example 72.5 becomes "72.5%"); anything below 50 falls back to text3
                    // with the raw score.
                    if (50.f <= ChannelUtil.sRankPercent) {
                        desc = String.format(
                                NativeUtil.getLanguageTextByKey("shareshow_text2_main"),
                                ChannelUtil.sRankPercent + "%");
                    } else {
                        desc = String.format(
                                NativeUtil.getLanguageTextByKey("shareshow_text3_main"),
                                score);
                    }
                }
                break;
                default:
                    break;
            }
        } else if (ChannelUtil.sShareContentType == 0) {
            desc = String.format(NativeUtil.getLanguageTextByKey("share_msg"),
                    songName);
            boolean isTencentFlavor = FlavorUtil.isTencentFlavor();
            // On the Tencent flavor the share_msg text built just above is replaced with the app
            // string resource, formatted with the same song name.
            if (isTencentFlavor) {
                desc = String.format(GameApp.mContext.getString(R.string.tencent_share_desc_2), songName);
            }
        }

        // Done before the content is built so that the image can be read by the app receiving the
        // share.
        makeReadableForShare(imgPath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(desc);
        shareContent.setImgPath(imgPath);

        return shareContent;
    }

    /**
     * 开始社交分享
     *
     * @param score
     * @param songName
     * @param imgPath
     * @param shareType
     */
    public void socialShare(String score, String songName, String imgPath,
                            int shareType) {
        // With no network, the engine is told through a GL-thread callback with result 0 and the
        // given share type, and nothing is built or sent.
        if (!NativeUtil.isNetworkAvailable()) {
            String tip = NativeUtil.getLanguageTextByKey("share_fb_have_no_network");
            NativeUtil.toastTip(tip);
            NativeUtil.shareCallbackOnGLThread(shareType, 0);
            return;
        }

        ShareContent shareContent = buildResultPageShareContent(score, songName, imgPath, shareType);

        int sceneType = ChannelUtil.getSceneTypeOfResultPage();

        // For content type 1 the platform is picked in a fixed order, and the return value of each
        // shareTo call is ignored, so a failed install check ends in a toast without trying the
        // next platform.
        if (1 == ChannelUtil.sShareContentType) {
            Activity activity = (Activity) Cocos2dxActivity.getContext();
            int loginPlatform = PrefsUtil.getInt("key_login_platform", 0);

            // 依次检查是否可以分享到QQ、微信朋友圈、微博，都不能分享则系统分享
            if (FlavorUtil.isTencentFlavor() && loginPlatform == 1003 && isSupportQQ()) {  // QQ
                shareContent.setShareTypeAndScene(10, sceneType);
                shareToQQ(activity, shareContent);
            } else if (NativeUtil.isSupportWexinShare() && NativeUtil.isSupportScreenShotShare()) {  // 微信
                shareContent.setShareTypeAndScene(7, sceneType);
                shareToWechatMoment(activity, shareContent);
            } else if (!ChannelUtil.isXiaoMiChannel() && NativeUtil.isWeiboInstalled()) {  // 微博
                shareContent.setShareTypeAndScene(8, sceneType);
                shareToSina(activity, shareContent);
            } else {  // 系统
                shareContent.setShareTypeAndScene(5, sceneType);
                shareToSystem(activity, shareContent);
            }
        } else if (ChannelUtil.sShareContentType == 0) {
            shareContent.setShareTypeAndScene(shareType, sceneType);
            if (null != shareListener) {
                shareListener.onShare(shareContent);
            }
            ShareUploadUtil.startUploadTrack();
            if (ChannelUtil.sUploadImgFinish) {
            }
        }
    }

    public void screenShotShare(String score, String songName, String imgPath,
                                int shareType) {
        if (!NativeUtil.isNetworkAvailable()) {
            String tip = NativeUtil.getLanguageTextByKey("share_fb_have_no_network");
            NativeUtil.toastTip(tip);
            NativeUtil.shareCallbackOnGLThread(shareType, 0);
            return;
        }

        Activity activity = (Activity) Cocos2dxActivity.getContext();

        ShareContent shareContent = buildResultPageShareContent(score, songName, imgPath, shareType);

        // Always goes to WeChat Moments with type 7; the shareType argument is used only in the
        // no-network callback.
        shareContent.setShareTypeAndScene(7, ChannelUtil.getSceneTypeOfResultPage());
        shareToWechatMoment(activity, shareContent);
    }

    public void rankingShare(int sceneType, String imgPath) {
        if (!NativeUtil.isNetworkAvailable()) {
            String tip = NativeUtil.getLanguageTextByKey("share_fb_have_no_network");
            NativeUtil.toastTip(tip);
            NativeUtil.shareCallbackOnGLThread(6, 0);
            return;
        }
        List<RankItem> list = null;
        // Scenes 6 and 8 read the top-charts list and scenes 7 and 9 the singles list; for any
        // other scene the list stays null and the description stays null.
        if (6 == sceneType
                || 8 == sceneType) {
            list = DataManager.getInstance().getTopChartsList();
        } else if (7 == sceneType
                || 9 == sceneType) {
            list = DataManager.getInstance().getSinglesRankingList();
        }
        int count = 0;
        int rank = -1;
        UserInfo info = DataManager.getInstance().getMeInfo();
        if (info != null) {
            rank = DataManager.getInstance().getPositionAtRank(info.getId(),
                    list);
            // The position is converted to a 1-based rank, and count is the number of entries
            // after it: in a 50-entry list, position 4 gives rank 5 and count 45. With no user
            // info, rank stays -1, and count and rank are both set to 0.
            rank++;
        }
        if (rank >= 0) {
            count = list.size() - rank;
        } else {
            count = 0;
            rank = 0;
        }
        String desc = null;
        if (6 == sceneType
                || 8 == sceneType) {
            desc = String.format(
                    NativeUtil.getLanguageTextByKey("shareshow_text5"),
                    count, rank);
        } else if (7 == sceneType
                || 9 == sceneType) {
            desc = String.format(
                    NativeUtil.getLanguageTextByKey("shareshow_text4"),
                    NativeUtil.getSongName(),
                    rank);
        }
        makeReadableForShare(imgPath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(desc);
        shareContent.setImgPath(imgPath);
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        // Uses WeChat with type 6 when NativeUtil reports WeChat sharing support, otherwise the
        // system sheet with type 5; the same fallback is used by halloweenShare and pictureShare.
        if (NativeUtil.isSupportWexinShare()) {
            shareContent.setShareTypeAndScene(6,
                    sceneType);
            shareToWechat(activity, shareContent);
        } else {
            shareContent.setShareTypeAndScene(5,
                    sceneType);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * 万圣节的分享
     */
    public void halloweenShare(int sceneType, String imgPath, String content) {
        if (!NativeUtil.isNetworkAvailable()) {
            String tip = NativeUtil.getLanguageTextByKey("share_fb_have_no_network");
            NativeUtil.toastTip(tip);
            // The no-network callback reports type 6, as rankingShare does; pictureShare reports
            // 2.
            NativeUtil.shareCallbackOnGLThread(6, 0);
            return;
        }
        // The caller's text is used as the description exactly as given, with no language-key
        // lookup.
        makeReadableForShare(imgPath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(imgPath);
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (NativeUtil.isSupportWexinShare()) {
            shareContent.setShareTypeAndScene(6,
                    sceneType);
            shareToWechat(activity, shareContent);
        } else {
            shareContent.setShareTypeAndScene(5,
                    sceneType);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * 图片分享
     */
    public void pictureShare(int sceneType, String imgPath, String content) {
        if (!NativeUtil.isNetworkAvailable()) {
            String tip = NativeUtil.getLanguageTextByKey("share_fb_have_no_network");
            NativeUtil.toastTip(tip);
            NativeUtil.shareCallbackOnGLThread(2, 0);
            return;
        }
        makeReadableForShare(imgPath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(imgPath);
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (NativeUtil.isSupportWexinShare()) {
            shareContent.setShareTypeAndScene(6,
                    sceneType);
            shareToWechat(activity, shareContent);
        } else {
            shareContent.setShareTypeAndScene(5,
                    sceneType);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * 各个平台的分享方式
     *
     * @param activity
     * @param shareContent
     */
    public void sharePlatform(Activity activity, ShareContent shareContent) {
        // Any type not listed here, such as the 4 in energyShare's content or the 4 that
        // redpacketShare writes, falls through with no share and no toast.
        int type = shareContent.getShareType();
        if (type == 10) {
            shareToQQ(activity, shareContent);
        } else if (type == 11) {
            shareToQQZone(activity, shareContent);
        } else if (type == 6) {
            shareToWechat(activity, shareContent);
        } else if (type == 7) {
            shareToWechatMoment(activity, shareContent);
        } else if (type == 8) {
            shareToSina(activity, shareContent);
        } else if (type == 5) {
            shareToSystem(activity, shareContent);
        }
    }

    public void setOnShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Set through setOnShareListener and read only by socialShare; a null value just skips the
     * callback.
     */
    private OnShareListener shareListener;

    /**
     * 主页邀请好友
     *
     * @param sceneType 场景
     * @return
     */
    public boolean inviteFriendAtMainPage(final int sceneType) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        // The QQ path applies only on the Tencent flavor for scenes 1 and 3, when the login
        // platform is 1003 and the QQ package is present; it then opens the system share sheet
        // with type 10 recorded on the content.
        if (FlavorUtil.isTencentFlavor() && (sceneType == 3 || sceneType == 1)) {
            boolean isFriendClick = NativeUtil.getLoginPlatform() == 1003;
            boolean isHasQQ = isFriendClick && GooglePlayUtil.isHasPackage(GameApp.mContext,
                    EPlatform.QQ.getPkgName());
            if (isFriendClick && isHasQQ) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ShareContent shareContent = new ShareContent();
                        String desc = NativeUtil.getLanguageTextByKey("share_how_fast");
                        shareContent.setDesc(desc);
                        String url = ChannelUtil.getUrl(1, sceneType);
                        shareContent.setTargetUrl(url);
                        shareContent.setShareTypeAndScene(10,
                                sceneType);
                        shareToSystem(activity, shareContent);
                    }
                });
                return true;
            }
        }
        // Every other case uses WeChat when it is supported, otherwise the system sheet on the
        // Xiaomi channel or when Weibo is missing, and Sina in the remaining case; the method
        // returns true without waiting for the share.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ShareContent shareContent = new ShareContent();
                String desc = NativeUtil.getLanguageTextByKey("share_how_fast");
                shareContent.setDesc(desc);
                String url = ChannelUtil.getUrl(1, sceneType);
                shareContent.setTargetUrl(url);
                if (NativeUtil.isSupportWexinShare()) {
                    shareContent.setShareTypeAndScene(6,
                            sceneType);
                    shareToWechat(activity,
                            shareContent);
                } else {
                    if (ChannelUtil.isXiaoMiChannel() || !NativeUtil.isWeiboInstalled()) {
                        shareContent.setShareTypeAndScene(5,
                                sceneType);
                        shareToSystem(activity, shareContent);
                    } else {
                        shareContent.setShareTypeAndScene(8,
                                sceneType);
                        shareToSina(activity, shareContent);
                    }

                }
            }
        });
        return true;
    }

    /**
     * 邀请好友
     *
     * @param sceneType 场景
     * @return
     */
    public boolean inviteTencentFriends(final int sceneType) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        // On the Tencent flavor the login check runs first; this is the only path that returns
        // false, after queueing the login notice dialog.
        if (FlavorUtil.isTencentFlavor()) {
            //检查登陆
            if (!ShareHelper.isTencentLogin()) {
                ShareHelper.showTencentLoginDialog();
                return false;
            }

            int loginType = NativeUtil.getLoginPlatform();
            boolean isLoggedInByQQ = (loginType == 1003);
            boolean isHasQQ = isLoggedInByQQ && GooglePlayUtil.isHasPackage(GameApp.mContext,
                    EPlatform.QQ.getPkgName());
            // Logged in with platform 1003 and the QQ package present: share straight to QQ with
            // type 10. Otherwise it falls through to the same WeChat, system and Sina order as the
            // main-page invite, but with no target URL.
            if (isLoggedInByQQ && isHasQQ) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ShareContent shareContent = new ShareContent();
                        String desc = NativeUtil.getLanguageTextByKey("share_how_fast");
                        shareContent.setDesc(desc);
                        shareContent.setShareTypeAndScene(10,
                                sceneType);
                        shareToQQ(activity, shareContent);
                    }
                });
                return true;
            }
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ShareContent shareContent = new ShareContent();
                String desc = NativeUtil.getLanguageTextByKey("share_how_fast");
                shareContent.setDesc(desc);
                if (NativeUtil.isSupportWexinShare()) {
                    shareContent.setShareTypeAndScene(6,
                            sceneType);
                    shareToWechat(activity,
                            shareContent);
                } else {
                    if (ChannelUtil.isXiaoMiChannel() || !NativeUtil.isWeiboInstalled()) {
                        shareContent.setShareTypeAndScene(5,
                                sceneType);

                        shareToSystem(activity, shareContent);
                    } else {
                        shareContent.setShareTypeAndScene(8,
                                sceneType);

                        shareToSina(activity, shareContent);
                    }

                }
            }
        });
        return true;

    }

    /**
     * 上报分享参入数据
     */
    public void reportShareData(int parentTab, int function, int area,
                                int action) {
        // The fifth argument is always 0 for reports made through this method.
        NativeUtil.reportShareData(parentTab, function, area, action, 0);
    }

    /**
     * 分享tab展示
     */
    public static void reportTabShow(int area, int action) {
        // The area and action are reported against the tab id from NativeUtil.getTadId.
        NativeUtil.reportTabshowOfShare(NativeUtil.getTadId(),
                area, action);
    }

    public boolean isHaveTipFirstShow() {
        boolean isPickClick = false;
        int pickType = GameDataUtil.getABTestType();
        // True exactly when the A/B test type is 0.
        isPickClick = (pickType == 0);
        return isPickClick;
    }

    /**
     * 获取函回到时间
     */
    private long callOnActivityResultTime = 0;

    public long getCallOnActivityResultTime() {
        return callOnActivityResultTime;
    }

    public void setCallOnActivityResultTime(long callOnActivityResultTime) {
        this.callOnActivityResultTime = callOnActivityResultTime;
    }

    public void redpacketShare(String url, String title, String
            description, String imageUrl, int sceneType,
                               int shareType) {
        if (!NativeUtil.isNetworkAvailable()) {
            String tip = NativeUtil.getLanguageTextByKey("share_fb_have_no_network");
            NativeUtil.toastTip(tip);
            NativeUtil.shareCallbackOnGLThread(6, 0);
            return;
        }

        // Writes the shared content type 4 into ChannelUtil, so later result-page builds that read
        // it take neither the 0 nor the 1 branch until something else resets it.
        ChannelUtil.sShareContentType = 4;
        ShareContent shareContent = new ShareContent();
        shareContent.setTargetUrl(url);
        shareContent.setTitle(title);
        shareContent.setDesc(description);
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        shareContent.setScene(sceneType);
        shareContent.setShareType(shareType);
        shareContent.setTargetUrl(url);
        shareContent.setImageUrl(imageUrl);
        // The same image URL is stored both as the remote image URL and as the image path.
        shareContent.setImgPath(imageUrl);
        // Only types 6 and 7 start a share; any other shareType builds the content and then does
        // nothing.
        if (shareType == 6) {
            shareToWechat(activity, shareContent);
        } else if (shareType == 7) {
            shareToWechatMoment(activity, shareContent);
        }
    }

    private static Dialog createDialog(Activity context) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        // The window background is made transparent so that only the rounded layout of the dialog
        // is visible.
        View view = dialog.getWindow().getDecorView().getRootView();
        view.setBackgroundResource(android.R.color.transparent); // 设置windows背景为透明
        dialog.setContentView(R.layout.dialog_pay_attention_wechat_public);

        MsgTextView title = (MsgTextView) dialog.findViewById(R.id.title_textview);
        title.setTextSize(24);
        title.setText(R.string.pay_attention_wechat_public);
        ImageView bt = (ImageView) dialog.findViewById(R.id.close_button);
        dialog.setCanceledOnTouchOutside(false);   // 点击dialog外部，dialog不消失
        bt.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      dialog.dismiss();
                                  }
                              }
        );
        TextView detail = (TextView) dialog.findViewById(R.id.txt_pay_attention_wechat_detail);
        detail.setText(Html.fromHtml(GameApp.mContext.getString(R.string.pay_attention_wechat_public_detail)));
        Button openWechatButton = (Button) dialog.findViewById(R.id.btn_open_wechat);
        // The report area is 2405 when the tab id is 200 and 5006 otherwise; it is used for the
        // show report (action 1) and the click report (action 2).
        final int tadId = NativeUtil.getTadId() == 200 ? 2405 : 5006;
        openWechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                reportTabShow(tadId, 2);
                if (!NetworkUtil.isNetworkAvailable(GameApp.mContext)) {
                    // With no network, the dialog is already dismissed and only a long toast is
                    // shown.
                    Toast.makeText(GameApp.mContext, R.string.share_fb_have_no_network, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        ClipboardManager clipboard = (ClipboardManager)
                                GameApp.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        String target = GameApp.mContext.getString(R.string.wechat_public_name);
                        // The account name is copied to the clipboard before WeChat is launched,
                        // so it stays copied even if the launch fails.
                        clipboard.setText(target);
                        Toast tt = Toast.makeText(GameApp.mContext, R.string.copy_successful,
                                Toast.LENGTH_SHORT);
                        tt.setGravity(Gravity.CENTER, 0, 0);
                        tt.show();

                        // getLaunchIntentForPackage returns null when WeChat is not installed; the
                        // failed launch that follows is caught below and shown as the
                        // not-installed toast.
                        Intent intent = GameApp.mContext.getPackageManager().getLaunchIntentForPackage
                                (EPlatform.WeChat.getPkgName());
                        Activity activity = AppActivity.getActivityRef();
                        if (activity != null) {
                            activity.startActivity(intent);
                            // The preference and the wait flags are set only after startActivity
                            // returns, and only when a current activity exists.
                            PrefsUtil.setBoolean("key_open_wechat_public", true);
                            WAITING_WECHAT_RESPONSE = true;
                            START_TIME = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        Toast tt = Toast.makeText(GameApp.mContext, R.string.not_install_wechat,
                                Toast.LENGTH_LONG);
                        tt.show();
                    }
                }
            }
        });
        // Reported each time a dialog is created, before it is shown.
        reportTabShow(tadId, 1);
        return dialog;
    }

    // 显示需要关注微信公众号的弹出框
    public static void showPayAttentionWechatPublicDialog() {
        Activity activityRef = AppActivity.getActivityRef();
        // Does nothing when there is no current activity; each call builds a new dialog, so the
        // show event is reported again every time.
        if (activityRef != null) {
            createDialog(activityRef).show();
        }
    }

}

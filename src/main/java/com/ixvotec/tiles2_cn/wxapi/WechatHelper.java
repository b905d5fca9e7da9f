/*
 * Singleton that connects the share/auth registry to WeChat. Its constructor registers the one
 * instance as both share listener and OAuth client. Each share call builds a new WeChatShareApi
 * with the chat or timeline scene. auth, refreshToken and requestUserInfo lazily create a single
 * WechatAuth and then reuse it. onResp is called by the entry activities. It maps WeChat's error
 * code to a share result, sends login responses to WechatAuth and sends all other responses to the
 * registry's share callback.
 */
package com.ixvotec.tiles2_cn.wxapi;

import android.content.Context;

import com.ixvotec.sharebase.AppConfig;
import com.ixvotec.sharebase.ShareParams;
import com.ixvotec.sharebase.auth.AuthResultListener;
import com.ixvotec.sharebase.auth.OAuthClient;
import com.ixvotec.sharebase.share.ShareResponseCallback;
import com.ixvotec.sharebase.share.WechatShareListener;
import com.ixvotec.sharebase.ShareAuthRegistry;
import com.ixvotec.sharebase.WechatTokenStore;
import com.ixvotec.tiles2_cn.wxapi.auth.WechatAuth;
import com.ixvotec.wechat.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WechatHelper implements OAuthClient, WechatShareListener {

    /**
     * Created by whichever of auth, refreshToken or requestUserInfo runs first. After that, the
     * context, appKey and appSecret passed to later calls are ignored.
     */
    private WechatAuth mWechatAuth = null;
    private ShareResponseCallback mCallback = null;

    /**
     * The constructor is private, so the holder's instance is the only one. Registering here means
     * the registry learns about this helper the first time getInstance is called.
     */
    private WechatHelper() {
        ShareAuthRegistry manager = ShareAuthRegistry.getInstance();
        manager.setShareListener(this);
        manager.setOAuthClient(this);
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE only when getInstance first touches this class,
     * so creation is lazy and happens once.
     */
    static final class WechatHelperHolder {
        static final WechatHelper INSTANCE = new WechatHelper();
    }

    /**
     * 分享文字到聊天界面
     * 
     * @param context
     * @param info 分享的内容信息
     */
    @Override
    public void onShareWechat(Context context, ShareParams info) {
        WeChatShareApi api = new WeChatShareApi(context);
        api.shareContent(info, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享文字到朋友圈
     * 
     * @param context
     * @param info 分享的内容信息
     */
    @Override
    public void onShareWechatTimeline(Context context, ShareParams info) {
        WeChatShareApi api = new WeChatShareApi(context);
        // Same flow as onShareWechat, but with the timeline scene.
        api.shareContent(info, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static WechatHelper getInstance() {
        return WechatHelperHolder.INSTANCE;
    }

    /**
     * 授权登录
     * 
     * @param context
     * @param appKey 平台注册id
     * @param appSecret 平台提供的密钥，用于请求token
     */
    @Override
    public void auth(Context context, String appKey, String appSecret) {
        if (mWechatAuth == null) {
            mWechatAuth = new WechatAuth(context, appKey, appSecret);
        }
        mWechatAuth.authLogin();
    }

    /**
     * 刷新令牌
     * 
     * @param context
     * @param appKey 平台注册id
     * @param appSecret 平台提供的密钥，用于请求token
     */
    public void refreshToken(Context context, String appKey, String appSecret) {
        if (mWechatAuth == null) {
            mWechatAuth = new WechatAuth(context, appKey, appSecret);
        }
        // Passing true refreshes without reporting to the AuthCallback.
        mWechatAuth.refreshToken(true);
    }

    /**
     * 分享、登录结果返回
     * 
     * @param baseResp 分享或者登录的返回结果
     */
    public void onResp(BaseResp baseResp) {
        // Error codes other than ERR_OK and ERR_USER_CANCEL keep the FAIL default, e.g.
        // ERR_AUTH_DENIED is reported as FAIL.
        int result = ShareResponseCallback.FAIL;
        switch (baseResp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = ShareResponseCallback.SUCCESS; // 成功
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = ShareResponseCallback.CANCEL; // 取消
            break;
        }
        // Login responses have SendAuth.TYPE and go to WechatAuth, which exchanges the code for a
        // token. They are silently dropped if no WechatAuth exists yet in this process.
        if (baseResp.getType() == SendAuth.TYPE) {
            if (mWechatAuth != null) {
                mWechatAuth.responseCode((SendAuth.Resp) baseResp);
            }
        } else {
            // Share results go to whatever callback the registry holds at the moment the response
            // arrives.
            ShareResponseCallback callback = ShareAuthRegistry.getInstance().getShareCallback();
            if (callback != null) {
                callback.onResponse(result);
            }
        }
    }

    /**
     * 根据accesstoken 、openid 获取用户信息
     * 
     * @param resp 请求结果的回调接口
     */
    @Override
    public void requestUserInfo(Context context,AuthResultListener resp) {
        String pkg = context.getPackageName();
        String appKey = AppConfig.getAppId(pkg);
        if (mWechatAuth == null) {
            // When no WechatAuth exists yet, the secret is looked up from AppConfig for the same
            // package as the app id.
            String appSecret = AppConfig.getAppSecret(pkg);
            mWechatAuth = new WechatAuth(context, appKey, appSecret);
        }
        WechatTokenStore.Token tokenData = WechatTokenStore.getInstance().getToken(context, appKey);
        // Without a stored token, the listener gets a failure carrying the not-logged-in message
        // and no network request is made.
        if (tokenData != null) {
            mWechatAuth.accessUserInfo(tokenData.accessToken, tokenData.openId, resp);
        } else {
            resp.onResp(false,context.getString(R.string.checked_not_login));
        }
    }

}

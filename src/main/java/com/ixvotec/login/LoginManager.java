package com.ixvotec.login;

import com.ixvotec.sharebase.auth.AuthResultListener;
import com.ixvotec.sharebase.login.PlatformLoginCallback;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PlatformBridge;

import java.util.HashMap;

/**
 * The game's sign-in, by the game's login types (1001 WeChat, 1003 QQ): it signs in through TencentLogin and
 * answers the game through the bridge (loginCallback, reqMeInfoCallback, reqMeFriendsCallback).
 */
public class LoginManager implements PlatformLoginCallback {
    public static final int TYPE_WECHAT = 1001;
    public static final int TYPE_QQ = 1003;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private LoginManager() {
        TencentLogin.getInstance().setLoginCallback(this);
    }

    private static PlatformBridge bridge() {
        return NativeUtil.getPlatformBridge();
    }

    private static int platformOf(int type) {
        if (type == TYPE_WECHAT) {
            return com.ixvotec.sharebase.login.LoginManager.PLATFORM_WECHAT;
        }
        return type == TYPE_QQ ? com.ixvotec.sharebase.login.LoginManager.PLATFORM_QQ
                : com.ixvotec.sharebase.login.LoginManager.PLATFORM_NONE;
    }

    private static int typeOf(int platform) {
        return platform == com.ixvotec.sharebase.login.LoginManager.PLATFORM_WECHAT ? TYPE_WECHAT : TYPE_QQ;
    }

    public void loginIn(AppActivity activity, int type) {
        TencentLogin.getInstance().login(platformOf(type));
    }

    @Override
    public void onLoginResult(int platform, int result) {
        boolean ok = result == ERR_OK;
        bridge().loginCallbackOnGLThread(typeOf(platform), ok ? 1 : 0, ok ? TencentLogin.getInstance().getToken() : "");
    }

    @Override
    public void callAppAuth() {
    }

    public void loginOut(int type) {
        if (isLogin(type)) {
            TencentLogin.getInstance().logout();
        }
    }

    public boolean isLogin(int type) {
        return platformOf(type) != com.ixvotec.sharebase.login.LoginManager.PLATFORM_NONE
                && TencentLogin.getInstance().getLoginPlatform() == platformOf(type);
    }

    public String getToken(int type) {
        return isLogin(type) ? TencentLogin.getInstance().getToken() : "";
    }

    /** Answers the user info as {"data":{"id","name","url"}}, or "" when it could not be had. */
    public void reqMeInfo(final int type) {
        if (!isLogin(type)) {
            bridge().reqMeInfoCallbackOnGLThread(type, "", false);
            return;
        }
        TencentLogin.getInstance().getUserInfo(new AuthResultListener() {
            @Override
            public void onResp(boolean result, String info) {
                bridge().reqMeInfoCallbackOnGLThread(type, result ? info : "", false);
            }
        });
    }

    /** WeChat's sign-in gives no friend list, so the signed-in user's friends are an empty list. */
    public void reqMeFriends(int type) {
        bridge().reqMeFriendsCallbackOnGLThread(type, isLogin(type) ? "{\"data\":[]}" : "");
    }

    /** The picture of the signed-in user; other users' pictures are not known here. */
    public String getUserPictureById(String id) {
        HashMap<String, String> me = TencentLogin.getInstance().getUserInfo();
        return id != null && id.equals(me.get("id")) ? me.get("url") : "";
    }

    /** Nothing of a sign-in waits on the game's pages in this build. */
    public void activityOnPause() {
    }
}

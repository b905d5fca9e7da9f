package com.ixvotec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixvotec.share.ShareJobs;
import com.ixvotec.sharebase.AppConfig;
import com.ixvotec.sharebase.f;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void weChatSignInStoresTheTokenAnswersTheUserAndRefreshesAnExpiredToken() throws Exception {
        AppActivity activity = ShareJobs.start();
        LoginManager login = LoginManager.getInstance();

        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        login.loginIn(activity, 1001);
        ShareJobs.weChatAnswers();
        assertEquals("loginCallback(1001, 0, )", ShareJobs.await("loginCallback"));
        assertFalse(login.isLogin(1001));

        NativeGame.reset();
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_OK;
        login.loginIn(activity, 1001);
        ShareJobs.weChatAnswers();
        String answer = ShareJobs.await("loginCallback");
        String token = login.getToken(1001);
        assertTrue(token.startsWith("AT"));
        assertEquals("loginCallback(1001, 1, " + token + ")", answer);
        assertTrue(login.isLogin(1001));

        login.reqMeInfo(1001);
        assertTrue(ShareJobs.await("reqMeInfoCallback").contains("Tiles Player"));
        assertEquals("http://wx.qlogo.example/mmopen/tiles2player/96", login.getUserPictureById("uTiles2Player0001"));
        login.reqMeFriends(1001);
        assertEquals("reqMeFriendsCallback(1001, {\"data\":[]})", ShareJobs.await("reqMeFriendsCallback"));

        String appId = AppConfig.getAppId(GameApp.mContext.getPackageName());
        f.a_2 stored = f.a().c(GameApp.mContext, appId);
        stored.b = System.currentTimeMillis() - 1;
        f.a().a(GameApp.mContext, appId, stored);
        assertFalse(TencentLogin.getInstance().isWechatAccessTokenValid());
        TencentLogin.getInstance().refreshAccessToken(res -> NativeUtil.refreshTencentTokenCallback(res == 0, 1001));
        assertEquals("refreshTencentTokenCallback(true, 1001)", ShareJobs.await("refreshTencentTokenCallback"));
        assertTrue(TencentLogin.getInstance().isWechatAccessTokenValid());
        assertNotEquals(token, login.getToken(1001));
    }
}

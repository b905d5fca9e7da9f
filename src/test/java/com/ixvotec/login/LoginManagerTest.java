package com.ixvotec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixvotec.share.ChannelUtil;
import com.ixvotec.share.ShareJobs;
import com.ixvotec.sharebase.AppConfig;
import com.ixvotec.sharebase.f;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShareUploadUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nativegame.NativeGame;
import stubserver.ShareServer;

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

        ChannelUtil.generateNewShareUUID();
        String uuid = ChannelUtil.getCurrentShareUUID();
        ShareUploadUtil.getTopChartsSharePic("{\"data\":[{\"fbid\":\"u1\",\"nickname\":\"Ann\",\"star\":5,\"score\":\"900\"},"
                + "{\"fbid\":\"uTiles2Player0001\",\"nickname\":\"Tiles Player\",\"star\":3,\"score\":\"800\"}]}");
        for (int i = 0; i < 100 && !ShareServer.received.containsKey(uuid + "/rank_banner"); i++) {
            Thread.sleep(50);
        }
        JSONObject picture = new JSONObject(ShareServer.received.get(uuid + "/rank_banner"));
        assertEquals(2, picture.getInt("user_ranking"));
        assertEquals(token, picture.getString("access_token"));
        assertEquals(2, picture.getJSONArray("list").length());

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

/*
 * Drives the share module's sign-in, profile, ranking and token jobs through the bridge ShareJobs
 * gives, with the WeChat SDK's answer code set on WXAPIFactory before each sign-in. A cancelled
 * sign-in answers 0 with an empty token and leaves the user signed out; an accepted one stores a
 * token, answers it and enables the profile, friends and ranking calls. The stored token is then
 * aged through WechatTokenStore to check a refresh, first through the refresh token and then, when
 * that is refused, through a fresh sign-in. A second test covers the mobile login dialog and the
 * first-login reward tips.
 */
package com.ixvotec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvotec.share.ChannelUtil;
import com.ixvotec.share.ShareJobs;
import com.ixvotec.sharebase.AppConfig;
import com.ixvotec.sharebase.WechatTokenStore;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.PlatformBridge;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import nativegame.NativeGame;
import stubserver.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void weChatSignInStoresTheTokenAnswersTheUserAndRefreshesAnExpiredToken() throws Exception {
        ShareJobs.start();
        PlatformBridge login = ShareJobs.bridge();

        // The answer code is read when weChatAnswers delivers the SDK's reply, so it must be set
        // before that call.
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        login.loginIn(1001);
        ShareJobs.weChatAnswers();
        assertEquals("loginCallback(1001, 0, )", ShareJobs.await("loginCallback"));
        assertFalse(login.isLogin(1001));

        // Cleared so await finds this sign-in's callback and not the cancelled one's.
        NativeGame.reset();
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_OK;
        login.loginIn(1001);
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

        // The signed-in user scores 800 against 900, so the ranking picture sent to the server
        // places them second.
        login.openRanking(6, "{\"data\":[{\"fbid\":\"u1\",\"nickname\":\"Ann\",\"star\":5,\"score\":\"900\"},"
                + "{\"fbid\":\"uTiles2Player0001\",\"nickname\":\"Tiles Player\",\"star\":3,\"score\":\"800\"}]}");
        String uuid = ChannelUtil.getCurrentShareUUID();
        // Polls the share server for up to 100 rounds of 50 ms, about 5 s, keyed by the current
        // share UUID plus "/rank_banner".
        for (int i = 0; i < 100 && !ShareServer.received.containsKey(uuid + "/rank_banner"); i++) {
            Thread.sleep(50);
        }
        JSONObject picture = new JSONObject(ShareServer.received.get(uuid + "/rank_banner"));
        assertEquals(2, picture.getInt("user_ranking"));
        assertEquals(token, picture.getString("access_token"));
        assertEquals(2, picture.getJSONArray("list").length());

        String appId = AppConfig.getAppId(GameApp.mContext.getPackageName());
        WechatTokenStore.Token stored = WechatTokenStore.getInstance().getToken(GameApp.mContext, appId);
        // Moving the expiry 1 ms into the past makes the silent token invalid, so the refresh
        // below must fetch a new token.
        stored.expiresAt = System.currentTimeMillis() - 1;
        WechatTokenStore.getInstance().saveToken(GameApp.mContext, appId, stored);
        assertFalse(login.getTencentSlientTokenVaild(1001));
        login.refreshTencentSlientToken(1001);
        assertEquals("refreshTencentTokenCallback(true, 1001)", ShareJobs.await("refreshTencentTokenCallback"));
        assertTrue(login.getTencentSlientTokenVaild(1001));
        assertNotEquals(token, login.getToken(1001));
        assertTrue(login.getTencentNotSlientTokenVaild(1001));

        stored = WechatTokenStore.getInstance().getToken(GameApp.mContext, appId);
        // An expired token with a refresh token the API refuses; the refresh then falls back to a
        // new sign-in, and the callback still reports true.
        stored.expiresAt = 0;
        stored.refreshToken = "RTrevoked";
        WechatTokenStore.getInstance().saveToken(GameApp.mContext, appId, stored);
        NativeGame.reset();
        login.refreshTencentSlientToken(1001);
        ShareJobs.weChatAnswers(); // the API refused the refresh token: WeChat is asked to sign in again
        assertEquals("refreshTencentTokenCallback(true, 1001)", ShareJobs.await("refreshTencentTokenCallback"));
        assertTrue(login.getTencentSlientTokenVaild(1001));

        login.loginOut(1001);
        assertFalse(login.isLogin(1001));
        // Signing out clears the stored token, so getToken answers an empty string.
        assertEquals("", login.getToken(1001));
    }

    @Test
    public void theMobileLoginDialogClosesOnSuccessAndTheFirstLoginRewardShows() throws Exception {
        ShareJobs.start();
        ShareJobs.bridge().showMobileLoginDialog();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // A callback of 0 closes the waiting dialog and tells the game through
        // mobileLoginDialogClose.
        ShareJobs.bridge().mobileLoginCallback(0);
        assertFalse(waiting.isShowing());
        assertEquals("mobileLoginDialogClose()", NativeGame.last("mobileLoginDialogClose"));

        ShareJobs.bridge().showFirstLoginRewardTips(50);
        WindowManager windows = (WindowManager) GameApp.mContext.getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) shadowOf(windows)).getViews();
        // The tips are added straight to the window manager, so the last view added is the tips
        // view, its text formatted with the reward of 50.
        View tips = shown.get(shown.size() - 1);
        assertEquals(GameApp.mContext.getString(R.string.login_reward_tips, 50),
                ((TextView) tips.findViewById(R.id.msg_toast_text)).getText().toString());
    }
}

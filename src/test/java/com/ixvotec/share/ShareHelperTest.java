/*
 * Checks each share route the game starts through the bridge: the request recorded in
 * WXAPIFactory.sent, the answer WeChat's entry activity delivers, and the shareCallback the native
 * game receives. ShareJobs.start launches the game with WeChat installed and a screen picture
 * saved. Each test then clears WXAPIFactory.sent and sets sShareContentType to 1, because both are
 * static and would otherwise carry over from earlier tests. Uploads to ShareServer finish off the
 * test thread, so tests poll preferences or ShareServer.received in 50 ms steps for up to about 5
 * s before they assert.
 */
package com.ixvotec.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ShareActivity;
import com.ixvotec.tile2.ui.SpringShareActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.GameDataUtil;
import com.ixvotec.util.PrefsUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nativegame.NativeGame;
import stubserver.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private AppActivity mActivity;

    @Before
    public void startGame() throws Exception {
        mActivity = ShareJobs.start();
        WXAPIFactory.sent.clear();
        // sShareContentType is static, so it is set again before every test.
        ChannelUtil.sShareContentType = 1;
    }

    private static SendMessageToWX.Req lastWeChatShare() {
        return (SendMessageToWX.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
    }

    @Test
    public void pictureShareReachesWeChatAndTheGameHearsTheResult() throws Exception {
        String picture = GameDataUtil.getCDbgImagePath();
        // With share type 3 the request goes to the chat scene, carrying the saved picture's path
        // and the given text as description.
        ShareJobs.bridge().pictureShare(3, picture, "my best song");

        SendMessageToWX.Req req = lastWeChatShare();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(picture, ((WXImageObject) req.message.mediaObject).imagePath);
        assertEquals("my best song", req.message.description);
        // The callback arrives only after weChatAnswers has opened WeChat's entry activity with
        // the answer.
        ShareJobs.weChatAnswers();
        assertEquals("shareCallback(6, 1)", ShareJobs.await("shareCallback"));
    }

    @Test
    public void resultShareFromTheShareScreenUploadsTheTrackAndSharesToMoments() throws Exception {
        String track = "{\"play_track\":[[\"piano\",\"c4\",120]]}";
        // The track is handed over before the share, so the upload later stores it under
        // uuid/audio.
        ShareJobs.bridge().ShareMusicTrack(track, 12, 1);
        ShareJobs.bridge().resultPageClickShare(1, 0);
        // The song name is set after resultPageClickShare, and the WeChat title and the uploaded
        // info below are still expected to carry it.
        NativeGame.set("songName", "Canon");
        String uuid = ChannelUtil.getCurrentShareUUID();
        // Waits up to 100 × 50 ms for the share page address to be stored, stopping as soon as it
        // is non-empty.
        for (int i = 0; i < 100 && PrefsUtil.getString("key_share_h5_url", "").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("http://share.tiles2.example/s/" + uuid, PrefsUtil.getString("key_share_h5_url", ""));

        // launchShareActivity only starts the share screen, so the test builds that activity from
        // the started intent and clicks the Moments button in its dialog.
        ShareJobs.bridge().launchShareActivity(0);
        Intent screen = shadowOf(mActivity).getNextStartedActivity();
        Robolectric.buildActivity(ShareActivity.class, screen).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_share_bottom_wechat_timeline).performClick();

        SendMessageToWX.Req req = lastWeChatShare();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Canon", req.message.title);
        assertEquals("http://share.tiles2.example/s/" + uuid, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        ShareJobs.weChatAnswers();
        assertEquals("shareCallback(7, 1)", ShareJobs.await("shareCallback"));
        // The info upload finishes on its own thread; the test waits for the uuid entry before
        // reading it and the audio entry.
        for (int i = 0; i < 100 && !ShareServer.received.containsKey(uuid); i++) {
            Thread.sleep(50);
        }
        assertEquals(track, ShareServer.received.get(uuid + "/audio"));
        assertTrue(ShareServer.received.get(uuid).contains("\"music_name\":\"Canon\""));
    }

    @Test
    public void aResultPictureShareUploadsTheGameInfoToComposeThePicture() throws Exception {
        // Name and score are set before the share because the banner upload below must carry them.
        NativeGame.set("songName", "Canon");
        NativeGame.set("score", "321");
        ShareJobs.bridge().resultPageClickShare(1, 3);
        String uuid = ChannelUtil.getCurrentShareUUID();
        for (int i = 0; i < 100 && PrefsUtil.getString("key_screenshot_url", "").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("http://share.tiles2.example/files/" + uuid + "/banner.png", PrefsUtil.getString("key_screenshot_url", ""));
        JSONObject info = new JSONObject(ShareServer.received.get(uuid + "/banner"));
        assertEquals("Canon", info.getString("name"));
        assertEquals("321", info.getString("score"));
    }

    @Test
    public void anInvitationSharesTheInvitePageToWeChat() throws Exception {
        ShareJobs.bridge().inviteFriends(3);

        SendMessageToWX.Req req = lastWeChatShare();
        // The test compares against ChannelUtil.getUrl(1, 3), so it holds whatever address that
        // call builds.
        assertEquals(ChannelUtil.getUrl(1, 3), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        ShareJobs.weChatAnswers();
        assertEquals("shareCallback(6, 1)", ShareJobs.await("shareCallback"));
    }

    @Test
    public void aRedPacketSharesItsPageToMomentsAndACancelAnswersFailure() throws Exception {
        // The cancel code is set only around the share call and restored in finally, because
        // answerErrCode is static and the other tests expect ERR_OK.
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        try {
            ShareJobs.bridge().redpacketShare("http://share.tiles2.example/redpacket/7", "Red packet", "Open it",
                    "http://share.tiles2.example/redpacket/7.png", 2, 7);
        } finally {
            WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_OK;
        }

        SendMessageToWX.Req req = lastWeChatShare();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://share.tiles2.example/redpacket/7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Red packet", req.message.title);
        ShareJobs.weChatAnswers();
        // The cancel reaches the game as 0 in the callback's second argument, where the successful
        // shares above give 1.
        assertEquals("shareCallback(7, 0)", ShareJobs.await("shareCallback"));
    }

    @Test
    public void theSpringShareScreenSendsItsBlessSentenceWithTheShare() throws Exception {
        // sHaveUpdateAudio is static, so this test sets it explicitly instead of relying on its
        // value from earlier tests.
        ChannelUtil.sHaveUpdateAudio = false;
        ShareJobs.bridge().resultPageClickShare();
        String uuid = ChannelUtil.getCurrentShareUUID();
        NativeGame.set("songName", "Jasmine");
        NativeGame.set("score", "99");
        // The 2 passed here reappears as "bless":2 in the uploaded info.
        ShareJobs.bridge().launchSpringShareActivity(2);
        Robolectric.buildActivity(SpringShareActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_share_bottom_system).performClick();

        for (int i = 0; i < 100 && !ShareServer.received.containsKey(uuid); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShareServer.received.get(uuid).contains("\"bless\":2"));
        assertTrue(ShareServer.received.get(uuid).contains("\"score\":\"99\",\"music_name\":\"Jasmine\""));
        // After the share, the static bless index has been put back to -1.
        assertEquals(-1, ChannelUtil.BLESS_SENTENCES_INDEX);
    }

    @Test
    public void withoutWeChatARankingShareGoesThroughTheSystemChooser() throws Exception {
        // With WeChat's package removed, the ranking share falls back to a system chooser started
        // for result, and nothing is sent to WeChat.
        shadowOf(GameApp.mContext.getPackageManager()).removePackage(EPlatform.WeChat.getPkgName());
        ShareJobs.bridge().rankingShare(7, GameDataUtil.getCDbgImagePath());

        Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Even a cancelled chooser result reaches the game as shareCallback(5, 1).
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("shareCallback(5, 1)", ShareJobs.await("shareCallback"));
        assertTrue(WXAPIFactory.sent.isEmpty());
    }

    @Test
    public void offlineShareAnswersFailureAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) GameApp.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the share fail at once: the game gets (7, 0) and no WeChat
        // request is recorded.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShareJobs.bridge().socialShare("100", "Canon", GameDataUtil.getCDbgImagePath(), 7);

        assertEquals("shareCallback(7, 0)", ShareJobs.await("shareCallback"));
        assertTrue(WXAPIFactory.sent.isEmpty());
    }

    @Test
    public void followingThePublicAccountCopiesItsNameOpensWeChatAndRewardsOnce() {
        // A launcher activity is registered for WeChat's package, so opening WeChat resolves to an
        // intent whose package the test can check.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = EPlatform.WeChat.getPkgName();
        launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(GameApp.mContext.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(EPlatform.WeChat.getPkgName()), launcher);
        ShareJobs.bridge().showAttentionWeChatPublicDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_wechat).performClick();

        ClipboardManager clipboard = (ClipboardManager) GameApp.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(GameApp.mContext.getString(R.string.wechat_public_name), clipboard.getText().toString());
        assertEquals(EPlatform.WeChat.getPkgName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getPackageName());
        // Opening WeChat only sets key_open_wechat_public. wechatPublicRewardCallback then grants
        // the reward and clears the flag, so the reward follows one opening once.
        assertTrue(PrefsUtil.getBoolean("key_open_wechat_public", false));
        assertFalse(ShareJobs.bridge().hadGetWechatPublicReward());
        ShareJobs.bridge().wechatPublicRewardCallback();
        assertTrue(ShareJobs.bridge().hadGetWechatPublicReward());
        assertFalse(PrefsUtil.getBoolean("key_open_wechat_public", true));
    }
}

package com.ixvotec.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ijinshan.cloudconfig.CloudConfigStore;
import com.ijinshan.cloudconfig.prefs.CloudConfigPrefs;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.webview.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CloudConfigServer;
import stubserver.GameAdServer;

/**
 * The floating gift icon: shown when the cloud's icon type asks for it, its image fetched, a tap opens its page;
 * the cloud's gift switch also puts the gift center's page in the interstitial's place.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftIconTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        GameAdServer.install();
        // The cloud config keeps its document beyond a test: start each with none.
        CloudConfigManager.getInstance();
        CloudConfigPrefs.getInstanse().putString("local_document", null);
        CloudConfigServer.install();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private View icon() {
        return activity.findViewById(android.R.id.content).findViewWithTag("gift_icon");
    }

    @Test
    public void cloudOpensTheIconWhoseTapOpensItsPage() throws Exception {
        NativeUtil.getPlatformBridge().showGifIcon(0, 40, 100, 100, "", "");
        assertNull("the icon stays hidden while the cloud has no icon type", icon());

        CloudConfigStore.pull("en", true);
        NativeUtil.getPlatformBridge().showGifIcon(0, 40, 100, 100, "", "");
        final ImageView icon = (ImageView) icon();
        AdJobTest.waitUntil(() -> icon.getDrawable() != null);
        icon.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=196280",
                opened.getDataString());

        NativeUtil.getPlatformBridge().hideGifIcon();
        assertNull(icon());

        // The same cloud switch puts the gift center's page in the interstitial's place.
        assertTrue(NativeUtil.getPlatformBridge().canAdShow(2, 0, 0, false));
        NativeUtil.getPlatformBridge().showAd(2, 0, 0);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=196261",
                page.getStringExtra(WebViewActivity.WEBVIEW_URL));
    }
}

/*
 * Opens the points-centre web shell the way a host activity would. openWebShellActivity queues an
 * intent on the host, and the test builds OrionScoreWebShellActivity from it. It checks the title,
 * loaded URL, JavaScript setting and bridge against what was passed in and against ScoreUserData.
 * The score user is created first with newUser, so the bridge has a device id and user id to
 * report, and the title bar's back icon finishes the shell.
 */
package com.cmcm.orion.picks.api;

import static com.cmcm.orion.picks.api.OrionScoreUtilTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.webview.WebViewEx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class OrionScoreWebShellActivityTest {
    /**
     * The address ends in "?" and is expected to be loaded exactly as given.
     */
    private static final String PAGE = "http://score.example/activity/2018/can-point/dist/?";

    /** The points centre page opens in the shell, whose bridge tells the page who the user is. */
    @Test
    public void opensThePointsCentreWithItsBridge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScoreServer.install();
        AdSdk.applicationInit(app, "905", "", false, true);
        String user = newUser(app);
        // A plain Activity is the host, so the started intent is read from its shadow rather than
        // from the application's.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OrionScoreUtil.openWebShellActivity(host, "1201", PAGE, "Points centre");
        Intent intent = shadowOf(host).getNextStartedActivity();
        OrionScoreWebShellActivity shell = Robolectric.buildActivity(OrionScoreWebShellActivity.class, intent).setup().get();

        assertEquals("Points centre", ((TextView) shell.findViewById(R.id.title_bar_title)).getText().toString());
        WebViewEx web = shell.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The bridge is looked up under WebViewEx.BRIDGE_NAME, and its getUserInfo JSON must carry
        // the device id and user id of the user just created.
        WebViewEx.Bridge bridge = (WebViewEx.Bridge) shadowOf(web).getJavascriptInterface(WebViewEx.BRIDGE_NAME);
        JSONObject info = new JSONObject(bridge.getUserInfo());
        assertEquals(user, info.getString("device_id"));
        assertEquals(ScoreUserData.getInstance().getUserId(), info.getString("user_id"));

        shell.findViewById(R.id.title_bar_back_icon).performClick();
        assertTrue(shell.isFinishing());
    }
}

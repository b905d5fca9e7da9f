/*
 * Covers when OrionScoreTagView.createTagView builds a badge for an AdItem and how attachToView
 * places it, using one JSON for a score ad with reward_type 10, a copy changed to 20, and
 * AdShowLimiter's shown count for the current time.
 */
package com.cmcm.orion.picks.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.FrameLayout;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.picks.internal.loader.AdShowLimiter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrionScoreTagViewTest {
    /** A score ad's badge is added to a view once; other ads, and score ads past the day's limit, get none. */
    @Test
    public void badgeForScoreAdsOnceUntilTheLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdSdk.applicationInit(app, "905", "", false, true);
        // The same JSON feeds the AdItems below; reward_type 10 is the score ad that gets a badge.
        JSONObject json = new JSONObject().put("pkg", "com.example.runner").put("reward_type", 10)
                .put("open_tracking_url", "http://score.example/api/score?ad=runner");
        FrameLayout parent = new FrameLayout(app);
        // Two separate badge views attached to one parent still leave a single child, so
        // attachToView does not stack badges.
        OrionScoreTagView.createTagView(app, new AdItem(json)).attachToView(app, parent);
        OrionScoreTagView.createTagView(app, new AdItem(json)).attachToView(app, parent);
        assertEquals(1, parent.getChildCount());

        // The JSON is copied through its string form, so putting 20 leaves the original at 10 for
        // the final check.
        assertNull(OrionScoreTagView.createTagView(app, new AdItem(new JSONObject(json.toString()).put("reward_type", 20))));
        for (int i = 0; i < 5; i++) {
            // Five shows stamped with the current time count toward today's total, enough to leave
            // the same score ad without a badge.
            AdShowLimiter.addShownCount(System.currentTimeMillis());
        }
        assertNull(OrionScoreTagView.createTagView(app, new AdItem(json)));
    }
}

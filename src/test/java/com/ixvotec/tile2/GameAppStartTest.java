/*
 * Starts the launcher activity and checks that the Robolectric application, GameApp.mContext and
 * GameApp.getInstance() are one object, and that AppActivity.getActivityRef returns the activity
 * just started.
 */
package com.ixvotec.tile2;

import static org.junit.Assert.assertSame;

import com.ixvotec.tile2.ui.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameAppStartTest {

    @Test
    public void launcherStartsThroughTheManifestsApplication() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), GameApp.mContext);
        assertSame(GameApp.getInstance(), GameApp.mContext);
        assertSame(activity, AppActivity.getActivityRef());
    }
}

package com.ixvotec.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ixvotec.cloud.CloudDataManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.thread.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import stubserver.CloudConfigServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeCloudConfigTest {

    @Test
    public void pulledConfigIsReadThroughTheIpcClient() {
        CloudConfigServer.install();
        Robolectric.buildActivity(AppActivity.class).setup();
        Locale.setDefault(Locale.CHINA);
        CloudDataManager.getInstance().forceRefreshData(GameApp.mContext);
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertEquals(true, CloudDataManager.getInstance().getBooleanValue(2, "section_common", "show_countdown_widget", false));
        assertEquals(2, CloudDataManager.getInstance().getIntValue(2, "section_common", "phone_cfg_version", 0));
    }
}

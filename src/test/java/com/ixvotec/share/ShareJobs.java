package com.ixvotec.share;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.wxapi.WXEntryActivity;
import com.ixvotec.util.GameDataUtil;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PlatformBridge;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import nativegame.NativeGame;
import stubserver.ShareServer;

/** The start of the share and sign-in job tests: the game, the share server and WeChat's answers. */
public final class ShareJobs {
    private ShareJobs() {
    }

    /** Starts the game with the share server, WeChat installed and the game's screen picture saved. */
    public static AppActivity start() throws Exception {
        ShareServer.install();
        NativeGame.reset();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = EPlatform.WeChat.getPkgName();
        shadowOf(GameApp.mContext.getPackageManager()).installPackage(wechat);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(GameApp.mContext.getFilesDir(), GameDataUtil.CDBG_IMAGE_NAME))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    /** The bridge the native game calls. */
    public static PlatformBridge bridge() {
        return NativeUtil.getPlatformBridge();
    }

    /** WeChat's answer to the last request: the entry activity WeChat opens in the app. */
    public static void weChatAnswers() {
        Intent answer;
        do {
            answer = shadowOf(GameApp.getInstance()).getNextStartedActivity();
            assertNotNull("WeChat was not asked", answer);
        } while (!WXEntryActivity.class.getName().equals(answer.getComponent().getClassName()));
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /** The last native callback of that name, once the game's threads have made it. */
    public static String await(String name) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String call = NativeGame.last(name);
            if (call != null) {
                return call;
            }
            Thread.sleep(50);
        }
        return null;
    }

}

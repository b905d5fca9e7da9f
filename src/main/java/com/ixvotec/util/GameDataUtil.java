package com.ixvotec.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.share.ChannelUtil;
import com.ixvotec.util.progress.GameProgress;
import com.ixvotec.util.progress.LevelRecord;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;
import java.util.List;

/**
 * The game's threads and the game data the Java side reads from the engine's settings.
 */
public class GameDataUtil {
    /** The picture of the game screen that the engine saves for sharing, in the files dir. */
    public static final String CDBG_IMAGE_NAME = "cdbg_image.png";

    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        GameApp.getInstance().postDelayed(runnable, delayMillis);
    }

    /** The saved screen picture's path, or "" when there is none. */
    public static String getCDbgImagePath() {
        File file = new File(GameApp.mContext.getFilesDir(), CDBG_IMAGE_NAME);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /** The stars of the song being shared (ChannelUtil.sMid) in the engine's level records; 0 when it has none. */
    public static int getScoreLevel() {
        List<LevelRecord> records = GameProgress.getLevel();
        if (records != null) {
            for (LevelRecord record : records) {
                if (record.mMid == ChannelUtil.sMid) {
                    return record.star;
                }
            }
        }
        return 0;
    }

    /** The player's level shown in the hall. */
    public static int getHallLevel() {
        return GameProgress.getUserLevel();
    }

    public static int getABTestType() {
        return ActivityLauncher.getABTestCode() % 2;
    }

    public static void openUrl(String url) {
        ActivityLauncher.startActivity(GameApp.mContext, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the mail composer; the answer comes to the activity's onActivityResult with requestCode. */
    public static void sendEmail(String address, String subject, String content, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (address == null ? "" : address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Activity activity = AppActivity.getActivityRef();
        try {
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                ActivityLauncher.startActivity(GameApp.mContext, intent);
            }
        } catch (android.content.ActivityNotFoundException e) {
            LogUtil.error("GameDataUtil", "no mail app");
        }
    }

    /** Feedback by mail. */
    public static void onSendGmail() {
        sendEmail("", GameApp.mContext.getApplicationInfo().loadLabel(GameApp.mContext.getPackageManager())
                + " feedback", "", 2001);
    }

    /** Feedback through the feedback page. */
    public static void showFeedBackDialog() {
        NativeUtil.getPlatformBridge().showFeedbackH5();
    }
}

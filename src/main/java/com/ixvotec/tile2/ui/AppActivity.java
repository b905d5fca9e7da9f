package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.lang.ref.WeakReference;

/** The launcher: the game's engine activity. */
public class AppActivity extends Cocos2dxActivity {
    private static WeakReference<Activity> sActivityRef = new WeakReference<>(null);

    public static Activity getActivityRef() {
        return sActivityRef.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivityRef = new WeakReference<Activity>(this);
    }

    // ---- the week guide and the mail result (issue 8) ----
    public void showWeekGameGuideDialog() {
        new com.ixvotec.tile2.ui.view.WeekGuideDialog(this).show();
    }

    /** The mail composer that GameDataUtil.sendEmail opened (request 2001) has closed: 1 sent, 0 not. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            com.ixvotec.util.NativeUtil.getPlatformBridge().sendEmailCallbackOnGLThread(resultCode == RESULT_OK ? 1 : 0);
        }
    }
}

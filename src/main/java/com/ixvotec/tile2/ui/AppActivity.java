/*
 * Hosts the game engine and forwards its own lifecycle, back key and activity results to the ad,
 * pay and share helpers. It publishes itself through a weak static reference in onCreate so that
 * static helpers elsewhere can reach the live activity. It also owns the login progress dialog,
 * which showDialog creates on demand, closeLoading hides and dismissDialog discards.
 */
package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.ixvotec.ad.Ad;
import com.ixvotec.ad.AdFacade;
import com.ixvotec.internalpush.InternalPushBusiness;
import com.ixvotec.pay.PayAgentHolder;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.ui.view.WeekGuideDialog;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PrefsUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

/** The launcher: the game's engine activity. */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Weak so that a finished activity can be collected; it stays empty until onCreate runs.
     */
    private static WeakReference<Activity> sActivityRef = new WeakReference<>(null);

    /**
     * May return null, before the first onCreate or once the activity has been collected.
     */
    public static Activity getActivityRef() {
        return sActivityRef.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivityRef = new WeakReference<Activity>(this);
        for (Ad ad : ads()) ad.onCreate(this);
        PayAgentHolder.createInstance().onCreate(this);
    }

    // ---- the ads this activity hosts (reward video, interstitial) get its lifecycle ----
    private Ad[] ads() {
        // Builds a new array on each call; AdFacade decides which instance each getAdInstance call
        // returns.
        return new Ad[]{AdFacade.getAdInstance(this, 1, null), AdFacade.getAdInstance(this, 2, null)};
    }

    /** The game asks for it once it runs (initAdsAndSoOn): the cross-promotion's data for the chosen language. */
    public void initActive() {
        InternalPushBusiness.pullCloudConfigData(
                PrefsUtil.getString("key_language_selected", Locale.getDefault().getLanguage()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Ad ad : ads()) ad.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Ad ad : ads()) ad.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down the ads are told before super runs, the reverse of onStart and onResume,
        // where super runs first.
        for (Ad ad : ads()) ad.onPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (Ad ad : ads()) ad.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (Ad ad : ads()) ad.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first ad that consumes the key stops both the loop and the default back handling.
        for (Ad ad : ads()) {
            if (ad.onBackPressed()) return;
        }
        super.onBackPressed();
    }

    // ---- sharing and the mobile login ----
    private ProgressDialog mLoginDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches ShareHelper; 2001 is the request code that GameDataUtil.onSendGmail
        // passes to sendEmail.
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            // The mail composer that GameDataUtil.sendEmail opened: 1 sent, 0 not.
            NativeUtil.getPlatformBridge().sendEmailCallbackOnGLThread(resultCode == RESULT_OK ? 1 : 0);
        }
    }

    /** Shows the waiting dialog of the mobile login. */
    public void showDialog() {
        if (mLoginDialog == null) {
            mLoginDialog = new ProgressDialog(this);
            mLoginDialog.setIndeterminate(true);
            mLoginDialog.setCancelable(false);
        }
        mLoginDialog.show();
    }

    public void closeLoading() {
        if (mLoginDialog != null) {
            // Hides the dialog without discarding it, so the next showDialog shows the same dialog
            // again.
            mLoginDialog.hide();
        }
    }

    public void dismissDialog() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
            // Cleared so that the next showDialog builds a fresh dialog.
            mLoginDialog = null;
        }
    }

    // ---- the week guide ----
    public void showWeekGameGuideDialog() {
        new WeekGuideDialog(this).show();
    }
}

package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.ixvotec.share.ShareHelper;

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

    // ---- sharing and the mobile login (issue 6) ----
    private ProgressDialog mLoginDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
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
            mLoginDialog.hide();
        }
    }

    public void dismissDialog() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
    }
}

package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ixvotec.pay.PayAgentHolder;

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
        PayAgentHolder.createInstance().onCreate(this);
    }
}

/*
 * Shows one promoted game full screen from a JSON item passed as an intent extra, and keeps a weak
 * static reference to the live instance so other code can reach it through getActivityRef. start
 * launches it with the item string. onCreate builds the view with InternalPushFacade.promoView,
 * and the button reports the click and closes the screen. onDestroy clears the reference only when
 * it still points to this instance.
 */
package com.ixvotec.internalpush.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixvotec.internalpush.InternalPushFacade;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The cross-promotion's open screen: one promoted game, full screen, over the game while it starts. The game
 * closes it (closeOpenScreen); its button gets the game.
 */
public class OpenScreenActivity extends Activity {
    private static final String EXTRA_ITEM = "item";
    /**
     * Weak so a finished screen can still be collected; it starts empty, so getActivityRef returns
     * null before any screen has been created.
     */
    private static WeakReference<Activity> sActivityRef = new WeakReference<>(null);

    public static void start(Activity activity, String item) {
        activity.startActivity(new Intent(activity, OpenScreenActivity.class).putExtra(EXTRA_ITEM, item));
    }

    public static Activity getActivityRef() {
        return sActivityRef.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the view is built, so the reference exists even when the catch below finishes
        // the screen; onDestroy then clears it.
        sActivityRef = new WeakReference<Activity>(this);
        final String data = getIntent().getStringExtra(EXTRA_ITEM);
        // A missing extra or text that is not a JSON object makes the JSONObject constructor
        // throw, and the catch finishes the screen instead of showing an empty one.
        try {
            setContentView(InternalPushFacade.promoView(this, new JSONObject(data), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the raw item string from the intent, not the parsed object, then
                    // closes the screen.
                    InternalPushFacade.click(OpenScreenActivity.this, data);
                    closeOpenScreen();
                }
            }));
        } catch (JSONException | NullPointerException e) {
            Log.w("OpenScreenActivity", "no promoted game", e);
            finish();
        }
    }

    public void closeOpenScreen() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have replaced the reference, so only this instance's own
        // entry is cleared.
        if (sActivityRef.get() == this) {
            sActivityRef.clear();
        }
        super.onDestroy();
    }
}

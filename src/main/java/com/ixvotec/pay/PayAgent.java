package com.ixvotec.pay;

import android.app.Activity;
import android.content.Intent;

/** One way to pay: it follows the activity's life and sells products by id. */
public abstract class PayAgent {

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void pay(String productId, int count, PayCallback callback);

    /** The game is exiting; an agent whose SDK has an exit flow runs it. */
    public void exitGame(Activity activity) {
    }

    /** Arguments for a sync request to the agent's server; none by default. */
    public String[] getSyncReqArgs() {
        return null;
    }

    /** The product as this agent sells it, or null when the agent keeps no product table. */
    public ProductInfo getByProductId(String productId) {
        return null;
    }
}

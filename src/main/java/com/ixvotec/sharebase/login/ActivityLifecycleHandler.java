/*
 * Lets an activity pass its lifecycle events, new intents and activity results to one handler,
 * which can also report whether a given activity is a different one.
 */
package com.ixvotec.sharebase.login;

import android.app.Activity;
import android.content.Intent;

public interface ActivityLifecycleHandler {
    void onCreate(Activity activity);
    void onResume();
    void onPause();
    void onStop();
    void onDestroy(Activity activity);
    void onRestart();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    boolean IsDifferentActivity(Activity activity);
}

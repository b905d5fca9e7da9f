package com.ixvotec.share;

import android.content.Intent;

/** Receives the activity result of a share that another app handled. */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

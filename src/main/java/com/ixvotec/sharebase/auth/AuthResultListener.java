package com.ixvotec.sharebase.auth;

/**
 * Receives a success flag with an info string for the caller to process.
 */
public interface AuthResultListener {

    /**
     * if result success to process
     */
    public void onResp(boolean result, String info);
}

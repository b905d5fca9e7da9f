/*
 * Receives a score request's result code and its raw answer text, or null.
 */
package com.cmcm.orion.picks.api;

public interface ScoreRequestCallback {
    public void onResult(int code,String result);
}

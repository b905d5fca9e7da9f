package com.cmcm.orion.picks;

import android.graphics.Bitmap;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.api.OrionNativeAd;
import com.cmcm.orion.picks.impl.VastModel;
import com.cmcm.orion.picks.impl.net.response.BaseResponse;
import com.cmcm.orion.picks.internal.AdResponse;
import com.cmcm.orion.picks.internal.loader.AdItem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * The one callback type of the SDK's requests, loaders, dialogs and views. Each user overrides the
 * methods of its own kind; the others do nothing.
 */
public interface AdRequestCallback {
    /** HTTP (NetworkUtils). */
    default void onResponse(int code, HashMap<String, String> headers, InputStream result, String contentType, int len) {
    }

    default void onError(int code, AdError adError) {
    }

    /** Ad loaders (NativeAdLoader). */
    default void onAdLoaded(AdResponse response) {
    }

    default void onFailed(AdResponse response) {
    }

    /** The file cache (FileCacheLoader). */
    default void onComplete(String url, String path, boolean fromCache) {
    }

    default void onFailed(String url, AdError adError) {
    }

    /** The ads of a posid (AdManager). */
    default void onResult(String posid, List<AdItem> ads) {
    }

    /** The score server's answer, parsed; null when none came (the score requests). */
    default void onResult(int resultCode, BaseResponse response) {
    }

    /** The click handler, once the click is taken (ClickHandler). */
    default void onHandleDialogPositive() {
    }

    /** The download confirmation (DownloadConfirmHelper). */
    default void handleDownload() {
    }

    default void cancelDownload() {
    }

    /** The ad dialog of the points wall. */
    default void onCloseBtn() {
    }

    default void onActionClicked(OrionNativeAd ad, int status) {
    }

    /** System broadcasts (VastReceiver) and the host's lifecycle. */
    default void onScreenOff() {
    }

    default void onUserPresent() {
    }

    default void onVolumeChanged() {
    }

    default void onHostPause() {
    }

    default void onHostResume() {
    }

    default void onHostDestroy() {
    }

    default void onSystemVolumeChanged() {
    }

    /** The materials of a video ad, by address (MaterialLoader). */
    default void onSuccess(HashMap<String, String> materials, VastModel vastModel) {
    }

    default void onFailed(AdError adError) {
    }

    /** The video player's state (PlayerEngine's constants) and position (PlayerEngine). */
    default void onStateChanged(int state) {
    }

    default void onProgress(int position, int duration) {
    }

    /** A frame that replaces the decoded one (GifImageView). */
    default Bitmap getFrame() {
        return null;
    }
}

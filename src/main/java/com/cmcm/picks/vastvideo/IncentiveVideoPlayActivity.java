/*
 * Plays a cached VAST video full screen through a VastMediaPlayer drawn onto a TextureView, while
 * a static VastAdController, set before launch, holds the play position, the paused and showing
 * flags and sends the tracking reports. Playback needs both a play request and a ready surface:
 * startPlayback records the request, and onSurfaceTextureAvailable retries it when the surface
 * arrives. While playing, the activity posts itself to its handler every 200 ms to move the
 * progress bar, reveal the close button and send quartile reports. Pausing saves the position in
 * the controller, so a newly prepared player seeks back to it. Volume and screen-off broadcasts
 * feed applyVolume and the pause path, and for two ad show types finishing opens
 * VideoAdDetailActivity.
 */
package com.cmcm.picks.vastvideo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcm.orion.picks.impl.VastModel;
import com.cmcm.orion.picks.impl.VideoAdDetailActivity;
import com.cmcm.orion.picks.internal.loader.Ad;
import com.cmcm.orion.utils.Logger;
import com.cmcm.utils.ResourceUtils;

@TargetApi(14)
public class IncentiveVideoPlayActivity extends Activity implements TextureView.SurfaceTextureListener,
        View.OnClickListener, Runnable {

    protected ProgressBar progressBar;
    protected ImageView stretchImage;
    protected ImageView volumeImage;
    protected ImageView closeImage;
    protected View downloadView;
    private VolumeReceiver volumeReceiver;
    private ScreenOffReceiver screenOffReceiver;

    private VastTextureView textureView;
    protected SurfaceTexture surfaceTexture;
    /**
     * surfaceReady and playRequested let startPlayback and onSurfaceTextureAvailable arrive in
     * either order; whichever comes second does the player setup.
     */
    private boolean surfaceReady = false;
    private boolean playRequested = false;

    private Handler handler;

    /**
     * Created in initViews and released and nulled in onDestroy; the null checks in run,
     * pausePlayback, resumePlayback and onSurfaceTextureAvailable depend on that.
     */
    private VastMediaPlayer mediaPlayer;
    private VastModel vastModel;
    /**
     * Mirrors the last volume passed to applyVolume; the receiver reads it to tell a drop to 0
     * from an already silent state.
     */
    private boolean muted = true;
    private View fullScreenView;
    private boolean reportEnabled;
    private boolean needReportResume;
    protected TextView playTipText;
    protected ImageView playImage;

    /**
     * Duration in milliseconds, read from the player in onPrepared; it stays 0 until then.
     */
    private int videoLength;
    /**
     * Last position sampled by run or applyVolume; used in the resume and click reports.
     */
    private int currentPosition;

    /**
     * Static, so the launcher can hand the controller over before the activity exists;
     * setAdController must be called before the activity starts.
     */
    protected static VastAdController adController;
    /**
     * Optional and static; every use checks it for null first.
     */
    private static VastVideoProgressListener progressListener;

    public static void setAdController(VastAdController controller) {
        adController = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("IncentiveVideoPlayActivity", "onCreate");
        // The layout and every view id are looked up by resource name at runtime through
        // ResourceUtils.
        setContentView(ResourceUtils.getResourceId(this, "cm_activity_full_screen_video", "layout", getPackageName()));
        // Without a controller and a model there is nothing to play, so the listener hears a
        // failure and the activity closes.
        if (adController != null && adController.getVastModel() != null) {
            vastModel = adController.getVastModel();
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            initViews();
            initVolume();

            // This receiver stays registered from here until onDestroy, so a screen-off while
            // paused is still handled. The volume receiver, by contrast, is registered in every
            // onResume and dropped in every onPause.
            screenOffReceiver = new ScreenOffReceiver();
            screenOffReceiver.register();

            reportEnabled = true;
            needReportResume = false;
        } else {
            if (progressListener != null) {
                progressListener.onVastVideoShowFail("no cache ad");
            }
            // finish checks adController for null, so it is safe on this path where no controller
            // was set.
            finish();
        }
    }

    private void initViews() {
        // Created on the main thread, so run() and the fade tasks all execute on the UI thread.
        handler = new Handler();
        mediaPlayer = new VastMediaPlayer();
        // Plays on the media stream, which is the stream AudioVolumeHelper levels and the volume
        // broadcast are matched against in applyVolume.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        textureView = (VastTextureView) findViewById(ResourceUtils.getResourceId(this, "video_full_screen", "id",
                getPackageName()));
        textureView.setSurfaceTextureListener(this);
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(this, "video_full_screen_progress", "id",
                getPackageName()));
        stretchImage = (ImageView) findViewById(ResourceUtils.getResourceId(this, "vast_full_img_stranch", "id",
                getPackageName()));
        volumeImage = (ImageView) findViewById(ResourceUtils.getResourceId(this, "vast_full_img_volume", "id",
                getPackageName()));
        closeImage = (ImageView) findViewById(ResourceUtils.getResourceId(this, "close_video", "id",
                getPackageName()));
        downloadView = findViewById(ResourceUtils.getResourceId(this, "view_download", "id",
                getPackageName()));
        playImage = (ImageView) findViewById(ResourceUtils.getResourceId(this, "vast_video_play",
                "id", getPackageName()));
        playTipText = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_play_tip",
                "id", getPackageName()));
        fullScreenView = findViewById(ResourceUtils.getResourceId(this, "full_screen_video", "id", getPackageName()));

        // The download view appears later together with the close button, in showCloseButton.
        downloadView.setVisibility(View.GONE);
        stretchImage.setVisibility(View.GONE);

        // Detail and playable ads start without a close button; it returns through showCloseButton
        // at a quarter of the video for playable ads, or on a playback error.
        if (isDetailAdType() || isPlayableAdType()) {
            closeImage.setVisibility(View.GONE);
            hideControlsDelayed(2000);
        }

        volumeImage.setOnClickListener(this);
        fullScreenView.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        downloadView.setOnClickListener(this);

        adController.reportShow(0, videoLength);
        adController.reportStart(videoLength, 0);
        adController.reportCreativeView(0, videoLength);

        // The model is marked shown before the listener hears onVastVideoShow.
        vastModel.setShown(true);
        if (progressListener != null) {
            progressListener.onVastVideoShow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("IncentiveVideoPlayActivity", "onStart");
        // Another player is already on screen for this ad
        if (adController.isShowing()) {
            finish();
        }
        // Claims the showing flag; onPause clears it, and finish reads it to decide whether to
        // open the detail page.
        adController.setShowing(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("IncentiveVideoPlayActivity", "onResume");
        // unregister nulls the field, so each resume builds a fresh receiver.
        if (volumeReceiver == null) {
            volumeReceiver = new VolumeReceiver();
        }
        volumeReceiver.register();
        // A detail or playable ad paused by the user, menu key or screen-off stays paused until
        // the full-screen view is tapped; other ads, which no tap resumes, play on.
        if (adController.isPaused() && !isPlayableAdType() && !isDetailAdType()) {
            adController.setPaused(false);
            adController.reportResume(currentPosition, videoLength);
        }
        // On the first resume no surface exists yet, so resumePlayback falls through to
        // startPlayback, which waits for the surface.
        if (!adController.isPaused()) {
            resumePlayback();
        }
    }

    protected void startPlayback() {
        playRequested = true;
        // The request is already recorded above, so onSurfaceTextureAvailable will call back in
        // here once a surface exists.
        if (surfaceTexture == null) {
            Logger.log("IncentiveVideoPlayActivity", "play mTexture is null");
            return;
        }
        if (!surfaceReady) {
            return;
        }
        try {
            // Resetting lets the same player be set up again when a new surface replaces a
            // destroyed one.
            mediaPlayer.reset();
            mediaPlayer.setSurfaceTexture(surfaceTexture);
            mediaPlayer.setDataSource(vastModel.getVideoUrl());
            mediaPlayer.prepare();
            mediaPlayer.setWakeMode(this, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoLength = mediaPlayer.getDuration();
                    Logger.log("IncentiveVideoPlayActivity", "mVideoLength:" + videoLength);
                    progressBar.setMax(videoLength);
                    // Seeks to the saved position: 0 on a fresh show, or the position stored by
                    // the last pausePlayback.
                    mediaPlayer.seekTo(adController.getPlayPosition());
                    Logger.log("IncentiveVideoPlayActivity", "seekTo:" + adController.getPlayPosition());
                    // If a pause came in while preparing, the player stays on the seeked frame
                    // until it is resumed.
                    if (adController.isPaused()) {
                        Logger.log("IncentiveVideoPlayActivity", "is pause, player pause");
                    } else {
                        mediaPlayer.start();
                        // Starts the 200 ms progress loop in run().
                        handler.post(IncentiveVideoPlayActivity.this);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After the completion report, finish opens the detail page for detail and
                    // playable ads.
                    adController.reportComplete(true, videoLength, true);
                    Logger.log("IncentiveVideoPlayActivity", "onCompletion");
                    finish();
                }
            });
        } catch (Exception e) {
            adController.reportError();
            // No video will play: the close button lets the user leave.
            showCloseButton();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("IncentiveVideoPlayActivity", "onPause");
        if (volumeReceiver != null) {
            volumeReceiver.unregister();
        }
        // With the flag cleared, finish no longer opens the detail page while the activity is in
        // the background.
        adController.setShowing(false);

        if (!needReportResume) {
            Logger.debug("TAG", "FULL Pause setIsNeedReportResume =false");
            adController.setNeedReportResume(false);
        }
        if (!adController.isShowing()) {
            pausePlayback();
        }
    }

    /**
     * Guarded by the controller's paused flag, so repeated calls from onPause, the menu key and
     * screen-off pause and report only once. The saved position is what startPlayback later seeks
     * to.
     */
    protected void pausePlayback() {
        if (!adController.isPaused()) {
            adController.setPaused(true);
            // Stops the progress loop so no quartile reports fire while paused.
            handler.removeCallbacks(this);
            if (mediaPlayer != null) {
                Logger.log("IncentiveVideoPlayActivity", "pause: set play time =" + mediaPlayer.getCurrentPosition());
                adController.setPlayPosition(mediaPlayer.getCurrentPosition());
                if (reportEnabled) {
                    Logger.debug("TAG", "FULL reportPause");
                    adController.reportPause(adController.getPlayPosition(), videoLength);
                }
                // The play icon and tip tell the user that a tap on the screen resumes these ad
                // types.
                if (isPlayableAdType() || isDetailAdType()) {
                    showPlayControls();
                }
                Logger.log("IncentiveVideoPlayActivity", "mediaplay pause");
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Restarts the existing player when a surface is still attached; otherwise it rebuilds the
     * player through startPlayback.
     */
    private void resumePlayback() {
        if (mediaPlayer != null && surfaceTexture != null) {
            mediaPlayer.start();
            handler.post(this);
        } else {
            startPlayback();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(this, "vast_full_img_volume", "id",
                getPackageName())) {
            // Unmuting applies the device's current media volume and muting applies 0, and both
            // changes are reported.
            if (adController.isMuted()) {
                applyVolume(AudioVolumeHelper.getCurrentVolume(this), true);
            } else {
                applyVolume(0, true);
            }
        } else if (id == ResourceUtils.getResourceId(this, "full_screen_video", "id",
                getPackageName())) {
            // For detail and playable ads a tap shows the controls for 2 s and resumes a paused
            // video; for other types a tap does nothing.
            if (isPlayableAdType() || isDetailAdType()) {
                volumeImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                hideControlsDelayed(2000);
                if (adController.isPaused()) {
                    adController.setPaused(false);
                    adController.reportResume(currentPosition, videoLength);
                    resumePlayback();
                    hidePlayControls();
                }
            }
        } else if (id == ResourceUtils.getResourceId(this, "close_video", "id",
                getPackageName())) {
            finish();
        } else if (id == ResourceUtils.getResourceId(this, "view_download", "id",
                getPackageName())) {
            // The click is reported at the position of the last progress tick.
            adController.clickAd(this);
            adController.reportClick(currentPosition, videoLength);
            reportEnabled = true;
            if (progressListener != null) {
                progressListener.onVastVideoClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("IncentiveVideoPlayActivity", "onDestroy");
        // Nulling the player makes a late onSurfaceTextureAvailable return early and stops run
        // from rescheduling itself.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The field is usually already null after onPause, since unregister nulls it.
        if (volumeReceiver != null) {
            volumeReceiver.unregister();
        }
        if (screenOffReceiver != null) {
            screenOffReceiver.unregister();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps the default back handling from running,
            // so detail and playable ads cannot be left with the back key.
            if (isDetailAdType() || isPlayableAdType()) {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key pauses without consuming the event.
            pausePlayback();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        Logger.log("IncentiveVideoPlayActivity", "finish");
        // This path is reached from the close button, playback completion and onStart; only a
        // still-showing detail or playable ad hands the same controller to the detail page.
        if (adController != null && adController.isShowing()) {
            if (isDetailAdType()
                    || isPlayableAdType()) {
                Intent intent = new Intent(this, VideoAdDetailActivity.class);
                VideoAdDetailActivity.setAdController(adController);
                startActivity(intent);
                if (progressListener != null) {
                    progressListener.onVastVideoComplete();
                }
            }
        }
        super.finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A surface that arrives after the player has been released is ignored.
        if (mediaPlayer == null) {
            return;
        }
        this.surfaceTexture = surface;
        surfaceReady = true;
        // The surface is stored even without a request, so a later startPlayback from onResume can
        // use it at once.
        if (playRequested) {
            Logger.log("IncentiveVideoPlayActivity", "onSurfaceTextureAvailable -- >play");
            startPlayback();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture; a later surface
        // starts playback again.
        surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Runs every 200 ms until pausePlayback removes it or the player is released. For a playable
     * ad of 30000 ms, the close button appears once the position reaches 7500 ms.
     */
    @Override
    public void run() {
        Logger.log("IncentiveVideoPlayActivity", "run");
        if (mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
            Logger.log("IncentiveVideoPlayActivity", "mCurrentPlayPostion:" + currentPosition);
            progressBar.setProgress(currentPosition);
            if (isPlayableAdType()) {
                if (currentPosition >= videoLength * 0.25f) {
                    showCloseButton();
                }
            }
            reportProgress(currentPosition);
            // Reschedules itself, keeping the loop going for as long as a player exists.
            handler.postDelayed(this, 200);
        }
    }

    // Reports quartile progress while the position lies inside each window
    private void reportProgress(int currentPosition) {
        float progress = getProgressFraction(currentPosition);
        // The windows are checked on every 200 ms tick, so each one fires repeatedly; on a 20000
        // ms video the third-quartile window spans 15000 to 15600 ms, about three ticks.
        if (progress >= 0.25f && progress <= 0.4) {
            adController.reportFirstQuartile(videoLength, currentPosition);
        } else if (progress >= 0.5f && progress <= 0.65f) {
            adController.reportMidpoint(videoLength, currentPosition);
        } else if (progress >= 0.75 && progress <= 0.78f) {
            adController.reportThirdQuartile(videoLength, currentPosition);
        }
    }

    private float getProgressFraction(int currentPosition) {
        // Both values are milliseconds, so the divisions by 1000 cancel out. With videoLength 0
        // the result is Infinity or NaN, which falls in no window of reportProgress.
        return (currentPosition * 1.0f) / 1000.0f / ((videoLength * 1.0f) / 1000.0f);
    }

    /**
     * newVolume is a device stream level, and 0 means muted. Needs a non-null mediaPlayer, so it
     * can only run after initViews.
     */
    protected void applyVolume(float newVolume, boolean needReport) {
        if (newVolume == 0) {
            muted = true;
            volumeImage.setImageResource(ResourceUtils.getResourceId(this,
                    "vast_volume_off", "drawable", getPackageName()));
        } else {
            muted = false;
            volumeImage.setImageResource(ResourceUtils.getResourceId(this,
                    "vast_volume_on", "drawable", getPackageName()));
        }
        currentPosition = mediaPlayer.getCurrentPosition();
        // The controller learns the new mute state before the player volume changes.
        adController.onVolumeChanged(muted, needReport, videoLength, currentPosition);

        // Player volume is relative to the device's maximum volume
        float perVolume = newVolume / AudioVolumeHelper.getMaxVolume(this);
        mediaPlayer.setVolume(perVolume, perVolume);
    }

    private void initVolume() {
        // Starts muted without reporting a volume change.
        applyVolume(0, false);
    }

    protected void handleScreenOff() {
        // Screen-off pauses only detail and playable ads, since only they can be resumed with a
        // tap.
        if (isDetailAdType() || isPlayableAdType()) {
            showPlayControls();
            pausePlayback();
        }
    }

    protected void showPlayControls() {
        playTipText.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
    }

    protected void hidePlayControls() {
        playTipText.setVisibility(View.GONE);
        playImage.setVisibility(View.GONE);
    }

    /**
     * After the delay both views are hidden at once, with an 800 ms alpha animation attached to
     * them.
     */
    protected void hideControlsDelayed(final int delayedTime) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                volumeImage.setVisibility(View.GONE);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(800);

                progressBar.setAnimation(alphaAnimation);
                volumeImage.setAnimation(alphaAnimation);
            }
        }, delayedTime);
    }

    private void showCloseButton() {
        closeImage.setVisibility(View.VISIBLE);
        downloadView.setVisibility(View.VISIBLE);
    }

    protected boolean isDetailAdType() {
        // Both type checks compare the ad's show type with a fixed code; getAppShowType returns -1
        // without a model or ad, which matches neither.
        return getAppShowType() == 50007;
    }

    protected boolean isPlayableAdType() {
        return getAppShowType() == 50006;
    }

    private int getAppShowType() {
        if (adController.getVastModel() != null) {
            Ad ad = adController.getVastModel().getAdInfo();
            if (ad != null) {
                return ad.getAppShowType();
            }
        }
        return -1;
    }

    /**
     * Registered on the application context from onCreate to onDestroy; the registered flag makes
     * repeated register or unregister calls do nothing.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private boolean registered;

        public void register() {
            if (!registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.setPriority(999);
                getApplicationContext().registerReceiver(this, filter);
                registered = true;
            }
        }

        public void unregister() {
            if (registered) {
                getApplicationContext().unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                handleScreenOff();
            }
        }
    }

    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                final float newVolume = AudioVolumeHelper.getCurrentVolume(context);
                boolean needReport = (!muted) && newVolume == 0;
                applyVolume(newVolume, needReport);
                if (isDetailAdType() || isPlayableAdType()) {
                    volumeImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    hideControlsDelayed(2000);
                }
            }
        }

        /**
         * Has no guard against registering twice; it relies on onResume and onPause calling
         * register and unregister in pairs.
         */
        private void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            getApplicationContext().registerReceiver(volumeReceiver, filter);
        }

        /**
         * Nulls the field so the next onResume builds a new receiver and onDestroy skips it.
         */
        private void unregister() {
            if (volumeReceiver != null) {
                getApplicationContext().unregisterReceiver(volumeReceiver);
                volumeReceiver = null;
            }
        }
    }

    /**
     * Static, so the listener applies to every later show until it is replaced.
     */
    public static void setProgressListener(VastVideoProgressListener listener) {
        progressListener = listener;
    }
}

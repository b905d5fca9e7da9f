/*
 * Plays a local MP4 file in a TextureView, handing playback to a PlayerEngine created by every
 * constructor. setVideoPath reads the video's size for onMeasure and gives the file to the engine;
 * start, pause and the screen callbacks only change the engine's target state. The surface
 * listener wraps the texture in a Surface for the engine when it appears and releases that Surface
 * when the texture is destroyed. While attached to a window the view is registered as a
 * VastReceiver listener, and its onScreenOff, onUserPresent and onVolumeChanged callbacks pause,
 * resume or forward volume changes.
 */
package com.cmcm.orion.picks.impl.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.down.DownloadHelper;
import com.cmcm.orion.picks.impl.VastReceiver;

import java.io.File;

/**
 * TextureView that sizes itself to the video's aspect ratio and forwards playback to PlayerEngine.
 * Target state 3 is what start sets, 6 what pause sets, and 4 what onScreenOff sets.
 */
@TargetApi(14)
public class Mp4Viewer extends TextureView implements AdRequestCallback{

    // 1: fit the video inside the view, 2: fill the view
    private int scaleType = 2;
    /**
     * Filled by setVideoPath; while either is zero, onMeasure keeps the sizes from the measure
     * specs without aspect correction.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Set only when onScreenOff paused a playing video, so onUserPresent restarts only playback it
     * paused itself.
     */
    private boolean resumeAfterHide = false;
    /**
     * Created by initPlayer from every constructor.
     */
    private PlayerEngine playerEngine;
    private AdRequestCallback volumeChangeListener;
    /**
     * Kept so onSurfaceTextureDestroyed can release the Surface it created.
     */
    private Surface videoSurface;

    public Mp4Viewer(Context context) {
        super(context);
        initPlayer();
    }

    public Mp4Viewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public Mp4Viewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlayer();
    }

    private void initPlayer() {
        playerEngine = new PlayerEngine(getContext());
        // The listener field is initialized before constructor bodies run, so it is already
        // non-null here.
        setSurfaceTextureListener(surfaceListener);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setFocusable(false);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Apps targeting above API 23 skip the call, since TextureView does not accept a
        // background drawable on newer platforms.
        if (getContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.M) {
            super.setBackgroundColor(color);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        if (playerEngine != null) {
            playerEngine.setAutoPlay(autoPlay);
        }
    }

    public void setDuration(int duration) {
        if (playerEngine != null) {
            playerEngine.setDuration(duration);
        }
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public final boolean setVideoPath(String videoPath) {
        boolean ret = false;
        // Returns false for an empty path, a missing file or any exception while reading the size
        // or setting the source; the size fields may already be changed when a later step fails.
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            try {
                videoWidth = DownloadHelper.getVideoWidth(videoPath);
                videoHeight = DownloadHelper.getVideoHeight(videoPath);
                playerEngine.setDataSource(videoPath);
                ret = true;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Fit: a 1920x1080 video in a 1080x1080 view is wider, so height becomes 1080*1080/1920 +
        // 1 = 608, giving 1080x608.
        if (scaleType == 1){
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth + 1;
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight + 1;
                }
            }
        }else if(scaleType==2){
            if (videoWidth > 0 && videoHeight > 0) {
                // Fill: the same 1920x1080 video in 1080x1080 gets width 1080*1920/1080 + 1 =
                // 1921, overflowing the view sideways while keeping the ratio.
                if (videoWidth * height  > width * videoHeight) {
                    width = height * videoWidth / videoHeight + 1;
                } else if (videoWidth * height  < width * videoHeight) {
                    height = width * videoHeight / videoWidth + 1;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    public final void start() {
        // Records the target state only; the engine acts on it.
        playerEngine.setTargetState(PlayerEngine.STATE_PLAYING);
    }

    public final void seekTo(int i) {
        playerEngine.seekTo(i);
    }

    public final void pause() {
        playerEngine.setTargetState(PlayerEngine.STATE_PAUSED);
    }

    public int getCurrentPosition() {
        return playerEngine.getCurrentPosition();
    }

    public int getTargetState() {
        return playerEngine.getTargetState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the removal and unregistering in onDetachedFromWindow.
        VastReceiver.register(getContext());
        VastReceiver.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any failure while detaching, including one from super, is caught and ignored.
        try {
            super.onDetachedFromWindow();
            VastReceiver.removeListener(this);
            VastReceiver.unregister(getContext());
        } catch (Throwable e) {
        }
    }

    public void setSupportAudio(boolean supportAudio) {
        playerEngine.setSupportAudio(supportAudio);
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        playerEngine.setVolume(leftVolume, rightVolume);
    }

    public void setMp4StateListener(AdRequestCallback listener){
        playerEngine.setStateListener(listener);
    }

    public void setMp4ProgressListener(AdRequestCallback listener){
        playerEngine.setProgressListener(listener);
    }

    /**
     * Stored on the view rather than the engine; onVolumeChanged calls it.
     */
    public void setOnSystemVolumeChangedListener(AdRequestCallback listener) {
        volumeChangeListener = listener;
    }

    public  void setMp4ErrorListener(MediaPlayer.OnErrorListener listener){
        playerEngine.setErrorListener(listener);
    }


    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (playerEngine != null) {
                // The reported width and height are not used; the new Surface is kept in
                // videoSurface for later release.
                playerEngine.setSurface(videoSurface = new Surface(surface));
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clears the engine's surface so it stops drawing into a texture that is going away,
            // releases the Surface made for it, and the TextureView then releases the texture.
            if (playerEngine != null) {
                playerEngine.setSurface(null);
            }
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public final void onScreenOff() {
        // Besides playing, the app must not already be in the background; the host-paused state
        // differs from the user-paused one, which lets onUserPresent tell them apart.
        boolean isBackground = DownloadHelper.isInBackground(AdEnvironment.getContext());
        // pause only while playing, and remember to resume later
        if(playerEngine != null && playerEngine.getTargetState() == PlayerEngine.STATE_PLAYING
                && !isBackground){
            resumeAfterHide = true;
            playerEngine.setTargetState(PlayerEngine.STATE_HOST_PAUSED);
        }
    }

    @Override
    public final void onUserPresent() {
        // A user pause between screen-off and unlock sets the paused state, which blocks the
        // restart while resumeAfterHide stays set.
        if (playerEngine != null && (playerEngine.getTargetState() != PlayerEngine.STATE_PAUSED)
                && resumeAfterHide){
            resumeAfterHide = false;
            start();
        }
    }

    @Override
    public final void onVolumeChanged() {
        // A change of the system volume reaches the listener.
        if (volumeChangeListener != null) {
            // Does nothing when no listener has been set.
            volumeChangeListener.onSystemVolumeChanged();
        }
    }
}

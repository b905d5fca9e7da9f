package com.cmcm.picks.vastvideo;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

/** A MediaPlayer that draws into a TextureView's surface texture. */
public class VastMediaPlayer extends MediaPlayer {
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        setSurface(new Surface(surfaceTexture));
    }
}

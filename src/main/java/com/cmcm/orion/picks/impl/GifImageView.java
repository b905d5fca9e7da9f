package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.orion.picks.AdRequestCallback;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Play GIF animations in a simple ImageView, it can be created as static XML component or create programmatically
 */
public class GifImageView extends ImageView implements View.OnTouchListener {

    private static final String TAG = "GifDecoderView";

    private GifDecoder decoder;

    // mutable
    private Bitmap currentFrame;
    private GifDecodeThread decodeThread;
    private boolean shouldPlay;
    private boolean stopPending;
    // used for lock the decode thread
    private Object lock = new Object();
    private boolean clickToStop;

    /**
     * GIF ANIM
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playing;
    private AdRequestCallback onFrameAvailable = null;
    private long framesDisplayDuration = -1;
    private AdRequestCallback onAnimationStop = null;
    private AdRequestCallback onAnimationStart = null;

    public GifImageView(final Context context) {
        super(context);
    }

    public GifImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A Bitmap is shown still and stretched to fit. An InputStream is decoded and played. Null and
     * other types are ignored.
     */
    public void setGifImage(final Object mediaApi) {
        if (mediaApi != null) {
            if (mediaApi instanceof Bitmap) {
                setImageBitmap((Bitmap) mediaApi);
                setScaleType(ImageView.ScaleType.FIT_XY);
            } else  if(mediaApi instanceof InputStream) {
                setBytes((InputStream) mediaApi);
                if (!playing) {
                    playing = true;
                    // startDecodeThread checks decodeThread == null, so a thread already started
                    // by tryStart is not duplicated.
                    startDecodeThread();
                }
            }
        }
    }

    /**
     * Sets the content of this GIFView as a GIF stored in an array of bytes
     * 
     * @param bytes The array bytes representing a GIF
     */
    public void setBytes(final byte[] bytes) {
        decoder = new GifDecoder();
        try {
            decoder.read(bytes);
        } catch (Exception e) {
            // On a read failure the decoder stays null and nothing starts. getGifWidth and
            // getGifHeight need a loaded decoder.
            decoder = null;
            Log.e(TAG, e.getMessage(), e);
            return;
        }
        if (playing) {
            startDecodeThread();
        } else {
            tryStart();
        }
    }

    /**
     * Sets the content of this GIFView as a GIF read from an input stream
     *
     * @param inputStream The  inputStream representing a GIF
     */
    public void setBytes(InputStream inputStream) {
        decoder = new GifDecoder();
        try {
            decoder.read(inputStream);
        } catch (Exception e) {
            decoder = null;
            Log.e(TAG, e.getMessage(), e);
            return;
        }
        if (playing) {
            startDecodeThread();
        } else {
            tryStart();
        }
    }
    /**
     * Get how much time is being displayed for each frame, in millisecond
     * 
     * @return the time spent for rendering a frame, in millisecond
     */
    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }

    /**
     * Set how much time is spent to display every frame
     * 
     * @param gifDuration how much time will be spent rendering each frame
     */
    public void setFramesDisplayDuration(final long gifDuration) {
        this.framesDisplayDuration = gifDuration;
    }

    private void tryStart() {
        if (decoder.getFrameCount() != 0 && decoder.canPlay() && !playing) {
            // shouldPlay without playing makes decodeLoop show just one frame, then exit.
            shouldPlay = true;
            startDecodeThread();
        }
    }

    private void stop() {
        playing = false;
        shouldPlay = false;
        // Makes a decode loop that is still running post cleanup again when it ends.
        stopPending = true;
        playing = false;
        synchronized (lock) {
            if (decodeThread != null) {
                // The interrupt wakes the thread from its sleep between frames. clearView means a
                // thread that has not started yet finds no view.
                decodeThread.interrupt();
                decodeThread.clearView();
                decodeThread = null;
            }
        }
        // Decoder and frame are released on the UI thread, after any frame update already posted.
        handler.post(cleanupRunnable);
    }

    /**
     * Get the width of this GIF
     * 
     * @return the pixel width of this GIF
     */
    public int getGifWidth() {
        return decoder.getWidth();
    }

    /**
     * Get the height of this GIF
     * 
     * @return the pixel height of this GIF
     */
    public int getGifHeight() {
        return decoder.getHeight();
    }

    /* internal use, run in another thread */
    public void decodeLoop() {
        // The loop keeps its own decoder: stop's cleanup clears the field on the UI thread.
        final GifDecoder decoder = this.decoder;
        /* stop or interrupted by another thread */
        while (playing || shouldPlay) {
            // A false return ends playback after this frame is shown.
            boolean advanced = decoder.advance();

            long decodeTime = 0;

            try {
                /* get current frame */
                // start, sync beforeDecodeFrame with decoder
                long beforeDecodeFrame = System.nanoTime();
                currentFrame = decoder.getNextFrame();

                // The callback's frame replaces the decoded one.
                if (onFrameAvailable != null) currentFrame = onFrameAvailable.getFrame();
                // end, sync end with bitmap generated
                decodeTime = (System.nanoTime() - beforeDecodeFrame) / 1000000;
                handler.post(updateFrameRunnable);
            } catch (final ArrayIndexOutOfBoundsException ignore) {
                Log.w(TAG, ignore);
            } catch (final IllegalArgumentException ignore) {
                Log.w(TAG, ignore);
            }
            // The single-frame request is used up after the first pass.
            shouldPlay = false;
            if (playing) {
                if (!advanced) {
                    playing = false;
                }
            }

            // still playing and can get more frames
            if (playing) {
                try {
                    // Decode time is subtracted from the frame delay: 100 ms with 30 ms decoding
                    // sleeps 70 ms. A positive framesDisplayDuration replaces the sleep, but only
                    // when the computed delay is above 0.
                    int delay = (int) (decoder.getNextDelay() - decodeTime);

                    if (delay > 0) {
                        Thread.sleep((framesDisplayDuration > 0) ? framesDisplayDuration : delay);
                    }
                    /* finished sleep */
                } catch (final InterruptedException e) {
                    // ignore
                }
                // An interrupt from stop lands here with playing already false.
                if (!playing) {
                    break;
                }
            } else {
                break;
            }
        }

        if (stopPending) {
            handler.post(cleanupRunnable);
        }
        synchronized (lock) {
            decodeThread = null;
        }
    }

    private final Runnable updateFrameRunnable = new Runnable() {

        @Override
        public final void run() {
            // A recycled bitmap would fail when drawn, so it is skipped.
            if (currentFrame != null && !currentFrame.isRecycled()) {
                /* update frame for imageview */
                setImageBitmap(currentFrame);
            }
        }
    };

    private final Runnable cleanupRunnable = new Runnable() {
        @Override
        public final void run() {
            /* cleanup mutable */
            currentFrame = null;
            decoder = null;
            synchronized (lock) {
                decodeThread = null;
            }
            stopPending = false;
        }
    };

    public AdRequestCallback getOnFrameAvailable() {
        return this.onFrameAvailable;
    }

    /**
     * Set the callback to be invoked when displaying a new frame
     */
    public void setOnFrameAvailable(final AdRequestCallback onFrameAvailable) {
        this.onFrameAvailable = onFrameAvailable;
    }

    /**
     * Sets whether touching the view stops the animation
     */
    public void setClickStop(boolean clickToStop_) {
        clickToStop = clickToStop_;
        // Replaces any touch listener set before.
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && clickToStop) {
            stop();
        }
        // Returns false so the touch still reaches click handling.
        return false;
    }

    public AdRequestCallback getOnAnimationStop() {
        return onAnimationStop;
    }

    public void setOnAnimationStop(final AdRequestCallback onAnimationStop) {
        this.onAnimationStop = onAnimationStop;
    }

    public void setOnAnimationStart(final AdRequestCallback onAnimationStart) {
        this.onAnimationStart = onAnimationStart;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    private void startDecodeThread() {
        boolean isRun = (playing || shouldPlay) && decoder != null && decodeThread == null;
        if (isRun) {
            synchronized (lock) {
                decodeThread = new GifDecodeThread(this);
                decodeThread.start();
            }
        }
    }

    /**
     * Decode thread used to parse gif input, use weak reference
     */
    static final class GifDecodeThread extends Thread {
        /**
         * The thread holds the view only weakly until run takes a strong reference for the loop.
         */
        private WeakReference<GifImageView> viewRef;

        /**
         * @param gifImageView view used to decode gif; a null view leaves the thread without work
         */
        public GifDecodeThread(final GifImageView gifImageView) {
            super();
            if (gifImageView != null) {
                viewRef = new WeakReference<GifImageView>(gifImageView);
            }
        }

        @Override
        public final void run() {
            super.run();
            if (viewRef != null) {
                final GifImageView gifView = viewRef.get();
                if (gifView != null) {
                    gifView.decodeLoop();
                }
            }
        }

        public final void clearView() {
            if (viewRef != null) {
                viewRef.clear();
                viewRef = null;
            }
        }
    }

}

package com.cmcm.orion.picks.impl;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * The frames of a GIF for GifImageView, decoded by the served GIF decoder: read the bytes, then
 * advance and take the next frame and its delay, over and over.
 */
public class GifDecoder {
    private final com.bumptech.glide.gifdecoder.GifDecoder mDecoder =
            new com.bumptech.glide.gifdecoder.GifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                @Override
                public Bitmap obtain(int width, int height, Bitmap.Config config) {
                    return Bitmap.createBitmap(width, height, config);
                }

                @Override
                public void release(Bitmap bitmap) {
                }
            });

    public int read(byte[] data) {
        return mDecoder.read(data);
    }

    public int read(InputStream in) {
        return mDecoder.read(in, 0);
    }

    /** True when the GIF parsed: its frames can be shown. */
    public boolean canPlay() {
        return mDecoder.getStatus() == com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK;
    }

    public int getFrameCount() {
        return mDecoder.getFrameCount();
    }

    public int getWidth() {
        return mDecoder.getWidth();
    }

    public int getHeight() {
        return mDecoder.getHeight();
    }

    /** Moves to the next frame; false when there is only one, so nothing is left to play. */
    public boolean advance() {
        mDecoder.advance();
        return mDecoder.getFrameCount() > 1;
    }

    public Bitmap getNextFrame() {
        return mDecoder.getNextFrame();
    }

    public int getNextDelay() {
        return mDecoder.getNextDelay();
    }
}

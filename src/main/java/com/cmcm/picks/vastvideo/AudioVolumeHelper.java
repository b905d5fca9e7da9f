/*
 * Reads the music stream's current level and its maximum from AudioManager as floats, so current
 * divided by max gives a fraction from 0 to 1; for example, 7 of 15 is about 0.47.
 */
package com.cmcm.picks.vastvideo;

import android.content.Context;
import android.media.AudioManager;

/** The music stream's volume, now and at most. */
public class AudioVolumeHelper {
    public static float getCurrentVolume(Context context) {
        return audio(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static float getMaxVolume(Context context) {
        return audio(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}

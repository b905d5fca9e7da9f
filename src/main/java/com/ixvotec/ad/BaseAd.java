/*
 * No-op base for the ad types: each lifecycle hook and Ad method here does nothing and reports not
 * ready, not shown and back key not consumed, so subclasses override only what they need. It also
 * holds mediation type codes with their report ids, a switchable console logger, and a helper that
 * lowers the music stream volume and later restores it.
 */
package com.ixvotec.ad;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class BaseAd implements Ad {

    private boolean logEnabled = false;

    public static final String GDT_MEDIATION_ADAPTER_CLASS_NAME = "com.qq.e.mediation.AdmobAdapter";

    public static int sMediationType = -1;

    public static final int TYPE_AD_VIDEO = 1;
    public static final int TYPE_AD_IMAGE = 2;
    /**
     * Codes run consecutively from 2001, each one more than the line before, so PICKS is 2002 and
     * UC is 2011; inserting a line shifts every code after it.
     */
    public static final int MEDIATION_TYPE_GDT = 2001;// 广点通
    public static final int MEDIATION_TYPE_PICKS = MEDIATION_TYPE_GDT + 1;
    public static final int MEDIATION_TYPE_BAIDU = MEDIATION_TYPE_PICKS + 1;//百度
    public static final int MEDIATION_TYPE_XIAOMI = MEDIATION_TYPE_BAIDU + 1;//小米
    public static final int MEDIATION_TYPE_GIONEE = MEDIATION_TYPE_XIAOMI + 1;//金立
    public static final int MEDIATION_TYPE_MEIZU = MEDIATION_TYPE_GIONEE + 1;//魅族
    public static final int MEDIATION_TYPE_OPPO = MEDIATION_TYPE_MEIZU + 1;//OPPO
    public static final int MEDIATION_TYPE_ZHANG_YOU = MEDIATION_TYPE_OPPO + 1;//掌游
    public static final int MEDIATION_TYPE_Tencent = MEDIATION_TYPE_ZHANG_YOU + 1;//腾讯
    public static final int MEDIATION_TYPE_XIAOMI_VIDEO = MEDIATION_TYPE_Tencent + 1;//小米视频
    public static final int MEDIATION_TYPE_UC = MEDIATION_TYPE_XIAOMI_VIDEO + 1;//UC

    /**
     * Maps a mediation code to its report id: 2001 gives 1, 2002 gives 2, and so on up to 2007
     * giving 7; codes from 2008 on and any unknown value give 0.
     */
    public static int reportId(int mediationType) {
        switch (mediationType) {
            case MEDIATION_TYPE_BAIDU:
                return 3;
            case MEDIATION_TYPE_GDT:
                return 1;
            case MEDIATION_TYPE_GIONEE:
                return 5;
            case MEDIATION_TYPE_MEIZU:
                return 6;
            case MEDIATION_TYPE_OPPO:
                return 7;
            case MEDIATION_TYPE_PICKS:
                return 2;
            case MEDIATION_TYPE_XIAOMI:
                return 4;
        }
        return 0;
    }

    public void onCreate(Activity mainActivity) {

    }

    public void onStart(Activity mainActivity) {
    }

    public void onResume(Activity mainActivity) {

    }

    public void onPaused(Activity mainActivity) {

    }

    public void onStop(Activity mainActivity) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void onDestroy(Activity mainActivity) {

    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public boolean show(Activity mainActivity) {
        return false;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void setListener(AdListener listener) {

    }

    /**
     * Prints only while logEnabled is true, which it starts as false, prefixed with the concrete
     * class name.
     */
    public void showLog(String log) {
        if (logEnabled) {
            System.out.println(getClass().getName() + "    " + log);
        }
    }

    /**
     * Music volume saved by reduceVolume; it starts at 0, so recoverVolume without an earlier
     * reduceVolume sets the stream to 0.
     */
    private int volumeBackup;

    /**
     * Any failure, such as a null audio service, is swallowed and leaves the volume as it was.
     */
    public void recoverVolume(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBackup,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
        }
    }

    public void reduceVolume(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            volumeBackup = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volumeBackup > 0) {
                // Lowers by two steps but never below 1: a volume of 7 becomes 5, a volume of 2
                // becomes 1, and a muted stream at 0 is left alone.
                int tmp = Math.max(volumeBackup - 2, 1);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tmp, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        } catch (Exception e) {
        }
    }

}

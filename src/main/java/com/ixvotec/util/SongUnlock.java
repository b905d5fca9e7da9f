/*
 * Answers lock questions about a song from the "LevelRecord" string stored through Cocos2dxHelper.
 * The record holds entries separated by '*', each made of '@'-separated fields, with field 1 as
 * the song id and field 5 as its status code. getSongLockFlag reparses the whole string on every
 * call. The three predicates compare the status it returns against fixed codes.
 */
package com.ixvotec.util;

import android.text.TextUtils;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SongUnlock {
    /**
     * 获取歌曲的解锁状态标志，未找到时返回0
     */
    public static int getSongLockFlag(int mixID) {
        // Index 5 must exist, so entries with fewer than six fields are skipped.
        final int mixKeyCount = 6;
        String value = Cocos2dxHelper.getStringForKey("LevelRecord", "");
        if (!TextUtils.isEmpty(value)) {
            try {
                String[] results = value.split("\\*");
                if (results != null && results.length >= 1) {
                    for (String oneLevelRecord : results) {
                        // For example, the entry "x@12@a@b@c@4" splits so that arr[1] is "12" and
                        // arr[5] is "4", which gives flag 4 for mixID 12.
                        String[] arr = oneLevelRecord.split("@");
                        if (arr != null && arr.length >= mixKeyCount) {
                            int key = 0;
                            try {
                                key = Integer.valueOf(arr[1]);
                            } catch (NumberFormatException e) {
                                // A non-numeric id skips only this entry; the search goes on.
                                continue;
                            }
                            if (key == mixID) {
                                Log.d("JsInterface", "level " + mixID + " = " + oneLevelRecord);
                                try {
                                    return Integer.valueOf(arr[5]);
                                } catch (NumberFormatException e) {
                                    // The first entry with a matching id decides the result. If
                                    // its status is not numeric the search stops and 0 is
                                    // returned, and later entries with the same id are never
                                    // consulted.
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
        // Any other parse failure, or a missing or empty record, also ends here with 0.
        return 0;
    }

    /**
     * 判断歌曲是否有被玩过
     */
    public static boolean hasSongBeenPlayed(int mixId) {
        return getSongLockFlag(mixId) == 4;
    }

    /**
     * 检查歌曲是否已解锁
     */
    public static boolean isSongUnlocked(int mixId) {
        int state = getSongLockFlag(mixId);
        // Status 0, which is returned when nothing is found, is not in this set, so a song with no
        // record counts as locked.
        return state == 4 || state == 5 || state == 6 || state == 8 || state == 10 || state == 12 || state == 15 || state == 17;
    }

    /**
     * 检查歌曲解锁类型是否符合要求
     */
    public static boolean canMusicUnlocked(int mixId, int lockType) {
        int state = getSongLockFlag(mixId);
        // && binds tighter than ||, so this reads as (13 with lockType 4) or (2 with lockType 1).
        if (state == 13 && lockType == 4 || state == 2 && lockType == 1)
            return true;
        return false;
    }
}

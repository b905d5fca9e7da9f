/*
 * Reads and writes persisted game progress through Cocos2dxHelper's key-value storage, one fixed
 * or id-built key per value. Install time is an int of seconds, enter and exit times are longs,
 * and compound values are delimited strings parsed on read. Getters return defaults such as -1, 0,
 * 1, empty or null when nothing is stored.
 */
package com.ixvotec.util.progress;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GameProgress {

	/**
	 * True when the stored install time falls on today's date, and also when nothing is stored,
	 * since the default is now. Multiplying by 1000L widens the int, so 1700000 seconds becomes
	 * 1700000000 ms without int overflow.
	 */
	public static boolean isNewPlayer() {
		return isSameDay(Cocos2dxHelper.getIntegerForKey("InstallTime", (int) (System.currentTimeMillis() / 1000)) * 1000L);
	}

	/**
	 * Compares year, month and day of month in the default time zone, ignoring the time of day.
	 */
	private static boolean isSameDay(long time) {
		Calendar nowCalendar = Calendar.getInstance();
		Calendar playTimeCalendar = Calendar.getInstance();
		playTimeCalendar.setTimeInMillis(time);
		nowCalendar.setTimeInMillis(System.currentTimeMillis());
		return (playTimeCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) && (playTimeCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) && (playTimeCalendar.get(Calendar.DATE) == nowCalendar.get(Calendar.DATE));
	}

	public static void setLastEnterGameTime(long time) {
		Cocos2dxHelper.setLongForKey("last_enter_game_time", time);
	}

	public static long getLastEnterGameTime() {
		return Cocos2dxHelper.getLongForKey("last_enter_game_time", -1);
	}

    public static long getLastExitGameTime() {
        return Cocos2dxHelper.getLongForKey("last_exit_game_time", -1);
    }

    public static void setLastExitGameTime(long time) {
        Cocos2dxHelper.setLongForKey("last_exit_game_time", time);
    }

	public static void setRecommendSongNotificationShowTime(int mid, long showTime) {
		// Only one pair is kept, so saving for another mid overwrites it; mid 7 and time 1500
		// store "7|1500".
		String saveString = mid + "|" + showTime;
		Cocos2dxHelper.setStringForKey("recommend_song_notification_show_time", saveString);
	}

	/**
	 * With "7|1500" stored, mid 7 gives 1500 but mid 8 gives -1, as do an empty or unparsable
	 * value.
	 */
	public static long getRecommendSongNotificationShowTime(int mid) {
		long recordTime = -1;
		String recommendSongInfo = Cocos2dxHelper.getStringForKey(
				"recommend_song_notification_show_time", "");
		if (!TextUtils.isEmpty(recommendSongInfo)) {
			try {
				// The bar is a regex metacharacter, so it must be escaped.
				String[] ss = recommendSongInfo.split("\\|");
				if (ss != null && ss.length >= 2) {
					int m = Integer.parseInt(ss[0]);
					long time = Long.parseLong(ss[1]);
					if (m == mid) {
						recordTime = time;
					}
				}
			} catch (Exception e) {
				Log.d("mys", e.toString());
			}
		}
		return recordTime;
	}

	public static String getNotificationRemoveRecord(int notificationId) {
		String key = "notification_" + notificationId + "_remove_record";
		return Cocos2dxHelper.getStringForKey(key, null);
	}

	public static void setNotificationRemoveRecord(int notificationId,
												   String strRecord) {
		String key = "notification_" + notificationId + "_remove_record";
		Cocos2dxHelper.setStringForKey(key, strRecord);
	}

	// Records are separated by '*', their fields by '@'.
	public static ArrayList<LevelRecord> getLevel() {
		long begin = System.currentTimeMillis();
		String levelRecord = Cocos2dxHelper.getStringForKey("LevelRecord", "");
		// Stays null when nothing is stored, so callers get null rather than an empty list.
		ArrayList<LevelRecord> levelRecords = null;
		if (!TextUtils.isEmpty(levelRecord)) {
			String[] levels = levelRecord.split("\\*");
			levelRecords = new ArrayList<LevelRecord>();
			if (levels != null && levels.length > 0) {
				int count = levels.length;
				for (int i = 0; i < count; i++) {
					String level = levels[i];
					LevelRecord record = new LevelRecord();
					String[] unit = level.split("@");
					try {
						// Entries with fewer than six fields are dropped and extra fields are
						// ignored; a non-numeric field skips the whole entry through the catch.
						if (unit.length >= 6) {
							record.mId = Integer.valueOf(unit[0]);
							record.mMid = Integer.valueOf(unit[1]);
							record.score = Integer.valueOf(unit[2]);
							record.star = Integer.valueOf(unit[3]);
							record.speed = Integer.valueOf(unit[4]);
							record.unlockFlag = Integer.valueOf(unit[5]);
							levelRecords.add(record);
						}
					} catch (NumberFormatException ne) {
						continue;
					}
				}
			}
			long cost = System.currentTimeMillis() - begin;
			Log.e("ymymym", " over : " + cost);
		}
		return levelRecords;
	}

	public static int getUserLevel() {
		return Cocos2dxHelper.getIntegerForKey("UserLevel", 1);
	}

	public static int getPlayCount() {
		return Cocos2dxHelper.getIntegerForKey("play_once_count", 0);
	}

	public static int getPlayMidIdCount() {
		return Cocos2dxHelper.getIntegerForKey("play_mid_id_count", 0);
	}
}

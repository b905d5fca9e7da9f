/*
 * Reports memory figures through independent static helpers that share no state. Available system
 * memory comes from ActivityManager as a formatted size string. The total is the raw first line of
 * /proc/meminfo. Process usage is the total PSS for the current pid.
 */
package com.ixvotec.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {

	// 获取当前可用内存
	public static String getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills mi in place; availMem is in bytes, and formatFileSize turns it into
		// a localized human-readable size.
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.availMem);

	}

	// 获得系统总内存
	public static String getTotalMemory(Context context) {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			try {
				// The whole first line is returned as-is, including its label, number and unit, so
				// callers must pull the value out themselves.
				firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
				String[] fields = firstLine.split("\\s+");
				for (String num : fields) {
					// Each whitespace-separated field is only logged, with the full line as the
					// tag; nothing parsed here reaches the result.
					Log.i(firstLine, num + "\t");
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// Any open or read failure gives the literal string "unknow" instead of an exception.
			firstLine = "unknow";
		}
		return firstLine;
	}

	public static void log(String s, Context context) {
	}

	/**
	 * Returns the total PSS of the current process, or 0 if it is unavailable.
	 */
	public static int getTotalPssUsed(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return 0;
		}
		final Debug.MemoryInfo[] memoryInfos =
				am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
		if (memoryInfos != null && memoryInfos.length >= 1) {
			// getTotalPss reports kilobytes.
			return memoryInfos[0].getTotalPss();
		}
		return 0;
	}
}

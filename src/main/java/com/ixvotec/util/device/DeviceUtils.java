/*
 * Static helpers that read app package data, device identifiers, build properties, screen and
 * locale settings, and Wi-Fi or Bluetooth addresses through an Android Context. The ID methods
 * getUUID, getUUIDForCloud3 and getIMSI each fetch a raw value and left-pad it with '0' characters
 * to a fixed width from the constants below. getChannel keeps a process-wide cache, which it fills
 * from a file in the app's files directory and creates from getApplicationCode on first use.
 * getDeviceInfo gathers version, channel, Android ID and Build fields into one DeviceInfo, and
 * fillExtraBuildInfo adds the fields that need API level 8.
 */
package com.ixvotec.util.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixvotec.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * All members are static; the only state held between calls is the channel cache.
 */
public class DeviceUtils {
	/**
	 * UUID 长度
	 */
	public static final int UUID_LENGTH = 32;
	/**
	 * Target width for getUUIDForCloud3. A shorter Android ID is prefixed with zeros; a longer one
	 * is kept whole.
	 */
	public static final int UUID_LENGTH_CLOUD3 = 16;

	/**
	 * IMSI与IMEI长度
	 */
	public static final int IMSI_LENGTH = 20;
	public static final int IMEI_LENGTH = 20;

	/**
	 * 获取当前应用安装包app的 VersionCode
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionCode(Context context) {
		// A null context yields an empty string here, while getVersionName returns null in the
		// same case.
		if (context == null) {
			return "";
		}
		String versionCode = "";
		// Any exception from the package lookup is swallowed, so the result stays the empty
		// string.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// The int versionCode is rendered in decimal, e.g. 42 becomes "42".
			versionCode = pi != null ? Integer.toString(pi.versionCode) : "";
		} catch (Exception e) {
		}

		return versionCode;
	}

	/**
	 * 获取当前应用安装包app的 VersionName
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		if (context == null) {
			return null;
		}
		String versionName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// If no PackageInfo comes back the result is an empty string; if the lookup throws
			// NameNotFoundException it stays null.
			versionName = pi != null ? pi.versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	/**
	 * 获取取UUID
	 * 
	 * 
	 * @param context
	 *            上下文环境
	 * @return
	 */
	public static String getUUIDForCloud3(Context context) {
		String originalUUID;
		if (context == null) {
			originalUUID = null;
		} else {
			// 1.原始UUID是Android ID(未填充0)
			originalUUID = DeviceUtils.getAndroidId(context);

			// 2.原始UUID长度
			int originalUUIDlength = 0;
			// A null or empty Android ID counts as length 0, so the result becomes sixteen zeros.
			if (!TextUtils.isEmpty(originalUUID)) {
				originalUUIDlength = originalUUID.length();
			}

			// 3.填充UUID为16位，
			StringBuilder internalUUID = new StringBuilder();
			// The guard stops padding once the ID is 16 characters or longer, and longer IDs are
			// not truncated. Example: a 14-character ID gets two leading zeros.
			if (UUID_LENGTH_CLOUD3 > originalUUIDlength) {
				for (int i = 0; i < UUID_LENGTH_CLOUD3 - originalUUIDlength; i++) {
					internalUUID.append('0');
				}
			}
			// length不为0，如果为null不需要拼接
			if (!TextUtils.isEmpty(originalUUID)) {
				internalUUID.append(originalUUID);
			}
			// The padded string replaces the raw ID; only a null context makes this method return
			// null.
			originalUUID = internalUUID.toString();
		}

		return originalUUID;
	}

	/**
	 * 获取取UUID
	 * 
	 * 
	 * @param context
	 *            上下文环境
	 * @return
	 */
	public static String getUUID(Context context) {
		String originalUUID;
		if (context == null) {
			originalUUID = null;
		} else {
			// 1.原始UUID是Android ID(未填充0)
			originalUUID = DeviceUtils.getAndroidId(context);

			// 2.原始UUID长度
			int originalUUIDlength = 0;
			if (!TextUtils.isEmpty(originalUUID)) {
				originalUUIDlength = originalUUID.length();
			}

			// 3.填充UUID为32位，
			StringBuilder internalUUID = new StringBuilder();
			// If the ID is 32 characters or longer, the loop condition is false at once and
			// nothing is added. Example: a 16-character Android ID gets 16 leading zeros to reach
			// 32.
			for (int i = 0; i < UUID_LENGTH - originalUUIDlength; i++) {
				internalUUID.append('0');
			}
			// length不为0，如果为null不需要拼接
			if (!TextUtils.isEmpty(originalUUID)) {
				internalUUID.append(originalUUID);
			}

			originalUUID = internalUUID.toString();
		}
		return originalUUID;
	}

	/**
	 * 获取取IMSI
	 * 
	 * @param context
	 *            上下文环境
	 * @return
	 */
	public static String getIMSI(Context context) {
		String originalIMSI;
		// A null context gives an empty string rather than a padded one.
		if (context == null) {
			originalIMSI = "";
		} else {
			// 1.原始IMSI
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Example: a 15-digit subscriber ID gets 5 leading zeros to reach IMSI_LENGTH of 20,
			// and a null one becomes twenty zeros.
			originalIMSI = tm.getSubscriberId();
			// 2.originalIMSI可能为null或空的情况，此时应填充0
			// 3.原始IMSI长度
			int originalIMSIlength = 0;
			if (!TextUtils.isEmpty(originalIMSI)) {
				originalIMSIlength = originalIMSI.length();
			}

			// 4.内部IMSI是originalIMSI填充不足IMSI_LENGTH位0
			StringBuilder internalIMSI = new StringBuilder();
			for (int i = 0; i < IMSI_LENGTH - originalIMSIlength; i++) {
				internalIMSI.append('0');
			}
			// length不为0，如果为null不需要拼接
			if (!TextUtils.isEmpty(originalIMSI)) {
				internalIMSI.append(originalIMSI);
			}

			originalIMSI = internalIMSI.toString();
		}

		return originalIMSI;
	}

	/**
	 * 获取原始IMSI
	 * 
	 * @param context
	 *            上下文环境
	 * @return
	 */
	public static String getOriginalIMSI(Context context) {
		String originalIMSI;
		if (context == null) {
			originalIMSI = "";
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			originalIMSI = tm.getSubscriberId();
			// Unlike getIMSI, the value is returned unpadded; null is turned into an empty string.
			if (TextUtils.isEmpty(originalIMSI)) {
				originalIMSI = "";
			}
		}
		return originalIMSI;
	}

	/**
	 * 获取上报channel
	 * 
	 * @param context
	 *            上下文环境
	 * @return
	 */
	private static String channelCache = "0";

	/**
	 * Synchronized so that concurrent first calls don't both load. "0" and null both mean "not
	 * loaded yet", so a load that yields "0" is attempted again on every call.
	 */
	public synchronized static String getChannel(Context context) {
		if (channelCache == null || "0".equals(channelCache)) {
			channelCache = loadChannel(context);
		}
		return channelCache;
	}

	/**
	 * Reads the first line of files/Chanel.dat. If that file does not exist, it writes the bytes
	 * from getApplicationCode there and returns them as a string. I/O failures are logged and give
	 * "0", so getChannel tries again later.
	 */
	private static String loadChannel(Context context) {
		byte[] channelBytes = null;
		String channel = "0";
		String strChannel = "0";
		// Without a context or files directory, nothing is read or written and the result is "0".
		if (context != null && context.getFilesDir() != null) {
			String path = context.getFilesDir().getAbsolutePath();
			String filePath = path + File.separatorChar + "Chanel.dat";
			File file = new File(filePath);
			if (!file.exists()) {
				FileOutputStream FOut = null;
				try {
					FOut = new FileOutputStream(file);
					channelBytes = getApplicationCode(context);
					// strChannel is set before the write, so a failed write still returns the code
					// held in memory.
					strChannel = new String(channelBytes);
					FOut.write(channelBytes, 0, channelBytes.length);
					FOut.flush();
				} catch (IOException IOE) {
					LogUtil.printStackTrace("KInfocCommon", IOE);
				} finally {
					if (FOut != null) {
						try {
							FOut.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(file));
					// Only the first line is used. The branch above writes the code with no line
					// terminator, so the whole content comes back. An empty file gives null, which
					// getChannel treats as not loaded.
					strChannel = reader.readLine();
					reader.close();
				} catch (Exception e) {
					LogUtil.printStackTrace("KInfocCommon", e);
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							LogUtil.printStackTrace("KInfocCommon", e);
						}
					}
				}

			}
		}

		channel = strChannel;

		return channel;
	}

	/**
	 * 获取资源中配置的值
	 * 
	 * @param context
	 *            上下文环境
	 * @return
	 */
	public static String getAppInfoChannel(Context context) {
		String m_sChannel = "";
		String TEST_CHANNEL = "";
		try {
			// Reads the integer manifest meta-data entry "channel" and returns it in decimal. A
			// missing bundle or any other exception is logged and gives "0".
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			m_sChannel = TEST_CHANNEL + String.valueOf(appInfo.metaData.getInt("channel"));
		} catch (Exception ee) {
			LogUtil.printStackTrace("KInfocCommon", ee);
			m_sChannel =TEST_CHANNEL +  String.valueOf(0);
		}
		return m_sChannel;
	}

	/**
	 * 获取编码
	 * 
	 * @param context
	 *            上下文环境
	 * @return
	 */
	public static byte[] getApplicationCode(Context context) {
		byte[] btApkCode = null;
		try {
			// These bytes, in the platform default charset, are what loadChannel writes to the
			// channel file on first use.
			String strApkCode = String.valueOf(10001);
			btApkCode = strApkCode.getBytes();
		} catch (Exception e) {
			String s = "0";
			btApkCode = s.getBytes();
			LogUtil.printStackTrace("KInfocCommon", e);
		}

		return btApkCode;
	}

	/**
	 * 获取设备其他信息
	 * 
	 * @param context
	 *            上下文环境
	 * @return
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		// Each field comes from one source. getChannel may touch the files directory on first use,
		// and getAndroidId dereferences the context, so it must not be null here.
		DeviceInfo deviceInfo = new DeviceInfo();

		deviceInfo.strVersionCode = getVersionCode(context);
		deviceInfo.strVersionName = getVersionName(context);
		deviceInfo.strChannel = getChannel(context);
		// App flags and debug are fixed as "0" and "false".
		deviceInfo.strAppFlags = String.valueOf(0);
		deviceInfo.strDebug = String.valueOf(false);
		// strImei holds the Android ID, not a telephony IMEI.
		deviceInfo.strImei = getAndroidId(context);
		deviceInfo.strBoard = android.os.Build.BOARD;
		deviceInfo.strBrand = android.os.Build.BRAND;
		deviceInfo.strCpuAbi = android.os.Build.CPU_ABI;
		deviceInfo.strDevice = android.os.Build.DEVICE;
		deviceInfo.strDisplay = android.os.Build.DISPLAY;
		deviceInfo.strFingerprint = android.os.Build.FINGERPRINT;
		deviceInfo.strHost = android.os.Build.HOST;
		deviceInfo.strNid = android.os.Build.ID;
		deviceInfo.strManufacturer = android.os.Build.MANUFACTURER;
		deviceInfo.strModel = android.os.Build.MODEL;
		deviceInfo.strProduct = android.os.Build.PRODUCT;
		deviceInfo.strTags = android.os.Build.TAGS;
		deviceInfo.strType = android.os.Build.TYPE;
		deviceInfo.strUser = android.os.Build.USER;

		deviceInfo.strCodeName = android.os.Build.VERSION.CODENAME;
		deviceInfo.strIncremental = android.os.Build.VERSION.INCREMENTAL;
		deviceInfo.strRelease = android.os.Build.VERSION.RELEASE;
		deviceInfo.strSdk = android.os.Build.VERSION.SDK;
		// Both the string SDK and the integer SDK_INT are recorded.
		deviceInfo.sdk = android.os.Build.VERSION.SDK_INT;
		fillExtraBuildInfo(deviceInfo);
		return deviceInfo;
	}

	// 判断版本，提供扩展字段
	@TargetApi(8)
	static void fillExtraBuildInfo(DeviceInfo deviceInfo) {
		// Each extra field is set only on API level 8 or higher; below that level they keep
		// whatever DeviceInfo starts with.
		if (8 <= android.os.Build.VERSION.SDK_INT) {
			deviceInfo.strBootLoader = android.os.Build.BOOTLOADER;
		}

		if (8 <= android.os.Build.VERSION.SDK_INT) {
			deviceInfo.strCpuAbi2 = android.os.Build.CPU_ABI2;
		}

		if (8 <= android.os.Build.VERSION.SDK_INT) {
			deviceInfo.strHardware = android.os.Build.HARDWARE;
		}

		if (8 <= android.os.Build.VERSION.SDK_INT) {
			deviceInfo.strRadio = android.os.Build.RADIO;
		}
	}

	/**
	 * 根据域名解析，获取IP地址
	 * 
	 * @param domain
	 * @return
	 */
	public static String getHostIP(String domain) {
		String hostip = null;
		InetAddress ia = null;
		try {
			// The name lookup may block on the network; an unknown host is logged and the result
			// is null.
			ia = InetAddress.getByName(domain);
		} catch (UnknownHostException e) {
			LogUtil.error("KInfocCommon", e.getMessage());
		}
		if (ia != null) {
			// Returns the textual form of the address that getByName resolved.
			hostip = ia.getHostAddress().toString();
		}
		return hostip;
	}

	/**
	 * 获取应用程序的名字
	 * 
	 * @param context
	 * @return
	 */
	public static String getApplicationName(Context context) {
		String applicationName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			// The label is cast to String; a NameNotFoundException leaves null as the result.
			applicationName = (String) packageManager
					.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {}
		
		return applicationName;
	}

	/**
	 * 获取 Android ID
	 */
	public static String getAndroidId(Context mContext) {
		// Reads the ANDROID_ID secure setting; the UUID methods pad a null or empty result to all
		// zeros.
		return Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取语言信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getLanguage(Context context) {
		Configuration configuration = context.getResources()
				.getConfiguration();
		// Returns the language code of the configuration's primary locale, e.g. "en".
		return configuration.locale.getLanguage();
	}

	/**
	 * 获得屏幕分辨率大小 格式： WIDTHxHEIGHT
	 * 
	 * @param context
	 * @return
	 */
	public static String getScreenSize(Context context) {
		String result = "";

		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		if (displayMetrics != null) {
			// Locale.US keeps the digits in ASCII; e.g. a 1080 by 1920 display gives "1080x1920".
			result = String.format(Locale.US, "%dx%d",
					displayMetrics.widthPixels, displayMetrics.heightPixels);
		}

		return result;
	}

	@SuppressLint("NewApi")
	public static long firstInstallTime(Context context) {
		PackageManager packageManager = context.getPackageManager();
		long installTime = 0;
		try {
			// Above API level 8 the package's firstInstallTime is used; otherwise the APK file's
			// last-modified time is used, both in milliseconds since the epoch. A
			// NameNotFoundException leaves 0.
			if (android.os.Build.VERSION.SDK_INT > 8) {
				installTime = packageManager.getPackageInfo(
						context.getPackageName(), 0).firstInstallTime;
			} else {
				String sourceDir = packageManager.getApplicationInfo(
						context.getPackageName(), 0).sourceDir;
				File file = new File(sourceDir);
				installTime = file.lastModified();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return installTime;
	}

	/**
	 * 获得横屏竖屏
	 * 
	 * @param context
	 * @return
	 */
	public static int getOrientation(Context context) {
		// Returns the raw Configuration orientation constant, such as ORIENTATION_PORTRAIT or
		// ORIENTATION_LANDSCAPE.
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * 判断包名是否存在
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isApplicationExist(Context context, String packageName) {
		if (context == null || packageName == null) {
			return false;
		}

		// Existence is tested by whether the lookup succeeds. Any exception, not only
		// NameNotFoundException, counts as absent.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * gat mac_address
	 * */
	public static String getMacAddress(Context mContext) {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		// A null address is returned as the four-character string "null", not as null.
		if (macAddress == null) {
			return "null";
		}
		return info.getMacAddress();
	}

	/**
	 * 蓝牙mac地址
	 * 
	 * @return
	 */
	public static String getBluetoothMacAddress() {
		String mac = null;
		try {
			// If there is no adapter or any exception is thrown, the result stays null.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				mac = adapter.getAddress();
			}
		} catch (Exception e) {
		}
		return mac;
	}

}

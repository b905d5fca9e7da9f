package com.ixvotec.util.device;

import com.ixvotec.util.PrefsUtil;

/**
 * 数据上报偏好设置类
 * 
 */
public class ReportPrefs {
	/**
	 * These key strings are what is stored. Renaming one makes reads fall back to the default and
	 * drops earlier values.
	 */
	public static final String GAMEBOX_USER_DID = "gamebox_user_did";
	public static final String GAME_IS_ANTI = "game_is_anti";
	private static ReportPrefs instance = null;

	/**
	 * Lazy singleton. The class lock is taken only while instance is still null, and the second
	 * check stops two threads from each creating one.
	 */
	public static ReportPrefs getInstance() {
		if (instance == null) {
			synchronized (ReportPrefs.class) {
				if (instance == null) {
					instance = new ReportPrefs();
				}
			}
		}

		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private ReportPrefs() {
	}

	/**
	 * 获取上报服务的时间
	 */
	public long getSrvReportTime() {
		// Every getter here returns its default (0, "" or false) until the matching setter has
		// stored a value.
		return PrefsUtil.getLong("report_service", 0L);
	}

	/**
	 * 设置上报服务的时间
	 */
	public void setSrvReportTime(long time) {
		PrefsUtil.setLong("report_service", time);
	}

	/**
	 * 获取当前的电量百分比
	 */
	public int getCurrentBatteryPercentage() {
		return PrefsUtil.getInt("current_battery_percentage", 0);
	}

	/**
	 * 设置当前的电量百分比
	 */
	public void setCurrentBatteryPercentage(int percent) {
		PrefsUtil.setInt("current_battery_percentage", percent);
	}

	/**
	 * 获取上次 nti_eat 服务上报时间
	 * 
	 * @return
	 */
	public long getLastNtiEatSrvReportTime() {
		return PrefsUtil.getLong("nti_eat_srv_report_time", 0L);
	}

	/**
	 * 设置上次 nti_eat 服务上报时间
	 * 
	 * @param time
	 */
	public void setLastNtiEatSrvReportTime(long time) {
		PrefsUtil.setLong("nti_eat_srv_report_time", time);
	}

	/**
	 * 获取常驻服务启动时间
	 * 
	 * @return
	 */
	public long getPermanentServiceStartTime() {
		return PrefsUtil.getLong(
				"nti_eat_permanent_service_start_time", 0L);
	}

	/**
	 * 设置常驻服务启动时间
	 * 
	 * @param time
	 */
	public void setPermanentServiceStartTime(long time) {
		PrefsUtil.setLong(
				"nti_eat_permanent_service_start_time", time);
	}

	/**
	 * 获取设备重启次数
	 * 
	 * @return
	 */
	public int getDeviceRebootTimes() {
		// Count of reboots, stored under a key distinct from getDeviceRebootTime's
		// "nti_eat_reboot_time". Read and write each key with the same type.
		return PrefsUtil.getInt("nti_eat_device_reboot_times", 0);
	}

	/**
	 * 设置设备重启次数
	 * 
	 * @param times
	 */
	public void setDeviceRebootTimes(int times) {
		PrefsUtil.setInt("nti_eat_device_reboot_times", times);
	}

	/**
	 * 获取设备重启的时间
	 * 
	 * @return
	 */
	public int getDeviceRebootTime() {
		// Stored as int, unlike the long service times above. Change getter and setter together if
		// the type changes.
		return PrefsUtil.getInt("nti_eat_reboot_time", 0);
	}

	/**
	 * 设置设备重启时间
	 * 
	 * @param time
	 */
	public void setDeviceRebootTime(int time) {
		PrefsUtil.setInt("nti_eat_reboot_time", time);
	}

	/**
	 * 获取设备充电次数
	 * 
	 * @return
	 */
	public int getDeviceChargeTimes() {
		return PrefsUtil.getInt("nti_eat_charge_times", 0);
	}

	/**
	 * 设置充电次数
	 * 
	 * @param times
	 */
	public void setDeviceChargeTimes(int times) {
		PrefsUtil.setInt("nti_eat_charge_times", times);
	}

	/**
	 * 获取电池电压系列
	 * 
	 * @return
	 */
	public String getBatteryVoltageSerial() {
		// Serial strings are stored exactly as passed. "" means never set.
		return PrefsUtil.getString("nti_eat_voltage_serial", "");
	}

	/**
	 * 设置电池电压系列
	 * 
	 * @param serial
	 */
	public void setBatteryVoltageSerial(String serial) {
		PrefsUtil.setString("nti_eat_voltage_serial", serial);
	}

	/**
	 * 获取电池百分比系列
	 * 
	 * @return
	 */
	public String getBatteryPercentSerial() {
		return PrefsUtil.getString("nti_eat_percent_serial", "");
	}

	/**
	 * 设置电池百分比系列
	 * 
	 * @param serial
	 */
	public void setBatteryPercentSerial(String serial) {
		PrefsUtil.setString("nti_eat_percent_serial", serial);
	}

	/**
	 * 获取debug模式系列
	 * 
	 * @return
	 */
	public String getDebugModeSerial() {
		return PrefsUtil.getString("nti_eat_debug_mode_serial", "");
	}
	
	/**
	 * 设置debug模式系列
	 * @param serial
	 */
	public void setDebugModeSerial(String serial) {
		PrefsUtil.setString("nti_eat_debug_mode_serial", serial);
	}
	
	/**
	 * 获取电池的当前电压
	 * 
	 * @return
	 */
	public int getCurrentBatteryVoltage() {
		return PrefsUtil.getInt("current_battery_voltage", 0);
	}

	/**
	 * 设置电池当前电压
	 * 
	 * @param voltage
	 */
	public void setCurrentBatteryVoltage(int voltage) {
		PrefsUtil.setInt("current_battery_voltage", voltage);
	}

	/**
	 * 获取gbuser的did
	 * 
	 * @return
	 */
	public String getGameboxUserDid() {
		return PrefsUtil.getString(GAMEBOX_USER_DID, "");
	}

	/**
	 * 设置gbuserdid
	 * 
	 * @param did
	 */
	public void setGameboxUserDid(String did) {
		PrefsUtil.setString(GAMEBOX_USER_DID, did);
	}

	/**
	 * 设置游戏 anti 标记
	 * 
	 * @param isAnti
	 */
	public void setGameIsAnti(boolean isAnti) {
		PrefsUtil.setBoolean(GAME_IS_ANTI, isAnti);
	}

	/**
	 * 获取游戏 anti 标记
	 * 
	 * @return
	 */
	public boolean getGameIsAnti() {
		return PrefsUtil.getBoolean(GAME_IS_ANTI, false);
	}

	/**
	 * 便好设置GLversion
	 * 
	 * @param glVersion
	 */
	public void setGpuGlVersion(String glVersion) {
		// Short keys such as "r_g_versi" are used as written. Getter and setter must name the same
		// key.
		PrefsUtil.setString("r_g_versi", glVersion);
	}

	/**
	 * 获取版本
	 * 
	 * @return
	 */
	public String getGpuGlVersion() {
		return PrefsUtil.getString("r_g_versi", "");
	}

	/**
	 * 偏好设置glvendor
	 * 
	 * @param vendor
	 */
	public void setGpuGlVendor(String vendor) {
		PrefsUtil.setString("r_g_vendo", vendor);
	}

	/**
	 * 获取gl Vender
	 * 
	 * @return
	 */
	public String getGpuGlVendor() {
		return PrefsUtil.getString("r_g_vendo", "");
	}

	/**
	 * 保存gl renderer
	 * 
	 * @param renderer
	 */
	public void setGpuGlRenderer(String renderer) {
		PrefsUtil.setString("r_g_RENDERER", renderer);
	}

	/**
	 * 获取gl renderer
	 * 
	 * @return
	 */
	public String getGpuGlRenderer() {
		return PrefsUtil.getString("r_g_RENDERER", "");
	}
}

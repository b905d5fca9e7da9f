/*
 * Builds a "whitetile2_active" report event by storing typed values under the short keys in
 * TagName, through put inherited from BaseReportEvent. Each setter returns this, so callers can
 * chain them in any order before handing the event on.
 */
package com.ixvotec.util.device;

/**
 * whitetile2_active 统计
 */
public class WhiteTile2ActiveEvent extends BaseReportEvent {
	public WhiteTile2ActiveEvent() {
		// The event name passed to the base class identifies this report.
		super("whitetile2_active");
	}

	/*设备更新时间*/
	public WhiteTile2ActiveEvent setUpdateTime(int updateTime) {
		put(TagName.TAG_UPDATETIME, updateTime);
		return this;
	}
	
	/*玩家更新时间*/
	public WhiteTile2ActiveEvent setPlayerTime(String playerTime) {
		put(TagName.TAG_PLAYER_TIME, playerTime);
		return this;
	}

	/*网络状态*/
	public WhiteTile2ActiveEvent setNetworkState(byte networkState) {
		put(TagName.TAG_NETWORK_STATE,networkState);
		return this;
	}

	/*是否是第一次玩*/
	public WhiteTile2ActiveEvent setFirstPlay(byte firstPlay) {
		put(TagName.TAG_FIRSTPLAY,firstPlay);
		return this;
	}

	/*安装时间*/
	public WhiteTile2ActiveEvent setInstallTime(int installTime) {
		put(TagName.TAG_INSTALLTIME,installTime);
		return this;
	}

	/*累计玩的天数*/
	public WhiteTile2ActiveEvent setSurvivalDays(short survivalDays) {
		put(TagName.TAG_SURVIVAL,survivalDays);
		return this;
	}
	
	/*是否是x86*/
	public WhiteTile2ActiveEvent setIsX86(byte isX86) {
		put(TagName.TAG_IS_X86,isX86);
		return this;
	}
	
	/*分辨率*/
	public WhiteTile2ActiveEvent setResolution(String resolution) {
		put(TagName.TAG_RESOLUTION,resolution);
		return this;
	}
	
	/*内存*/
	public WhiteTile2ActiveEvent setMemory(String memory) {
		put(TagName.TAG_MEMORY,memory);
		return this;
	}

	/*use_nun*/
	public WhiteTile2ActiveEvent setUseNun(String nun) {
		// The stored key is TAG_USE_NUM, whose value is "use_nun".
		put(TagName.TAG_USE_NUM,nun);
		return this;
	}

	/*子渠道号*/
	public WhiteTile2ActiveEvent setChildChannel(String cn1) {
		// The child channel is stored under the key "cn1".
		put(TagName.TAG_CHILD_CHANNEL,cn1);
		return this;
	}

	/**
	 * Keys written into the event. Changing a value changes the field name that the report
	 * carries.
	 */
	public interface TagName{
		/*设备更新时间*/
		public static final String TAG_UPDATETIME = "uptime";
		/*玩家更新时间*/
		public static final String TAG_PLAYER_TIME = "player_time";
		/*网络状态*/
		public static final String TAG_NETWORK_STATE = "network";
		/*是否是第一次玩*/
		public static final String TAG_FIRSTPLAY = "firstplay";
		/*安装时间*/
		public static final String TAG_INSTALLTIME = "installtime";
		/*累计玩的天数*/
		public static final String TAG_SURVIVAL = "survival";
		/* 是否是x86*/
		public static final String TAG_IS_X86 = "x86";
		/*分辨率*/
		public static final String TAG_RESOLUTION = "resolution";
		/*内存*/
		public static final String TAG_MEMORY = "mem";
		/* use_nun*/
		public static final String TAG_USE_NUM = "use_nun";

		/* 子渠道号*/
		public static final String TAG_CHILD_CHANNEL = "cn1";
	}
}

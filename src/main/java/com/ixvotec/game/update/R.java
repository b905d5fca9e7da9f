package com.ixvotec.game.update;

public  final class R {
	public static final class id {
			public static final int tv_continue_notice = 0x7f0d007e;
			public static final int dialog_cancel = 0x7f0d0081;
			public static final int dialog_continue_update = 0x7f0d0082;
			public static final int lay_continue = 0x7f0d0080;
		public static final int dialog_whiltetileupdate_progresslayout_tvloading = 0x7f0d0087;
		public static final int dialog_whiltetileupdate_progresslayout_tvloadadvance = 0x7f0d0088;
		public static final int dialog_whiltetileupdate_progressbar = 0x7f0d0085;
		public static final int relativecoordinate = 0x7f0d0086;
		public static final int dialog_whiltetileupdate_progresslayout = 0x7f0d0083;
		public static final int dialog_whiltetileupdate_tvloadpercent = 0x7f0d0084;
		public static final int dialog_whiltetileupdate_content_tvdesc = 0x7f0d007d;
		public static final int dialog_whiltetileupdate_content_tvtitle = 0x7f0d007c;
		public static final int dialog_whiltetileupdate_btnupdate = 0x7f0d007f;
		public static final int dialog_whiltetileupdate_content = 0x7f0d007b;
		public static final int dialog_whiltetileupdate_tvtitle = 0x7f0d0079;
		public static final int dialog_whiltetileupdate_imclose = 0x7f0d007a;
		public static final int img_notify_icon = 0x7f0d00a0;
		public static final int tv_notify_title = 0x7f0d00a1;
		public static final int tv_notify_desc = 0x7f0d00a2;
	}
	public  static final class layout {
		public static final int dialog_whiltetile_update = 0x7f030024;
		public static final int layout_notification = 0x7f03002a;
	}
	public static final class string {
		public static final int downloadresource = 0x7f070092;
		public static final int progressadvance = 0x7f070110;
		public static final int percent0 = 0x7f07010e;
		public static final int continue_update = 0x7f07007f;
		public static final int cancel_update = 0x7f070077;
		public static final int no = 0x7f07010a;
		public static final int newfeatures = 0x7f070108;
		public static final int has_new_version = 0x7f0700f4;
		public static final int updatenow= 0x7f070132;
		public static final int app_name = 0x7f07001a;
		public static final int hello_world = 0x7f0700f5;
		public static final int just_wifi = 0x7f0700fc;
		public static final int net_error = 0x7f070106;
		public static final int check_newversion = 0x7f07007a;
		public static final int action_settings = 0x7f07006b;
		public static final int install_now = 0x7f0700f9;
		public static final int error_no_sd = 0x7f070096;
		public static final int wifi_notice = 0x7f070136;
		public static final int update_no_network = 0x7f070131;
		public static final int update_net_error = 0x7f070130;
		}
	public static final class style {
		public static final int dialog_full_screen = 0x7f0b0023;
		public static final int MyProgressBarHorizon = 0x7f0b0014;
		public static final int dialog = 0x7f0b0021;
		public static final int updatedialog= 0x7f0b002d;
	}
	public static final class color {
			public static final int text_color_33 = 0x7f0a002e;
			public static final int text_color_66 = 0x7f0a002f;
		public static final int blackbg = 0x7f0a0003;
		public static final int bluetitleby = 0x7f0a0004;
		public static final int white = 0x7f0a0033;
		public static final int whitebg = 0x7f0a0034;
		public static final int tv395d73 = 0x7f0a0032;
		public static final int tv375c74 = 0x7f0a0031;
	}
	public static final class drawable {
		public static final int dialog_glow = 0x7f02005d;
			public static final int dialog = 0x7f02005a;
			public static final int bluebutton = 0x7f02000d;
			public static final int closebutton = 0x7f02002e;
			public static final int progressbg = 0x7f020129;
			public static final int loading_progressgray= 0x7f0200ed;
		public static final int update_logo = 0x7f02015e;
		public static final int loading_progressblue = 0x7f0200ec;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080006;
		public static final int activity_vertical_margin= 0x7f080007;
	}
}

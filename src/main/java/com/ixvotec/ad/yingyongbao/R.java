package com.ixvotec.ad.yingyongbao;

public final class R {
    public static final class anim {
        public static final int unipay_anim_in_from_left = 0x7f040005;
        public static final int unipay_anim_in_from_right = 0x7f040006;
        public static final int unipay_anim_out_to_left = 0x7f040007;
        public static final int unipay_anim_out_to_right = 0x7f040008;
    }
    public static final class attr {
        public static final int adSize = 0x7f010002;
        public static final int adSizes = 0x7f010003;
        public static final int adUnitId = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010023;
        public static final int imageAspectRatio = 0x7f010024;
        public static final int circleCrop = 0x7f010025;
    }
    public static final class color {
        public static final int btn_green_down = 0x7f0a0005;
        public static final int btn_green_up = 0x7f0a0006;
        public static final int common_action_bar_splitter = 0x7f0a000a;
        public static final int common_signin_btn_dark_text_default = 0x7f0a000b;
        public static final int common_signin_btn_dark_text_disabled = 0x7f0a000c;
        public static final int common_signin_btn_dark_text_focused = 0x7f0a000d;
        public static final int common_signin_btn_dark_text_pressed = 0x7f0a000e;
        public static final int common_signin_btn_default_background = 0x7f0a000f;
        public static final int common_signin_btn_light_text_default = 0x7f0a0010;
        public static final int common_signin_btn_light_text_disabled = 0x7f0a0011;
        public static final int common_signin_btn_light_text_focused = 0x7f0a0012;
        public static final int common_signin_btn_light_text_pressed = 0x7f0a0013;
        public static final int demo_background = 0x7f0a0018;
        public static final int gc_white = 0x7f0a001a;
        public static final int holo_color = 0x7f0a001c;
        public static final int holo_color_pressed = 0x7f0a001d;
        public static final int signin_btn_text_dark = 0x7f0a0036;
        public static final int signin_btn_text_light = 0x7f0a0037;
        public static final int transparent = 0x7f0a0030;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080006;
        public static final int activity_vertical_margin = 0x7f080007;
    }
    public static final class drawable {
        public static final int actionbar_back_selector = 0x7f020000;
        public static final int actionbar_top_round_shap = 0x7f020001;
        public static final int ad_close = 0x7f020002;
        public static final int ad_cm_log = 0x7f020003;
        public static final int ad_corners_button = 0x7f020004;
        public static final int ad_icon = 0x7f020005;
        public static final int btn_default_disabled_focused_holo_light = 0x7f020014;
        public static final int btn_default_disabled_holo_light = 0x7f020015;
        public static final int btn_default_focused_holo_light = 0x7f020016;
        public static final int btn_default_holo_light = 0x7f020017;
        public static final int btn_default_normal_holo_light = 0x7f020018;
        public static final int btn_default_pressed_holo_light = 0x7f020019;
        public static final int buttonshape = 0x7f020028;
        public static final int buttonshape_pressed = 0x7f020029;
        public static final int demo_icon = 0x7f020059;
        public static final int dialog_bg = 0x7f02005b;
        public static final int editshape = 0x7f02006a;
        public static final int full_open_on_phone = 0x7f02006b;
        public static final int game_arrow_big = 0x7f02006c;
        public static final int game_arrow_little = 0x7f02006d;
        public static final int game_arrow_text = 0x7f02006e;
        public static final int game_businesscard = 0x7f02006f;
        public static final int game_businesscard_blue = 0x7f020070;
        public static final int game_check_blue = 0x7f020071;
        public static final int game_check_success = 0x7f020072;
        public static final int game_checkbox_mark = 0x7f020073;
        public static final int game_checkbox_mark_blue = 0x7f020074;
        public static final int game_contacts = 0x7f020075;
        public static final int game_failure = 0x7f020076;
        public static final int game_grey_logo = 0x7f020077;
        public static final int game_loading = 0x7f020078;
        public static final int game_loading_blue = 0x7f020079;
        public static final int game_logo = 0x7f02007a;
        public static final int game_network = 0x7f02007b;
        public static final int game_network_blue = 0x7f02007c;
        public static final int game_people = 0x7f02007d;
        public static final int game_people_blue = 0x7f02007e;
        public static final int game_piccode_refresh_touched = 0x7f02007f;
        public static final int game_save = 0x7f020080;
        public static final int game_save_blue = 0x7f020081;
        public static final int game_show_pwd = 0x7f020082;
        public static final int game_start_logo = 0x7f020083;
        public static final int game_success = 0x7f020084;
        public static final int gdt_ic_back = 0x7f020086;
        public static final int gdt_ic_browse = 0x7f020087;
        public static final int gdt_ic_download = 0x7f020088;
        public static final int gdt_ic_enter_fullscreen = 0x7f020089;
        public static final int gdt_ic_exit_fullscreen = 0x7f02008a;
        public static final int gdt_ic_express_back_to_port = 0x7f02008b;
        public static final int gdt_ic_express_close = 0x7f02008c;
        public static final int gdt_ic_express_enter_fullscreen = 0x7f02008d;
        public static final int gdt_ic_express_pause = 0x7f02008e;
        public static final int gdt_ic_express_play = 0x7f02008f;
        public static final int gdt_ic_express_volume_off = 0x7f020090;
        public static final int gdt_ic_express_volume_on = 0x7f020091;
        public static final int gdt_ic_pause = 0x7f020092;
        public static final int gdt_ic_play = 0x7f020093;
        public static final int gdt_ic_progress_thumb_normal = 0x7f020094;
        public static final int gdt_ic_replay = 0x7f020095;
        public static final int gdt_ic_seekbar_background = 0x7f020096;
        public static final int gdt_ic_seekbar_progress = 0x7f020097;
        public static final int gdt_ic_volume_off = 0x7f020098;
        public static final int gdt_ic_volume_on = 0x7f020099;
        public static final int gray = 0x7f02009b;
        public static final int gridview_click = 0x7f02009e;
        public static final int gridview_layoutborder = 0x7f02009f;
        public static final int ic_action_back = 0x7f0200a0;
        public static final int ic_googleplayservices = 0x7f0200a1;
        public static final int ic_launcher = 0x7f0200a2;
        public static final int ic_plusone_medium_off_client = 0x7f0200a3;
        public static final int ic_plusone_small_off_client = 0x7f0200a4;
        public static final int ic_plusone_standard_off_client = 0x7f0200a5;
        public static final int ic_plusone_tall_off_client = 0x7f0200a6;
        public static final int icon_about = 0x7f0200a7;
        public static final int icon_annoucement_close = 0x7f0200a8;
        public static final int icon_back = 0x7f0200a9;
        public static final int icon_bind_email = 0x7f0200aa;
        public static final int icon_bind_tel = 0x7f0200ab;
        public static final int icon_businesscard = 0x7f0200ac;
        public static final int icon_center_about = 0x7f0200ae;
        public static final int icon_center_arrow = 0x7f0200af;
        public static final int icon_center_look = 0x7f0200b0;
        public static final int icon_center_save = 0x7f0200b1;
        public static final int icon_check_failure = 0x7f0200b2;
        public static final int icon_checkbox = 0x7f0200b3;
        public static final int icon_close = 0x7f0200b4;
        public static final int icon_common_problem = 0x7f0200b6;
        public static final int icon_compact_close = 0x7f0200b7;
        public static final int icon_discount_icon = 0x7f0200ba;
        public static final int icon_edit_del = 0x7f0200bb;
        public static final int icon_email_icon = 0x7f0200bc;
        public static final int icon_extend = 0x7f0200be;
        public static final int icon_firends_circle = 0x7f0200bf;
        public static final int icon_full_arrow_down = 0x7f0200c0;
        public static final int icon_full_arrow_up = 0x7f0200c1;
        public static final int icon_grey_contacts = 0x7f0200c2;
        public static final int icon_head = 0x7f0200c3;
        public static final int icon_hide_pwd = 0x7f0200c4;
        public static final int icon_magnet_draghide = 0x7f0200c5;
        public static final int icon_magnet_gameshare = 0x7f0200c6;
        public static final int icon_magnet_help = 0x7f0200c7;
        public static final int icon_magnet_onlineservice = 0x7f0200c8;
        public static final int icon_magnet_startlogin = 0x7f0200c9;
        public static final int icon_magnet_welfare = 0x7f0200ca;
        public static final int icon_notification = 0x7f0200cb;
        public static final int icon_online_service = 0x7f0200cc;
        public static final int icon_people = 0x7f0200cd;
        public static final int icon_personal_bg = 0x7f0200ce;
        public static final int icon_personal_bg_l = 0x7f0200cf;
        public static final int icon_piccode = 0x7f0200d0;
        public static final int icon_piccode_refresh = 0x7f0200d1;
        public static final int icon_qq = 0x7f0200d2;
        public static final int icon_recommend_flow_one = 0x7f0200d3;
        public static final int icon_recommend_flow_third = 0x7f0200d4;
        public static final int icon_recommend_flow_two = 0x7f0200d5;
        public static final int icon_recommend_hall = 0x7f0200d6;
        public static final int icon_rightextend = 0x7f0200d7;
        public static final int icon_security_setting = 0x7f0200d8;
        public static final int icon_service_tel = 0x7f0200d9;
        public static final int icon_share_game = 0x7f0200da;
        public static final int icon_shrink = 0x7f0200db;
        public static final int icon_sina = 0x7f0200dc;
        public static final int icon_sms = 0x7f0200dd;
        public static final int icon_tel = 0x7f0200df;
        public static final int icon_transaction_detail = 0x7f0200e0;
        public static final int icon_upgrade_pass = 0x7f0200e1;
        public static final int icon_wechat = 0x7f0200e2;
        public static final int icon_window = 0x7f0200e3;
        public static final int layout_border = 0x7f0200e4;
        public static final int layout_border_result = 0x7f0200e5;
        public static final int migu_slider_target = 0x7f0200fc;
        public static final int migu_slider_thumb_nor = 0x7f0200fd;
        public static final int migu_slider_thumb_prs = 0x7f0200fe;
        public static final int migu_slider_thumb_suc = 0x7f0200ff;
        public static final int mybutton = 0x7f020102;
        public static final int pay_icon_0 = 0x7f02010f;
        public static final int pay_icon_1 = 0x7f020110;
        public static final int pay_icon_2 = 0x7f020111;
        public static final int pay_icon_3 = 0x7f020112;
        public static final int pay_icon_4 = 0x7f020113;
        public static final int pay_icon_5 = 0x7f020114;
        public static final int pay_icon_payment = 0x7f020115;
        public static final int pay_icon_phonenumber = 0x7f020116;
        public static final int pay_icon_telpoint = 0x7f020117;
        public static final int plus_businesscard = 0x7f020118;
        public static final int plus_check_success = 0x7f020119;
        public static final int plus_checkbox_mark = 0x7f02011a;
        public static final int plus_contacts = 0x7f02011b;
        public static final int plus_failure = 0x7f02011c;
        public static final int plus_grey_logo = 0x7f02011d;
        public static final int plus_loading = 0x7f02011e;
        public static final int plus_logo = 0x7f02011f;
        public static final int plus_network = 0x7f020120;
        public static final int plus_people = 0x7f020121;
        public static final int plus_piccode_refesh_touched = 0x7f020122;
        public static final int plus_save = 0x7f020123;
        public static final int plus_show_pwd = 0x7f020124;
        public static final int plus_start_logo = 0x7f020125;
        public static final int plus_success = 0x7f020126;
        public static final int share_image = 0x7f02013d;
        public static final int shortcut_desktop_icon = 0x7f020140;
        public static final int signin_btn_icon_dark = 0x7f020141;
        public static final int signin_btn_icon_disabled_dark = 0x7f020142;
        public static final int signin_btn_icon_disabled_focus_dark = 0x7f020143;
        public static final int signin_btn_icon_disabled_focus_light = 0x7f020144;
        public static final int signin_btn_icon_disabled_light = 0x7f020145;
        public static final int signin_btn_icon_focus_dark = 0x7f020146;
        public static final int signin_btn_icon_focus_light = 0x7f020147;
        public static final int signin_btn_icon_light = 0x7f020148;
        public static final int signin_btn_icon_normal_dark = 0x7f020149;
        public static final int signin_btn_icon_normal_light = 0x7f02014a;
        public static final int signin_btn_icon_pressed_dark = 0x7f02014b;
        public static final int signin_btn_icon_pressed_light = 0x7f02014c;
        public static final int signin_btn_text_dark = 0x7f02014d;
        public static final int signin_btn_text_disabled_dark = 0x7f02014e;
        public static final int signin_btn_text_disabled_focus_dark = 0x7f02014f;
        public static final int signin_btn_text_disabled_focus_light = 0x7f020150;
        public static final int signin_btn_text_disabled_light = 0x7f020151;
        public static final int signin_btn_text_focus_dark = 0x7f020152;
        public static final int signin_btn_text_focus_light = 0x7f020153;
        public static final int signin_btn_text_light = 0x7f020154;
        public static final int signin_btn_text_normal_dark = 0x7f020155;
        public static final int signin_btn_text_normal_light = 0x7f020156;
        public static final int signin_btn_text_pressed_dark = 0x7f020157;
        public static final int signin_btn_text_pressed_light = 0x7f020158;
        public static final int xxl_about = 0x7f02016a;
        public static final int xxl_arraw_left = 0x7f02016b;
        public static final int xxl_billing_failure = 0x7f02016c;
        public static final int xxl_billing_success = 0x7f02016d;
        public static final int xxl_close = 0x7f02016e;
        public static final int xxl_logo = 0x7f02016f;
        public static final int xxl_pic_refresh = 0x7f020170;
        public static final int xxl_right_arraw = 0x7f020171;
        public static final int xxl_sale = 0x7f020172;
        public static final int xxl_slider_target = 0x7f020173;
        public static final int xxl_slider_thumb_nor = 0x7f020174;
        public static final int xxl_slider_thumb_prs = 0x7f020175;
        public static final int xxl_slider_thumb_suc = 0x7f020176;
    }
    public static final class id {
        public static final int LinearLayout01 = 0x7f0d00a8;
        public static final int action_settings = 0x7f0d00f2;
        public static final int ad_bar = 0x7f0d00d4;
        public static final int ad_close = 0x7f0d00d3;
        public static final int ad_cm_log = 0x7f0d00d9;
        public static final int ad_corner = 0x7f0d00d2;
        public static final int ad_img = 0x7f0d00d1;
        public static final int ad_layout = 0x7f0d00d0;
        public static final int adjust_height = 0x7f0d001e;
        public static final int adjust_width = 0x7f0d001f;
        public static final int angry_btn = 0x7f0d0039;
        public static final int big_btn_install = 0x7f0d00d6;
        public static final int big_iv_icon = 0x7f0d00d5;
        public static final int big_main_title = 0x7f0d00d7;
        public static final int big_sub_title = 0x7f0d00d8;
        public static final int btnBilling = 0x7f0d0027;
        public static final int btnBilling2 = 0x7f0d0098;
        public static final int btnBilling3 = 0x7f0d009c;
        public static final int btnBilling5 = 0x7f0d009f;
        public static final int btnGetPic = 0x7f0d009a;
        public static final int btnGetSession = 0x7f0d0097;
        public static final int btnGetSmsCode = 0x7f0d009e;
        public static final int button = 0x7f0d00a4;
        public static final int custom_icon = 0x7f0d00b6;
        public static final int deleteMessage = 0x7f0d00ab;
        public static final int edtAccount = 0x7f0d0096;
        public static final int edtPic = 0x7f0d0099;
        public static final int edtSms = 0x7f0d009d;
        public static final int getMessages = 0x7f0d00a9;
        public static final int imgCode = 0x7f0d009b;
        public static final int item_txt = 0x7f0d0092;
        public static final int messageListView = 0x7f0d00a6;
        public static final int messageText = 0x7f0d00a7;
        public static final int none = 0x7f0d0014;
        public static final int notification_content = 0x7f0d00bb;
        public static final int notification_img = 0x7f0d00ba;
        public static final int relayout_custom_icon = 0x7f0d00b5;
        public static final int select_item = 0x7f0d00e9;
        public static final int sendMessage = 0x7f0d00aa;
        public static final int textView = 0x7f0d00a3;
        public static final int title_dialog = 0x7f0d00e8;
        public static final int tv_billing_index = 0x7f0d0036;
        public static final int tv_charge_type = 0x7f0d0037;
        public static final int tv_custom_content = 0x7f0d00b9;
        public static final int tv_custom_time = 0x7f0d00b8;
        public static final int tv_custom_title = 0x7f0d00b7;
        public static final int tv_tip = 0x7f0d0038;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030002;
        public static final int adapter_demo_layout = 0x7f030007;
        public static final int btn_demo = 0x7f030008;
        public static final int btn_template = 0x7f030009;
        public static final int gridview_item = 0x7f030027;
        public static final int layout_main = 0x7f030029;
        public static final int layout_result_display = 0x7f03002b;
        public static final int linearlayout_template = 0x7f03002c;
        public static final int main = 0x7f03002e;
        public static final int main_menu_item = 0x7f03002f;
        public static final int messageapp = 0x7f030038;
        public static final int notification_message_icon = 0x7f03003e;
        public static final int notification_message_pic = 0x7f03003f;
        public static final int popup_ad_window = 0x7f03004d;
        public static final int select_window = 0x7f030051;
    }
    public static final class menu {
        public static final int main = 0x7f0f0000;
    }
    public static final class raw {
        public static final int opening_sound = 0x7f060000;
    }
    public static final class string {
        public static final int accept = 0x7f07006a;
        public static final int action_settings = 0x7f07006b;
        public static final int app_name = 0x7f07001a;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f070071;
        public static final int auth_google_play_services_client_google_display_name = 0x7f070072;
        public static final int common_android_wear_notification_needs_update_text = 0x7f070021;
        public static final int common_android_wear_update_text = 0x7f070022;
        public static final int common_android_wear_update_title = 0x7f070023;
        public static final int common_google_play_services_api_unavailable_text = 0x7f070024;
        public static final int common_google_play_services_enable_button = 0x7f070025;
        public static final int common_google_play_services_enable_text = 0x7f070026;
        public static final int common_google_play_services_enable_title = 0x7f070027;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070028;
        public static final int common_google_play_services_install_button = 0x7f070029;
        public static final int common_google_play_services_install_text_phone = 0x7f07002a;
        public static final int common_google_play_services_install_text_tablet = 0x7f07002b;
        public static final int common_google_play_services_install_title = 0x7f07002c;
        public static final int common_google_play_services_invalid_account_text = 0x7f07002d;
        public static final int common_google_play_services_invalid_account_title = 0x7f07002e;
        public static final int common_google_play_services_needs_enabling_title = 0x7f07002f;
        public static final int common_google_play_services_network_error_text = 0x7f070030;
        public static final int common_google_play_services_network_error_title = 0x7f070031;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f070032;
        public static final int common_google_play_services_notification_ticker = 0x7f070033;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f070034;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f070035;
        public static final int common_google_play_services_unknown_issue = 0x7f070036;
        public static final int common_google_play_services_unsupported_text = 0x7f070037;
        public static final int common_google_play_services_unsupported_title = 0x7f070038;
        public static final int common_google_play_services_update_button = 0x7f070039;
        public static final int common_google_play_services_update_text = 0x7f07003a;
        public static final int common_google_play_services_update_title = 0x7f07003b;
        public static final int common_google_play_services_updating_text = 0x7f07003c;
        public static final int common_google_play_services_updating_title = 0x7f07003d;
        public static final int common_open_on_phone = 0x7f07003e;
        public static final int common_signin_button_text = 0x7f07003f;
        public static final int common_signin_button_text_long = 0x7f070040;
        public static final int create_calendar_message = 0x7f070085;
        public static final int create_calendar_title = 0x7f070086;
        public static final int decline = 0x7f07008a;
        public static final int g_class_name = 0x7f070099;
        public static final int gc_gamepad_auto_connected = 0x7f07009b;
        public static final int gc_gamepad_bind_tip = 0x7f07009c;
        public static final int gc_gamepad_confirm_cancel = 0x7f07009d;
        public static final int gc_gamepad_confirm_pay = 0x7f07009e;
        public static final int gc_gamepad_confirm_pay_with_session = 0x7f07009f;
        public static final int gc_gamepad_dialog_bind = 0x7f0700a0;
        public static final int gc_gamepad_dialog_connect_fail = 0x7f0700a1;
        public static final int gc_gamepad_dialog_connect_fail_gh = 0x7f0700a2;
        public static final int gc_gamepad_dialog_connect_lost = 0x7f0700a3;
        public static final int gc_gamepad_dialog_connect_none = 0x7f0700a4;
        public static final int gc_gamepad_dialog_connect_ok = 0x7f0700a5;
        public static final int gc_gamepad_dialog_connect_tip = 0x7f0700a6;
        public static final int gc_gamepad_dialog_connect_tip_2 = 0x7f0700a7;
        public static final int gc_gamepad_dialog_connecting = 0x7f0700a8;
        public static final int gc_gamepad_dialog_find_multi = 0x7f0700a9;
        public static final int gc_gamepad_dialog_find_nothing = 0x7f0700aa;
        public static final int gc_gamepad_dialog_init_btn_connect = 0x7f0700ab;
        public static final int gc_gamepad_dialog_init_btn_game = 0x7f0700ac;
        public static final int gc_gamepad_dialog_init_btn_open = 0x7f0700ad;
        public static final int gc_gamepad_dialog_low_battery = 0x7f0700ae;
        public static final int gc_gamepad_dialog_scaned = 0x7f0700af;
        public static final int gc_gamepad_dialog_state_2 = 0x7f0700b0;
        public static final int gc_gamepad_dialog_state_3 = 0x7f0700b1;
        public static final int gc_gamepad_dialog_state_4 = 0x7f0700b2;
        public static final int gc_gamepad_errcode_201220 = 0x7f0700b3;
        public static final int gc_gamepad_errcode_201221 = 0x7f0700b4;
        public static final int gc_gamepad_errcode_201222 = 0x7f0700b5;
        public static final int gc_gamepad_errcode_999999 = 0x7f0700b6;
        public static final int gc_gamepad_input_pwd_tip = 0x7f0700b7;
        public static final int gc_gamepad_input_reset_tip = 0x7f0700b8;
        public static final int gc_gamepad_prompt_back = 0x7f0700b9;
        public static final int gc_gamepad_prompt_no = 0x7f0700ba;
        public static final int gc_gamepad_prompt_sure = 0x7f0700bb;
        public static final int gc_gamepad_prompt_yes = 0x7f0700bc;
        public static final int gc_gamepad_supported = 0x7f0700bd;
        public static final int gc_gamepad_unavailable_pwd_tip = 0x7f0700be;
        public static final int gc_leaderboard_add_friend_from_contacts = 0x7f0700bf;
        public static final int gc_leaderboard_add_friend_success = 0x7f0700c0;
        public static final int gc_leaderboard_add_friend_title = 0x7f0700c1;
        public static final int gc_leaderboard_apply_accept = 0x7f0700c2;
        public static final int gc_leaderboard_apply_empty_content = 0x7f0700c3;
        public static final int gc_leaderboard_apply_ignore = 0x7f0700c4;
        public static final int gc_leaderboard_btn_add_friend = 0x7f0700c5;
        public static final int gc_leaderboard_btn_friend = 0x7f0700c6;
        public static final int gc_leaderboard_check_contacts = 0x7f0700c7;
        public static final int gc_leaderboard_commit_score_failed = 0x7f0700c8;
        public static final int gc_leaderboard_commit_score_ok = 0x7f0700c9;
        public static final int gc_leaderboard_contacts_empty_content = 0x7f0700ca;
        public static final int gc_leaderboard_contacts_next_page = 0x7f0700cb;
        public static final int gc_leaderboard_contacts_search = 0x7f0700cc;
        public static final int gc_leaderboard_contacts_search_hint = 0x7f0700cd;
        public static final int gc_leaderboard_create_record = 0x7f0700ce;
        public static final int gc_leaderboard_current_high_score = 0x7f0700cf;
        public static final int gc_leaderboard_current_rank = 0x7f0700d0;
        public static final int gc_leaderboard_default_nick_name = 0x7f0700d1;
        public static final int gc_leaderboard_empty_friend_scores = 0x7f0700d2;
        public static final int gc_leaderboard_empty_score = 0x7f0700d3;
        public static final int gc_leaderboard_error_loading = 0x7f0700d4;
        public static final int gc_leaderboard_friend = 0x7f0700d5;
        public static final int gc_leaderboard_friend_accept_failed = 0x7f0700d6;
        public static final int gc_leaderboard_friend_accept_ok = 0x7f0700d7;
        public static final int gc_leaderboard_friend_reject_failed = 0x7f0700d8;
        public static final int gc_leaderboard_friend_reject_ok = 0x7f0700d9;
        public static final int gc_leaderboard_friend_request = 0x7f0700da;
        public static final int gc_leaderboard_invite = 0x7f0700db;
        public static final int gc_leaderboard_invite_friend = 0x7f0700dc;
        public static final int gc_leaderboard_invited = 0x7f0700dd;
        public static final int gc_leaderboard_item_data_is_null = 0x7f0700de;
        public static final int gc_leaderboard_land_friend = 0x7f0700df;
        public static final int gc_leaderboard_land_player = 0x7f0700e0;
        public static final int gc_leaderboard_list_item_add = 0x7f0700e1;
        public static final int gc_leaderboard_loading = 0x7f0700e2;
        public static final int gc_leaderboard_login_need = 0x7f0700e3;
        public static final int gc_leaderboard_not_adressbook = 0x7f0700e4;
        public static final int gc_leaderboard_notify_apply_title = 0x7f0700e5;
        public static final int gc_leaderboard_notify_invite_title = 0x7f0700e6;
        public static final int gc_leaderboard_player = 0x7f0700e7;
        public static final int gc_leaderboard_processing = 0x7f0700e8;
        public static final int gc_leaderboard_search_edittext_null = 0x7f0700e9;
        public static final int gc_leaderboard_search_empty_content = 0x7f0700ea;
        public static final int gc_leaderboard_search_friend = 0x7f0700eb;
        public static final int gc_leaderboard_search_hint = 0x7f0700ec;
        public static final int gc_leaderboard_search_result = 0x7f0700ed;
        public static final int gc_leaderboard_search_result_title = 0x7f0700ee;
        public static final int gc_leaderboard_start_game = 0x7f0700ef;
        public static final int gc_leaderboard_waiting_check = 0x7f0700f0;
        public static final int hello_world = 0x7f0700f5;
        public static final int main_title = 0x7f070101;
        public static final int store_picture_message = 0x7f070128;
        public static final int store_picture_title = 0x7f070129;
    }
    public static final class style {
        public static final int Dialog_Fullscreen = 0x7f0b0011;
        public static final int HoloButtonStyle = 0x7f0b0012;
        public static final int Theme_IAPTheme = 0x7f0b0018;
        public static final int Theme_billing_dialog = 0x7f0b0019;
        public static final int Theme_leaderboard_dialog = 0x7f0b001a;
        public static final int Theme_transparent_dialog = 0x7f0b001b;
        public static final int demo_btn = 0x7f0b001f;
        public static final int demo_layout = 0x7f0b0020;
        public static final int dialog_layout = 0x7f0b0024;
        public static final int flow_test_pay_border_layout = 0x7f0b0025;
        public static final int flow_test_pay_edittext = 0x7f0b0026;
        public static final int flow_test_pay_layout = 0x7f0b0027;
        public static final int flow_test_pay_textview = 0x7f0b0028;
        public static final int gridview_llayout = 0x7f0b0029;
        public static final int result_layout = 0x7f0b002c;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010002, 0x7f010003, 0x7f010004 };
        /**
		  <p>This symbol is the offset where the {@link com.ixvotec.ad.yingyongbao.R.attr#adSize}
		  attribute's value can be found in the {@link #AdsAttrs} array.
		*/
		public static final int AdsAttrs_adSize = 0;
		/**
		  <p>This symbol is the offset where the {@link com.ixvotec.ad.yingyongbao.R.attr#adSizes}
		  attribute's value can be found in the {@link #AdsAttrs} array.
		 */
		public static final int AdsAttrs_adSizes = 1;
		/**
		  <p>This symbol is the offset where the {@link com.ixvotec.ad.yingyongbao.R.attr#adUnitId}
		  attribute's value can be found in the {@link #AdsAttrs} array.
		 */
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = { 0x7f010023, 0x7f010024, 0x7f010025 };
		/**
		  <p>This symbol is the offset where the {@link com.ixvotec.ad.yingyongbao.R.attr#imageAspectRatioAdjust}
		  attribute's value can be found in the {@link #LoadingImageView} array.
		*/
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		/**
		  <p>This symbol is the offset where the {@link com.ixvotec.ad.yingyongbao.R.attr#imageAspectRatio}
		  attribute's value can be found in the {@link #LoadingImageView} array.
		 */
		public static final int LoadingImageView_imageAspectRatio = 1;
		/**
		  <p>This symbol is the offset where the {@link com.ixvotec.ad.yingyongbao.R.attr#circleCrop}
		  attribute's value can be found in the {@link #LoadingImageView} array.
		 */
		public static final int LoadingImageView_circleCrop = 2;
	};
    public static final class xml {
        public static final int file_paths = 0x7f050000;
        public static final int gdt_file_path = 0x7f050001;
    }
}

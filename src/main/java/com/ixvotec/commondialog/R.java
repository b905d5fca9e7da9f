package com.ixvotec.commondialog;

public final class R
{
    public R() {}
    
    public static final class array
    {
        private array() {}
    }
    
    public static final class attr
    {
        public static final int adSize = 2130771970;
        public static final int adSizes = 2130771971;
        public static final int adUnitId = 2130771972;
        public static final int circleCrop = 2130772005;
        public static final int imageAspectRatio = 2130772004;
        public static final int imageAspectRatioAdjust = 2130772003;
        
        private attr() {}
    }
    
    public static final class color
    {
        public static final int black = 2131361794;
        public static final int font_blue = 2131361817;
        public static final int gdpr_dialog_click_text = 2131361819;
        public static final int light_gray = 2131361822;
        public static final int light_white = 2131361823;
        public static final int white = 2131361843;
        
        private color() {}
    }
    
    public static final class dimen
    {
        private dimen() {}
    }
    
    public static final class drawable
    {
        public static final int ixvotec_bg_gdpr_dialog = 2130837557;
        public static final int ixvotec_bg_gdpr_dialog_circle_normal = 2130837558;
        public static final int ixvotec_bg_gdpr_dialog_circle_selected = 2130837559;
        public static final int ixvotec_boost_tag_ic_closed = 2130837560;
        public static final int ixvotec_common_dialog_enable_dialog_left_btn_bkg = 2130837561;
        public static final int ixvotec_common_dialog_enable_dialog_right_btn_bkg = 2130837562;
        public static final int ixvotec_common_dialog_left_btn_bkg = 2130837563;
        public static final int ixvotec_common_dialog_right_btn_bkg = 2130837564;
        public static final int ixvotec_dialog_left_button_bkg_pressed = 2130837565;
        public static final int ixvotec_dialog_right_button_bkg_pressed = 2130837566;
        public static final int ixvotec_gdpr_dialog_scrollbar = 2130837567;
        public static final int ixvotec_gdpr_pic_game = 2130837568;
        public static final int ic_plusone_medium_off_client = 2130837667;
        public static final int ic_plusone_small_off_client = 2130837668;
        public static final int ic_plusone_standard_off_client = 2130837669;
        public static final int ic_plusone_tall_off_client = 2130837670;
        
        private drawable() {}
    }
    
    public static final class id
    {
        public static final int adjust_height = 2131558430;
        public static final int adjust_width = 2131558431;
        public static final int agree = 2131558627;
        public static final int bottom_desc = 2131558625;
        public static final int button = 2131558564;
        public static final int cancel = 2131558626;
        public static final int center = 2131558407;
        public static final int close_btn = 2131558438;
        public static final int content = 2131558619;
        public static final int dot_layout = 2131558624;
        public static final int exit_btn = 2131558620;
        public static final int main_content = 2131558622;
        public static final int main_pager = 2131558623;
        public static final int next_btn = 2131558621;
        public static final int none = 2131558420;
        public static final int normal = 2131558429;
        public static final int pager_content = 2131558631;
        public static final int pager_image = 2131558628;
        public static final int pager_scrollview = 2131558630;
        public static final int pager_title = 2131558629;
        public static final int progressBar = 2131558606;
        public static final int root = 2131558618;
        public static final int text = 2131558403;
        public static final int text2 = 2131558404;
        
        private id() {}
    }
    
    public static final class integer
    {
        private integer() {}
    }
    
    public static final class layout
    {
        public static final int sdkds_dialog_gdpr_cancel_main_layout = 2130903118;
        public static final int sdkds_dialog_gdpr_policy_main_layout = 2130903119;
        public static final int sdkds_pager_gdpr_dialog_layout = 2130903120;
        
        private layout() {}
    }
    
    public static final class raw
    {
        private raw() {}
    }
    
    public static final class string
    {
        public static final int GDPR_URL_AD_CHOICE = 2131165281;
        public static final int GDPR_URL_APP_CHOICE = 2131165282;
        public static final int GDPR_URL_POLICY_CN = 2131165283;
        public static final int GDPR_URL_POLICY_EU = 2131165284;
        public static final int GDPR_URL_POLICY_NOT_EU = 2131165285;
        public static final int GDPR_URL_TERMS_CN = 2131165286;
        public static final int GDPR_URL_TERMS_EU = 2131165287;
        public static final int GDPR_URL_TERMS_NOT_EU = 2131165288;
        public static final int cn_gdpr_policy_content = 2131165199;
        public static final int cn_gdpr_policy_content_detail = 2131165310;
        public static final int cn_gdpr_policy_title = 2131165200;
        public static final int common_google_play_services_enable_button = 2131165221;
        public static final int common_google_play_services_enable_text = 2131165222;
        public static final int common_google_play_services_enable_title = 2131165223;
        public static final int common_google_play_services_install_button = 2131165225;
        public static final int common_google_play_services_install_title = 2131165228;
        public static final int common_google_play_services_notification_ticker = 2131165235;
        public static final int common_google_play_services_unknown_issue = 2131165238;
        public static final int common_google_play_services_unsupported_text = 2131165239;
        public static final int common_google_play_services_update_button = 2131165241;
        public static final int common_google_play_services_update_text = 2131165242;
        public static final int common_google_play_services_update_title = 2131165243;
        public static final int common_google_play_services_updating_text = 2131165244;
        public static final int common_open_on_phone = 2131165246;
        public static final int common_signin_button_text = 2131165247;
        public static final int common_signin_button_text_long = 2131165248;
        public static final int gdpr_agree_button = 2131165278;
        public static final int gdpr_cancel_button = 2131165279;
        public static final int gdpr_cancel_dialog_button = 2131165201;
        public static final int gdpr_cancel_dialog_button_exit = 2131165202;
        public static final int gdpr_cancel_dialog_desc = 2131165203;
        public static final int gdpr_custom_content = 2131165204;
        public static final int gdpr_custom_title = 2131165205;
        public static final int gdpr_policy_content = 2131165206;
        public static final int gdpr_policy_dialog_button = 2131165207;
        public static final int gdpr_policy_dialog_out_desc = 2131165208;
        public static final int gdpr_policy_title = 2131165209;
        public static final int not_eu_gdpr_policy_content = 2131165280;
        
        private string() {}
    }
    
    public static final class style
    {
        public static final int Theme_IAPTheme = 2131427352;
        
        private style() {}
    }
    
    public static final class styleable
    {
        public static final int[] AdsAttrs = new int[]{2130771970, 2130771971, 2130771972};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130772003, 2130772004, 2130772005};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        
        private styleable() {}
    }
}

package com.google.android.gms.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010032;
        public static final int adSizes = 0x7f010033;
        public static final int adUnitId = 0x7f010034;

        public static final int circleCrop = 0x7f010072;
        public static final int imageAspectRatio = 0x7f010071;
        public static final int imageAspectRatioAdjust = 0x7f010070;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f090028;

        public static final int common_signin_btn_dark_text_default = 0x7f090029;
        public static final int common_signin_btn_dark_text_disabled = 0x7f09002a;
        public static final int common_signin_btn_dark_text_focused = 0x7f09002b;
        public static final int common_signin_btn_dark_text_pressed = 0x7f09002c;
        public static final int common_signin_btn_default_background = 0x7f09002d;
        public static final int common_signin_btn_light_text_default = 0x7f09002e;
        public static final int common_signin_btn_light_text_disabled = 0x7f09002f;
        public static final int common_signin_btn_light_text_focused = 0x7f090030;
        public static final int common_signin_btn_light_text_pressed = 0x7f090031;

        public static final int common_signin_btn_text_dark = 0x7f0900a4;
        public static final int common_signin_btn_text_light = 0x7f0900a5;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020065;
        public static final int common_ic_googleplayservices = 0x7f020066;

        public static final int common_signin_btn_icon_dark = 0x7f020067;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020068;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020069;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02006a;
        public static final int common_signin_btn_icon_disabled_light = 0x7f02006b;
        public static final int common_signin_btn_icon_focus_dark = 0x7f02006c;
        public static final int common_signin_btn_icon_focus_light = 0x7f02006d;
        public static final int common_signin_btn_icon_light = 0x7f02006e;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02006f;
        public static final int common_signin_btn_icon_normal_light = 0x7f020070;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020071;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020072;
        public static final int common_signin_btn_text_dark = 0x7f020073;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020074;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020075;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020076;
        public static final int common_signin_btn_text_disabled_light = 0x7f020077;
        public static final int common_signin_btn_text_focus_dark = 0x7f020078;
        public static final int common_signin_btn_text_focus_light = 0x7f020079;
        public static final int common_signin_btn_text_light = 0x7f02007a;
        public static final int common_signin_btn_text_normal_dark = 0x7f02007b;
        public static final int common_signin_btn_text_normal_light = 0x7f02007c;
        public static final int common_signin_btn_text_pressed_dark = 0x7f02007d;
        public static final int common_signin_btn_text_pressed_light = 0x7f02007e;

        public static final int ic_plusone_medium_off_client = 0x7f0200a0;
        public static final int ic_plusone_small_off_client = 0x7f0200a1;
        public static final int ic_plusone_standard_off_client = 0x7f0200a2;
        public static final int ic_plusone_tall_off_client = 0x7f0200a3;
    }

    public static final class id {
        public static final int adjust_height = 0x7f0b0062;
        public static final int adjust_width = 0x7f0b0063;

        public static final int none = 0x7f0b0046;
        public static final int normal = 0x7f0b0042;
        public static final int wrap_content = 0x7f0b006b;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0004;
    }

    public static final class raw {
        public static final int gtm_analytics = 0x7f050001;
    }

    public static final class string {
    	public static final int accept = 0x7f060011;
    	
        public static final int common_google_play_services_enable_button = 0x7f06003e;
        public static final int common_google_play_services_enable_text = 0x7f06003f;
        public static final int common_google_play_services_enable_title = 0x7f060040;

        public static final int common_google_play_services_install_button = 0x7f060042;
        public static final int common_google_play_services_install_text_phone = 0x7f060043;
        public static final int common_google_play_services_install_text_tablet = 0x7f060044;
        public static final int common_google_play_services_install_title = 0x7f060045;

        public static final int common_google_play_services_notification_needs_installation_title = 0x7f06004b;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f06004c;
        public static final int common_google_play_services_unknown_issue = 0x7f06004e;

        public static final int common_google_play_services_unsupported_title = 0x7f060050;

        public static final int common_google_play_services_update_button = 0x7f060051;
        public static final int common_google_play_services_update_text = 0x7f060052;
        public static final int common_google_play_services_update_title = 0x7f060053;

        public static final int common_open_on_phone = 0x7f060054;

        public static final int common_signin_button_text_long = 0x7f060056;

        public static final int create_calendar_message = 0x7f060057;
        public static final int create_calendar_title = 0x7f060058;
        
        public static final int decline = 0x7f06005c;

        public static final int store_picture_message = 0x7f060112;
        public static final int store_picture_title = 0x7f060113;
        
        public static final int common_google_play_services_network_error_text = 0x7f060049;
        public static final int common_google_play_services_network_error_title = 0x7f06004a;
        public static final int common_android_wear_update_text = 0x7f06003c;
        public static final int common_android_wear_update_title = 0x7f06003d;
        public static final int common_android_wear_notification_needs_update_text = 0x7f06003b;
        
        public static final int common_google_play_services_invalid_account_text = 0x7f060046;
        public static final int common_google_play_services_invalid_account_title = 0x7f060047;
        public static final int common_google_play_services_notification_ticker = 0x7f06004d;
        public static final int common_google_play_services_unsupported_text = 0x7f06004f;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f060041;

        public static final int common_google_play_services_needs_enabling_title = 0x7f060048;
        public static final int common_signin_button_text = 0x7f060055;

    }

    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0e00c8;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010032, 0x7f010033, 0x7f010034 };

        public static final int[] LoadingImageView = { 0x7f010070, 0x7f010071, 0x7f010072 };

        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
    }

}

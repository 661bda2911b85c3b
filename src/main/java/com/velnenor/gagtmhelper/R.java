package com.velnenor.gagtmhelper;

/** GENERATED */
public final class R
{
    /** GENERATED */
    public static final class attr
    {
        /** GENERATED */
        public static final int circleCrop = 2130772026;
        /** GENERATED */
        public static final int imageAspectRatio = 2130772025;
        /** GENERATED */
        public static final int imageAspectRatioAdjust = 2130772024;
    }

    /** GENERATED */
    public static final class drawable
    {
        /** GENERATED */
        public static final int common_full_open_on_phone = 2130837590;
        /** GENERATED */
        public static final int common_ic_googleplayservices = 2130837591;
    }

    /** GENERATED */
    public static final class id
    {
        /** GENERATED */
        public static final int adjust_height = 2131820577;
        /** GENERATED */
        public static final int adjust_width = 2131820578;
        /** GENERATED */
        public static final int none = 2131820564;
    }

    /** GENERATED */
    public static final class integer
    {
        /** GENERATED */
        public static final int google_play_services_version = 2131492923;
    }

    /** GENERATED */
    public static final class raw
    {
        /** GENERATED */
        public static final int gtm_analytics = 2131230720;
    }

    /** GENERATED */
    public static final class string
    {
        /** GENERATED */
        public static final int auth_google_play_services_client_facebook_display_name = 2131297091;
        /** GENERATED */
        public static final int auth_google_play_services_client_google_display_name = 2131297092;
        /** GENERATED */
        public static final int common_android_wear_notification_needs_update_text = 2131296273;
        /** GENERATED */
        public static final int common_android_wear_update_text = 2131296274;
        /** GENERATED */
        public static final int common_android_wear_update_title = 2131296275;
        /** GENERATED */
        public static final int common_google_play_services_api_unavailable_text = 2131296276;
        /** GENERATED */
        public static final int common_google_play_services_enable_button = 2131296277;
        /** GENERATED */
        public static final int common_google_play_services_enable_text = 2131296278;
        /** GENERATED */
        public static final int common_google_play_services_enable_title = 2131296279;
        /** GENERATED */
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131296280;
        /** GENERATED */
        public static final int common_google_play_services_install_button = 2131296281;
        /** GENERATED */
        public static final int common_google_play_services_install_text_phone = 2131296282;
        /** GENERATED */
        public static final int common_google_play_services_install_text_tablet = 2131296283;
        /** GENERATED */
        public static final int common_google_play_services_install_title = 2131296284;
        /** GENERATED */
        public static final int common_google_play_services_invalid_account_text = 2131296285;
        /** GENERATED */
        public static final int common_google_play_services_invalid_account_title = 2131296286;
        /** GENERATED */
        public static final int common_google_play_services_needs_enabling_title = 2131296287;
        /** GENERATED */
        public static final int common_google_play_services_network_error_text = 2131296288;
        /** GENERATED */
        public static final int common_google_play_services_network_error_title = 2131296289;
        /** GENERATED */
        public static final int common_google_play_services_notification_needs_update_title = 2131296290;
        /** GENERATED */
        public static final int common_google_play_services_notification_ticker = 2131296291;
        /** GENERATED */
        public static final int common_google_play_services_sign_in_failed_text = 2131296292;
        /** GENERATED */
        public static final int common_google_play_services_sign_in_failed_title = 2131296293;
        /** GENERATED */
        public static final int common_google_play_services_unknown_issue = 2131296294;
        /** GENERATED */
        public static final int common_google_play_services_unsupported_text = 2131296295;
        /** GENERATED */
        public static final int common_google_play_services_unsupported_title = 2131296296;
        /** GENERATED */
        public static final int common_google_play_services_update_button = 2131296297;
        /** GENERATED */
        public static final int common_google_play_services_update_text = 2131296298;
        /** GENERATED */
        public static final int common_google_play_services_update_title = 2131296299;
        /** GENERATED */
        public static final int common_google_play_services_updating_text = 2131296300;
        /** GENERATED */
        public static final int common_google_play_services_updating_title = 2131296301;
        /** GENERATED */
        public static final int common_open_on_phone = 2131296302;
    }

    /** GENERATED */
    public static final class styleable
    {
        /** GENERATED */
        public static final int[] LoadingImageView = { 2130772024, 2130772025, 2130772026 };
        /** GENERATED */
        public static final int LoadingImageView_circleCrop = 2;
        /** GENERATED */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /** GENERATED */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}

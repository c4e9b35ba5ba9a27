package com.nortetia.roav.auth.google;

public final class R {
    public static final class drawable {
        public static final int common_full_open_on_phone=2131230898;
        public static final int common_google_signin_btn_icon_dark=2131230899;
        public static final int common_google_signin_btn_icon_dark_focused=2131230900;
        public static final int common_google_signin_btn_icon_dark_normal=2131230901;
        public static final int common_google_signin_btn_icon_dark_normal_background=2131230902;
        public static final int common_google_signin_btn_icon_disabled=2131230903;
        public static final int common_google_signin_btn_icon_light=2131230904;
        public static final int common_google_signin_btn_icon_light_focused=2131230905;
        public static final int common_google_signin_btn_icon_light_normal=2131230906;
        public static final int common_google_signin_btn_icon_light_normal_background=2131230907;
        public static final int common_google_signin_btn_text_dark=2131230908;
        public static final int common_google_signin_btn_text_dark_focused=2131230909;
        public static final int common_google_signin_btn_text_dark_normal=2131230910;
        public static final int common_google_signin_btn_text_dark_normal_background=2131230911;
        public static final int common_google_signin_btn_text_disabled=2131230912;
        public static final int common_google_signin_btn_text_light=2131230913;
        public static final int common_google_signin_btn_text_light_focused=2131230914;
        public static final int common_google_signin_btn_text_light_normal=2131230915;
        public static final int common_google_signin_btn_text_light_normal_background=2131230916;
        public static final int googleg_disabled_color_18=2131231042;
        public static final int googleg_standard_color_18=2131231043;
    }

    public static final class id {
        public static final int adjust_height=2131296326;
        public static final int adjust_width=2131296327;
        public static final int auto=2131296341;
        public static final int dark=2131296439;
        public static final int icon_only=2131296544;
        public static final int light=2131296592;
        public static final int none=2131296683;
        public static final int standard=2131296830;
        public static final int wide=2131296955;
    }

    public static final class styleable {
        public static final int[] LoadingImageView={
                R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop=0;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=2;
        public static final int[] SignInButton={
                R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button=2131755158;
        public static final int common_google_play_services_enable_text=2131755159;
        public static final int common_google_play_services_enable_title=2131755160;
        public static final int common_google_play_services_install_button=2131755161;
        public static final int common_google_play_services_install_text=2131755162;
        public static final int common_google_play_services_install_title=2131755163;
        public static final int common_google_play_services_notification_channel_name=2131755164;
        public static final int common_google_play_services_notification_ticker=2131755165;
        public static final int common_google_play_services_unknown_issue=2131755166;
        public static final int common_google_play_services_unsupported_text=2131755167;
        public static final int common_google_play_services_update_button=2131755168;
        public static final int common_google_play_services_update_text=2131755169;
        public static final int common_google_play_services_update_title=2131755170;
        public static final int common_google_play_services_updating_text=2131755171;
        public static final int common_google_play_services_wear_update_text=2131755172;
        public static final int common_open_on_phone=2131755175;
        public static final int common_signin_button_text=2131755176;
        public static final int common_signin_button_text_long=2131755177;
    }

    public static final class integer {
        public static final int google_play_services_version=2131361802;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark=2131099795;
        public static final int common_google_signin_btn_text_dark_default=2131099796;
        public static final int common_google_signin_btn_text_dark_disabled=2131099797;
        public static final int common_google_signin_btn_text_dark_focused=2131099798;
        public static final int common_google_signin_btn_text_dark_pressed=2131099799;
        public static final int common_google_signin_btn_text_light=2131099800;
        public static final int common_google_signin_btn_text_light_default=2131099801;
        public static final int common_google_signin_btn_text_light_disabled=2131099802;
        public static final int common_google_signin_btn_text_light_focused=2131099803;
        public static final int common_google_signin_btn_text_light_pressed=2131099804;
        public static final int common_google_signin_btn_tint=2131099805;
    }

    public static final class attr {
        public static final int buttonSize=2130968686;
        public static final int circleCrop=2130968740;
        public static final int colorScheme=2130968766;
        public static final int imageAspectRatio=2130968941;
        public static final int imageAspectRatioAdjust=2130968942;
        public static final int scopeUris=2130969248;
    }
}

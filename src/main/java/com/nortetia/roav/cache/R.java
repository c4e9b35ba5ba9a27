package com.nortetia.roav.cache;

public final class R {

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131820856;
        public static final int TextAppearance_Compat_Notification_Info = 2131820857;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820858;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820859;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820860;
        public static final int TextAppearance_Compat_Notification_Media = 2131820861;
        public static final int TextAppearance_Compat_Notification_Time = 2131820862;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820863;
        public static final int TextAppearance_Compat_Notification_Title = 2131820864;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820865;
        public static final int Widget_Compat_NotificationActionContainer = 2131821032;
        public static final int Widget_Compat_NotificationActionText = 2131821033;
    }

    public static final class string {

        public static final int app_name = 2131755080;
        public static final int status_bar_notification_info_overflow = 2131755664;

    }

    public static final class layout {

        public static final int notification_action = 2131493094;
        public static final int notification_action_tombstone = 2131493095;
        public static final int notification_media_action = 2131493096;
        public static final int notification_media_cancel_action = 2131493097;
        public static final int notification_template_big_media = 2131493098;
        public static final int notification_template_big_media_custom = 2131493099;
        public static final int notification_template_big_media_narrow = 2131493100;
        public static final int notification_template_big_media_narrow_custom = 2131493101;
        public static final int notification_template_custom_big = 2131493102;
        public static final int notification_template_icon_group = 2131493103;
        public static final int notification_template_lines_media = 2131493104;
        public static final int notification_template_media = 2131493105;
        public static final int notification_template_media_custom = 2131493106;
        public static final int notification_template_part_chronometer = 2131493107;
        public static final int notification_template_part_time = 2131493108;

    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361809;
    }

    public static final class id {

        public static final int action0 = 2131296304;
        public static final int action_container = 2131296312;
        public static final int action_divider = 2131296314;
        public static final int action_image = 2131296315;
        public static final int action_text = 2131296321;
        public static final int actions = 2131296322;
        public static final int async = 2131296340;
        public static final int blocking = 2131296356;
        public static final int cancel_action = 2131296373;
        public static final int chronometer = 2131296394;
        public static final int end_padder = 2131296473;
        public static final int forever = 2131296497;
        public static final int icon = 2131296542;
        public static final int icon_group = 2131296543;
        public static final int info = 2131296551;
        public static final int italic = 2131296557;
        public static final int line1 = 2131296593;
        public static final int line3 = 2131296594;
        public static final int media_actions = 2131296658;
        public static final int normal = 2131296684;
        public static final int notification_background = 2131296687;
        public static final int notification_main_column = 2131296688;
        public static final int notification_main_column_container = 2131296689;
        public static final int right_icon = 2131296745;
        public static final int right_side = 2131296748;
        public static final int status_bar_latest_event_content = 2131296832;
        public static final int tag_transition_group = 2131296843;
        public static final int text = 2131296849;
        public static final int text2 = 2131296850;
        public static final int time = 2131296863;
        public static final int title = 2131296867;
    }

    public static final class drawable {

        public static final int notification_action_background = 2131231137;
        public static final int notification_bg = 2131231138;
        public static final int notification_bg_low = 2131231139;
        public static final int notification_bg_low_normal = 2131231140;
        public static final int notification_bg_low_pressed = 2131231141;
        public static final int notification_bg_normal = 2131231142;
        public static final int notification_bg_normal_pressed = 2131231143;
        public static final int notification_icon_background = 2131231144;
        public static final int notification_template_icon_bg = 2131231145;
        public static final int notification_template_icon_low_bg = 2131231146;
        public static final int notification_tile_bg = 2131231147;
        public static final int notify_panel_notification_icon_bg = 2131231148;

    }

    public static final class dimen {

        public static final int notification_large_icon_height = 2131165692;
        public static final int notification_large_icon_width = 2131165693;
        public static final int notification_subtext_size = 2131165700;
        public static final int notification_small_icon_size_as_large = 2131165699;
        public static final int notification_action_text_size = 2131165689;
        public static final int notification_main_column_padding_top = 2131165694;
        public static final int notification_media_narrow_margin = 2131165695;
        public static final int notification_right_icon_size = 2131165696;
        public static final int notification_right_side_padding_top = 2131165697;
        public static final int notification_small_icon_background_padding = 2131165698;
        public static final int notification_top_pad = 2131165701;
        public static final int notification_top_pad_large_text = 2131165702;
        public static final int notification_action_icon_size = 2131165688;
        public static final int notification_big_circle_margin = 2131165690;
        public static final int notification_content_margin_start = 2131165691;

        public static final int compat_button_inset_horizontal_material = 2131165325;
        public static final int compat_button_inset_vertical_material = 2131165326;
        public static final int compat_button_padding_horizontal_material = 2131165327;
        public static final int compat_button_padding_vertical_material = 2131165328;
        public static final int compat_control_corner_material = 2131165329;

    }

    public static final class color {

        public static final int notification_action_color_filter = 2131100005;
        public static final int notification_icon_bg_color = 2131100006;
        public static final int ripple_material_light = 2131100037;
        public static final int secondary_text_default_material_light = 2131100039;

        public static final int primary_text_default_material_dark = 2131100025;
        public static final int secondary_text_default_material_dark = 2131100038;
        public static final int notification_material_background_media_default_color = 2131100007;

    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2131034112;

    }

    public static final class attr {

        public static final int font = 2130968897;
        public static final int fontProviderAuthority = 2130968899;
        public static final int fontProviderCerts = 2130968900;
        public static final int fontProviderFetchStrategy = 2130968901;
        public static final int fontProviderFetchTimeout = 2130968902;
        public static final int fontProviderPackage = 2130968903;
        public static final int fontProviderQuery = 2130968904;
        public static final int fontStyle = 2130968905;
        public static final int fontWeight = 2130968907;

    }

    public static final class styleable {
        public static final int[] FontFamily = {
                2130968899, 2130968900, 2130968901, 2130968902,
                2130968903, 2130968904
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143, 16844144,
                2130968897, 2130968905, 2130968906, 2130968907, 2130969472
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;

    }
}

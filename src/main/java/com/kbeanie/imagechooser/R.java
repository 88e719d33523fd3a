package com.kbeanie.imagechooser;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968865;
        public static final int font = 2130968940;
        public static final int fontProviderAuthority = 2130968943;
        public static final int fontProviderCerts = 2130968944;
        public static final int fontProviderFetchStrategy = 2130968945;
        public static final int fontProviderFetchTimeout = 2130968946;
        public static final int fontProviderPackage = 2130968947;
        public static final int fontProviderQuery = 2130968948;
        public static final int fontStyle = 2130968949;
        public static final int fontWeight = 2130968950;
        public static final int keylines = 2130968983;
        public static final int layout_anchor = 2130968986;
        public static final int layout_anchorGravity = 2130968987;
        public static final int layout_behavior = 2130968988;
        public static final int layout_dodgeInsetEdges = 2130969032;
        public static final int layout_insetEdge = 2130969041;
        public static final int layout_keyline = 2130969042;
        public static final int statusBarBackground = 2130969134;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099887;
        public static final int notification_icon_bg_color = 2131099888;
        public static final int notification_material_background_media_default_color = 2131099889;
        public static final int primary_text_default_material_dark = 2131099900;
        public static final int ripple_material_light = 2131099916;
        public static final int secondary_text_default_material_dark = 2131099923;
        public static final int secondary_text_default_material_light = 2131099924;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131166048;
        public static final int compat_button_inset_vertical_material = 2131166049;
        public static final int compat_button_padding_horizontal_material = 2131166050;
        public static final int compat_button_padding_vertical_material = 2131166051;
        public static final int compat_control_corner_material = 2131166052;
        public static final int notification_action_icon_size = 2131166187;
        public static final int notification_action_text_size = 2131166188;
        public static final int notification_big_circle_margin = 2131166189;
        public static final int notification_content_margin_start = 2131166190;
        public static final int notification_large_icon_height = 2131166191;
        public static final int notification_large_icon_width = 2131166192;
        public static final int notification_main_column_padding_top = 2131166193;
        public static final int notification_media_narrow_margin = 2131166194;
        public static final int notification_right_icon_size = 2131166195;
        public static final int notification_right_side_padding_top = 2131166196;
        public static final int notification_small_icon_background_padding = 2131166197;
        public static final int notification_small_icon_size_as_large = 2131166198;
        public static final int notification_subtext_size = 2131166199;
        public static final int notification_top_pad = 2131166200;
        public static final int notification_top_pad_large_text = 2131166201;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231339;
        public static final int notification_bg = 2131231340;
        public static final int notification_bg_low = 2131231341;
        public static final int notification_bg_low_normal = 2131231342;
        public static final int notification_bg_low_pressed = 2131231343;
        public static final int notification_bg_normal = 2131231344;
        public static final int notification_bg_normal_pressed = 2131231345;
        public static final int notification_icon_background = 2131231346;
        public static final int notification_template_icon_bg = 2131231347;
        public static final int notification_template_icon_low_bg = 2131231348;
        public static final int notification_tile_bg = 2131231349;
        public static final int notify_panel_notification_icon_bg = 2131231350;
    }

    public static final class id {
        public static final int action0 = 2131361940;
        public static final int action_container = 2131361948;
        public static final int action_divider = 2131361950;
        public static final int action_image = 2131361951;
        public static final int action_text = 2131361958;
        public static final int actions = 2131361959;
        public static final int async = 2131362011;
        public static final int blocking = 2131362029;
        public static final int bottom = 2131362032;
        public static final int cancel_action = 2131362073;
        public static final int chronometer = 2131362090;
        public static final int end = 2131362210;
        public static final int end_padder = 2131362211;
        public static final int forever = 2131362243;
        public static final int icon = 2131362295;
        public static final int icon_group = 2131362296;
        public static final int info = 2131362414;
        public static final int italic = 2131362427;
        public static final int left = 2131362463;
        public static final int line1 = 2131362473;
        public static final int line3 = 2131362474;
        public static final int media_actions = 2131362527;
        public static final int none = 2131362553;
        public static final int normal = 2131362554;
        public static final int notification_background = 2131362555;
        public static final int notification_main_column = 2131362556;
        public static final int notification_main_column_container = 2131362557;
        public static final int right = 2131362632;
        public static final int right_icon = 2131362633;
        public static final int right_side = 2131362634;
        public static final int start = 2131362720;
        public static final int status_bar_latest_event_content = 2131362727;
        public static final int tag_transition_group = 2131362752;
        public static final int text = 2131362753;
        public static final int text2 = 2131362754;
        public static final int time = 2131362821;
        public static final int title = 2131362828;
        public static final int top = 2131362835;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427335;
        public static final int status_bar_notification_info_maxnum = 2131427364;
    }

    public static final class layout {
        public static final int notification_action = 2131558679;
        public static final int notification_action_tombstone = 2131558680;
        public static final int notification_media_action = 2131558681;
        public static final int notification_media_cancel_action = 2131558682;
        public static final int notification_template_big_media = 2131558683;
        public static final int notification_template_big_media_custom = 2131558684;
        public static final int notification_template_big_media_narrow = 2131558685;
        public static final int notification_template_big_media_narrow_custom = 2131558686;
        public static final int notification_template_custom_big = 2131558687;
        public static final int notification_template_icon_group = 2131558688;
        public static final int notification_template_lines_media = 2131558689;
        public static final int notification_template_media = 2131558690;
        public static final int notification_template_media_custom = 2131558691;
        public static final int notification_template_part_chronometer = 2131558692;
        public static final int notification_template_part_time = 2131558693;
    }

    public static final class string {
        public static final int app_name = 2131820619;
        public static final int status_bar_notification_info_overflow = 2131821260;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886497;
        public static final int TextAppearance_Compat_Notification_Info = 2131886498;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886499;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886500;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886501;
        public static final int TextAppearance_Compat_Notification_Media = 2131886502;
        public static final int TextAppearance_Compat_Notification_Time = 2131886503;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886504;
        public static final int TextAppearance_Compat_Notification_Title = 2131886505;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886506;
        public static final int Widget_Compat_NotificationActionContainer = 2131886638;
        public static final int Widget_Compat_NotificationActionText = 2131886639;
        public static final int Widget_Support_CoordinatorLayout = 2131886651;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{2130968983, 2130969134};
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130968986, 2130968987, 2130968988, 2130969032, 2130969041, 2130969042};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamily = new int[]{2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968940, 2130968949, 2130968950};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}

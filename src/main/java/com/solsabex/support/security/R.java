package com.solsabex.support.security;

public final class R {
    public static final class attr {
        public static final int alpha = 2130772332;
        public static final int coordinatorLayoutStyle = 2130771969;
        public static final int fastScrollEnabled = 2130772537;
        public static final int fastScrollHorizontalThumbDrawable = 2130772540;
        public static final int fastScrollHorizontalTrackDrawable = 2130772541;
        public static final int fastScrollVerticalThumbDrawable = 2130772538;
        public static final int fastScrollVerticalTrackDrawable = 2130772539;
        public static final int font = 2130772403;
        public static final int fontProviderAuthority = 2130772396;
        public static final int fontProviderCerts = 2130772399;
        public static final int fontProviderFetchStrategy = 2130772400;
        public static final int fontProviderFetchTimeout = 2130772401;
        public static final int fontProviderPackage = 2130772397;
        public static final int fontProviderQuery = 2130772398;
        public static final int fontStyle = 2130772402;
        public static final int fontWeight = 2130772404;
        public static final int keylines = 2130772336;
        public static final int layoutManager = 2130772533;
        public static final int layout_anchor = 2130772339;
        public static final int layout_anchorGravity = 2130772341;
        public static final int layout_behavior = 2130772338;
        public static final int layout_dodgeInsetEdges = 2130772343;
        public static final int layout_insetEdge = 2130772342;
        public static final int layout_keyline = 2130772340;
        public static final int reverseLayout = 2130772535;
        public static final int spanCount = 2130772534;
        public static final int stackFromEnd = 2130772536;
        public static final int statusBarBackground = 2130772337;
    }
    public static final class string {
        public static final int app_name = 2131296691;
        public static final int library_android_database_sqlcipher_author = 2131296966;
        public static final int library_android_database_sqlcipher_authorWebsite = 2131296967;
        public static final int library_android_database_sqlcipher_isOpenSource = 2131296968;
        public static final int library_android_database_sqlcipher_libraryDescription = 2131296969;
        public static final int library_android_database_sqlcipher_libraryName = 2131296970;
        public static final int library_android_database_sqlcipher_libraryVersion = 2131296971;
        public static final int library_android_database_sqlcipher_libraryWebsite = 2131296972;
        public static final int library_android_database_sqlcipher_licenseLink = 2131296973;
        public static final int library_android_database_sqlcipher_repositoryLink = 2131296974;
        public static final int status_bar_notification_info_overflow = 2131296274;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131689472;
        public static final int notification_icon_bg_color = 2131690693;
        public static final int notification_material_background_media_default_color = 2131690694;
        public static final int primary_text_default_material_dark = 2131690701;
        public static final int ripple_material_light = 2131690716;
        public static final int secondary_text_default_material_dark = 2131690718;
        public static final int secondary_text_default_material_light = 2131690719;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131492984;
        public static final int TextAppearance_Compat_Notification_Info = 2131492985;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131492986;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493153;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493154;
        public static final int TextAppearance_Compat_Notification_Media = 2131492987;
        public static final int TextAppearance_Compat_Notification_Time = 2131492988;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131492989;
        public static final int TextAppearance_Compat_Notification_Title = 2131492990;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131492991;
        public static final int Widget_Compat_NotificationActionContainer = 2131492992;
        public static final int Widget_Compat_NotificationActionText = 2131492993;
        public static final int Widget_Support_CoordinatorLayout = 2131493284;
    }
    public static final class id {
        public static final int action0 = 2131760185;
        public static final int action_container = 2131760182;
        public static final int action_divider = 2131760188;
        public static final int action_image = 2131760183;
        public static final int action_text = 2131760184;
        public static final int actions = 2131760194;
        public static final int async = 2131755195;
        public static final int blocking = 2131755196;
        public static final int bottom = 2131755180;
        public static final int cancel_action = 2131760186;
        public static final int chronometer = 2131757768;
        public static final int common_status_bar = 2131755026;
        public static final int common_title_bar = 2131755027;
        public static final int end = 2131755183;
        public static final int end_padder = 2131760196;
        public static final int fl_inner = 2131760273;
        public static final int forever = 2131755197;
        public static final int icon = 2131755251;
        public static final int icon_group = 2131760195;
        public static final int info = 2131756583;
        public static final int italic = 2131755198;
        public static final int item_touch_helper_previous_elevation = 2131755040;
        public static final int left = 2131755118;
        public static final int line1 = 2131755045;
        public static final int line3 = 2131755046;
        public static final int main_anim_layer = 2131755049;
        public static final int main_container = 2131755050;
        public static final int main_subpage_container = 2131755051;
        public static final int media_actions = 2131760187;
        public static final int none = 2131755112;
        public static final int normal = 2131755108;
        public static final int notification_background = 2131760192;
        public static final int notification_main_column = 2131760190;
        public static final int notification_main_column_container = 2131760189;
        public static final int pull_to_refresh_image = 2131760274;
        public static final int pull_to_refresh_progress = 2131760275;
        public static final int pull_to_refresh_sub_text = 2131760277;
        public static final int pull_to_refresh_text = 2131760276;
        public static final int refresh_footer = 2131755061;
        public static final int refresh_header = 2131755062;
        public static final int right = 2131755119;
        public static final int right_icon = 2131760193;
        public static final int right_side = 2131760191;
        public static final int start = 2131755185;
        public static final int status_bar_latest_event_content = 2131757998;
        public static final int tag_transition_group = 2131755087;
        public static final int text = 2131755088;
        public static final int text2 = 2131755089;
        public static final int time = 2131756556;
        public static final int title = 2131755092;
        public static final int toast_image = 2131759994;
        public static final int toast_message = 2131759995;
        public static final int top = 2131755186;
    }
    public static final class styleable {
        public static final int[] ColorStateListItem = {
            16843173, 16843551, 2130772332
        };
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
        public static final int[] CoordinatorLayout = {
            2130772336, 2130772337
        };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {
            16842931, 2130772338, 2130772339, 2130772340,
            2130772341, 2130772342, 2130772343
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        public static final int[] FontFamily = {
            2130772396, 2130772397, 2130772398, 2130772399,
            2130772400, 2130772401
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 2130772402,
            2130772403, 2130772404
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] RecyclerView = {
            16842948, 16842993, 2130772533, 2130772534,
            2130772535, 2130772536, 2130772537, 2130772538,
            2130772539, 2130772540, 2130772541
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131427486;
        public static final int compat_button_inset_vertical_material = 2131427487;
        public static final int compat_button_padding_horizontal_material = 2131427488;
        public static final int compat_button_padding_vertical_material = 2131427489;
        public static final int compat_control_corner_material = 2131427490;
        public static final int fastscroll_default_thickness = 2131427568;
        public static final int fastscroll_margin = 2131427569;
        public static final int fastscroll_minimum_range = 2131427570;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427585;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131427586;
        public static final int item_touch_helper_swipe_escape_velocity = 2131427587;
        public static final int notification_action_icon_size = 2131427604;
        public static final int notification_action_text_size = 2131427605;
        public static final int notification_big_circle_margin = 2131427606;
        public static final int notification_content_margin_start = 2131427364;
        public static final int notification_large_icon_height = 2131427607;
        public static final int notification_large_icon_width = 2131427608;
        public static final int notification_main_column_padding_top = 2131427365;
        public static final int notification_media_narrow_margin = 2131427366;
        public static final int notification_right_icon_size = 2131427609;
        public static final int notification_right_side_padding_top = 2131427362;
        public static final int notification_small_icon_background_padding = 2131427610;
        public static final int notification_small_icon_size_as_large = 2131427611;
        public static final int notification_subtext_size = 2131427612;
        public static final int notification_top_pad = 2131427613;
        public static final int notification_top_pad_large_text = 2131427614;
    }
    public static final class drawable {
        public static final int notification_action_background = 2130840774;
        public static final int notification_bg = 2130840775;
        public static final int notification_bg_low = 2130840776;
        public static final int notification_bg_low_normal = 2130840777;
        public static final int notification_bg_low_pressed = 2130840778;
        public static final int notification_bg_normal = 2130840779;
        public static final int notification_bg_normal_pressed = 2130840780;
        public static final int notification_icon_background = 2130840781;
        public static final int notification_template_icon_bg = 2130841881;
        public static final int notification_template_icon_low_bg = 2130841882;
        public static final int notification_tile_bg = 2130840782;
        public static final int notify_panel_notification_icon_bg = 2130840783;
        public static final int toast_background = 2130841651;
    }
    public static final class layout {
        public static final int activity_main = 2130968604;
        public static final int layout_toast_custom = 2130970269;
        public static final int layout_toast_default = 2130970270;
        public static final int notification_action = 2130970329;
        public static final int notification_action_tombstone = 2130970330;
        public static final int notification_media_action = 2130970331;
        public static final int notification_media_cancel_action = 2130970332;
        public static final int notification_template_big_media = 2130970333;
        public static final int notification_template_big_media_custom = 2130970334;
        public static final int notification_template_big_media_narrow = 2130970335;
        public static final int notification_template_big_media_narrow_custom = 2130970336;
        public static final int notification_template_custom_big = 2130970337;
        public static final int notification_template_icon_group = 2130970338;
        public static final int notification_template_lines_media = 2130970339;
        public static final int notification_template_media = 2130970340;
        public static final int notification_template_media_custom = 2130970341;
        public static final int notification_template_part_chronometer = 2130970342;
        public static final int notification_template_part_time = 2130970343;
        public static final int pull_to_refresh_header = 2130970373;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131558400;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131623941;
        public static final int status_bar_notification_info_maxnum = 2131623950;
    }
}

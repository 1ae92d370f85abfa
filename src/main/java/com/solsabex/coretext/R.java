package com.solsabex.coretext;

public final class R {

    public static final class attr {

        public static final int font = 0x7f0101b3;

        public static final int fontProviderAuthority = 0x7f0101ac;

        public static final int fontProviderCerts = 0x7f0101af;

        public static final int fontProviderFetchStrategy = 0x7f0101b0;

        public static final int fontProviderFetchTimeout = 0x7f0101b1;

        public static final int fontProviderPackage = 0x7f0101ad;

        public static final int fontProviderQuery = 0x7f0101ae;

        public static final int fontStyle = 0x7f0101b2;

        public static final int fontWeight = 0x7f0101b4;

        public static final int keylines = 0x7f010170;

        public static final int layoutManager = 0x7f010235;

        public static final int layout_anchor = 0x7f010173;

        public static final int layout_anchorGravity = 0x7f010175;

        public static final int layout_behavior = 0x7f010172;

        public static final int layout_dodgeInsetEdges = 0x7f010177;

        public static final int layout_insetEdge = 0x7f010176;

        public static final int layout_keyline = 0x7f010174;

        public static final int reverseLayout = 0x7f010237;

        public static final int spanCount = 0x7f010236;

        public static final int stackFromEnd = 0x7f010238;

        public static final int statusBarBackground = 0x7f010171;

        public static final int coordinatorLayoutStyle = 0x7f010001;

        public static final int fastScrollEnabled = 0x7f010239;

        public static final int fastScrollHorizontalThumbDrawable = 0x7f01023c;

        public static final int fastScrollHorizontalTrackDrawable = 0x7f01023d;

        public static final int fastScrollVerticalThumbDrawable = 0x7f01023a;

        public static final int fastScrollVerticalTrackDrawable = 0x7f01023b;

    }

    public static final class drawable {

        public static final int notification_action_background = 0x7f020cc6;

        public static final int notification_bg = 0x7f020cc7;

        public static final int notification_bg_low = 0x7f020cc8;

        public static final int notification_bg_low_normal = 0x7f020cc9;

        public static final int notification_bg_low_pressed = 0x7f020cca;

        public static final int notification_bg_normal = 0x7f020ccb;

        public static final int notification_bg_normal_pressed = 0x7f020ccc;

        public static final int notification_icon_background = 0x7f020ccd;

        public static final int notification_tile_bg = 0x7f020cce;

        public static final int notify_panel_notification_icon_bg = 0x7f020ccf;

        public static final int toast_background = 0x7f021033;

        public static final int notification_template_icon_bg = 0x7f021119;

        public static final int notification_template_icon_low_bg = 0x7f02111a;

    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f0b0027;

        public static final int compat_button_inset_horizontal_material = 0x7f0b009e;

        public static final int compat_button_inset_vertical_material = 0x7f0b009f;

        public static final int compat_button_padding_horizontal_material = 0x7f0b00a0;

        public static final int compat_button_padding_vertical_material = 0x7f0b00a1;

        public static final int compat_control_corner_material = 0x7f0b00a2;

        public static final int fastscroll_default_thickness = 0x7f0b00f0;

        public static final int fastscroll_margin = 0x7f0b00f1;

        public static final int fastscroll_minimum_range = 0x7f0b00f2;

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0b0101;

        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0b0102;

        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0b0103;

        public static final int notification_action_icon_size = 0x7f0b0114;

        public static final int notification_action_text_size = 0x7f0b0115;

        public static final int notification_big_circle_margin = 0x7f0b0116;

        public static final int notification_content_margin_start = 0x7f0b0024;

        public static final int notification_large_icon_height = 0x7f0b0117;

        public static final int notification_large_icon_width = 0x7f0b0118;

        public static final int notification_main_column_padding_top = 0x7f0b0025;

        public static final int notification_media_narrow_margin = 0x7f0b0026;

        public static final int notification_right_icon_size = 0x7f0b0119;

        public static final int notification_right_side_padding_top = 0x7f0b0022;

        public static final int notification_small_icon_background_padding = 0x7f0b011a;

        public static final int notification_small_icon_size_as_large = 0x7f0b011b;

        public static final int notification_subtext_size = 0x7f0b011c;

        public static final int notification_top_pad = 0x7f0b011d;

        public static final int notification_top_pad_large_text = 0x7f0b011e;

    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 0x7f0d0000;

    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 0x7f0e0005;

        public static final int status_bar_notification_info_maxnum = 0x7f0e000e;

    }

    public static final class string {

        public static final int app_name = 0x7f0901b3;

        public static final int status_bar_notification_info_overflow = 0x7f090012;

    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 0x7f0c0078;

        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0079;

        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0c007a;

        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0121;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c0122;

        public static final int TextAppearance_Compat_Notification_Media = 0x7f0c007b;

        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c007c;

        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0c007d;

        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c007e;

        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0c007f;

        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0080;

        public static final int Widget_Compat_NotificationActionText = 0x7f0c0081;

        public static final int Widget_Support_CoordinatorLayout = 0x7f0c01a4;

    }

    public static final class layout {

        public static final int activity_main = 0x7f04001c;

        public static final int layout_toast_custom = 0x7f04069d;

        public static final int layout_toast_default = 0x7f04069e;

        public static final int notification_action = 0x7f0406d9;

        public static final int notification_action_tombstone = 0x7f0406da;

        public static final int notification_media_action = 0x7f0406db;

        public static final int notification_media_cancel_action = 0x7f0406dc;

        public static final int notification_template_big_media = 0x7f0406dd;

        public static final int notification_template_big_media_custom = 0x7f0406de;

        public static final int notification_template_big_media_narrow = 0x7f0406df;

        public static final int notification_template_big_media_narrow_custom = 0x7f0406e0;

        public static final int notification_template_custom_big = 0x7f0406e1;

        public static final int notification_template_icon_group = 0x7f0406e2;

        public static final int notification_template_lines_media = 0x7f0406e3;

        public static final int notification_template_media = 0x7f0406e4;

        public static final int notification_template_media_custom = 0x7f0406e5;

        public static final int notification_template_part_chronometer = 0x7f0406e6;

        public static final int notification_template_part_time = 0x7f0406e7;

        public static final int pull_to_refresh_header = 0x7f040705;

    }

    public static final class id {

        public static final int action0 = 0x7f101439;

        public static final int action_container = 0x7f101436;

        public static final int action_divider = 0x7f10143c;

        public static final int action_image = 0x7f101437;

        public static final int action_text = 0x7f101438;

        public static final int actions = 0x7f101442;

        public static final int all = 0x7f1000b9;

        public static final int async = 0x7f1000bb;

        public static final int blocking = 0x7f1000bc;

        public static final int bottom = 0x7f1000ac;

        public static final int cancel_action = 0x7f10143a;

        public static final int center = 0x7f10006d;

        public static final int center_horizontal = 0x7f1000ad;

        public static final int center_vertical = 0x7f1000ae;

        public static final int chronometer = 0x7f100ac8;

        public static final int clip_horizontal = 0x7f1000b5;

        public static final int clip_vertical = 0x7f1000b6;

        public static final int common_status_bar = 0x7f100012;

        public static final int common_title_bar = 0x7f100013;

        public static final int end = 0x7f1000af;

        public static final int end_padder = 0x7f101444;

        public static final int fill = 0x7f1000b7;

        public static final int fill_horizontal = 0x7f1000b8;

        public static final int fill_vertical = 0x7f1000b0;

        public static final int fl_inner = 0x7f101491;

        public static final int forever = 0x7f1000bd;

        public static final int icon = 0x7f1000f3;

        public static final int icon_group = 0x7f101443;

        public static final int id_attached = 0x7f10001d;

        public static final int info = 0x7f100627;

        public static final int italic = 0x7f1000be;

        public static final int item_touch_helper_previous_elevation = 0x7f100020;

        public static final int left = 0x7f10006e;

        public static final int line1 = 0x7f100025;

        public static final int line3 = 0x7f100026;

        public static final int main_anim_layer = 0x7f100029;

        public static final int main_container = 0x7f10002a;

        public static final int main_subpage_container = 0x7f10002b;

        public static final int media_actions = 0x7f10143b;

        public static final int none = 0x7f100068;

        public static final int normal = 0x7f100064;

        public static final int notification_background = 0x7f101440;

        public static final int notification_main_column = 0x7f10143e;

        public static final int notification_main_column_container = 0x7f10143d;

        public static final int pull_to_refresh_image = 0x7f101492;

        public static final int pull_to_refresh_progress = 0x7f101493;

        public static final int pull_to_refresh_sub_text = 0x7f101495;

        public static final int pull_to_refresh_text = 0x7f101494;

        public static final int refresh_footer = 0x7f100035;

        public static final int refresh_header = 0x7f100036;

        public static final int right = 0x7f10006f;

        public static final int right_icon = 0x7f101441;

        public static final int right_side = 0x7f10143f;

        public static final int start = 0x7f1000b1;

        public static final int status_bar_latest_event_content = 0x7f100bae;

        public static final int tag_transition_group = 0x7f10004f;

        public static final int text = 0x7f100050;

        public static final int text2 = 0x7f100051;

        public static final int time = 0x7f10060c;

        public static final int title = 0x7f100054;

        public static final int toast_image = 0x7f10137a;

        public static final int toast_message = 0x7f10137b;

        public static final int top = 0x7f1000b2;

    }

    public static final class color {

        public static final int notification_action_color_filter = 0x7f0f0000;

        public static final int notification_icon_bg_color = 0x7f0f04c5;

        public static final int notification_material_background_media_default_color = 0x7f0f04c6;

        public static final int primary_text_default_material_dark = 0x7f0f04cd;

        public static final int ripple_material_light = 0x7f0f04dc;

        public static final int secondary_text_default_material_dark = 0x7f0f04de;

        public static final int secondary_text_default_material_light = 0x7f0f04df;

    }

    public static final class styleable {

        public static final int[] CoordinatorLayout = {
                0x7f010170, 0x7f010171
        };

        public static final int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f010172, 0x7f010173, 0x7f010174, 0x7f010175, 0x7f010176, 0x7f010177
        };

        public static final int[] FontFamily = {
                0x7f0101ac, 0x7f0101ad, 0x7f0101ae, 0x7f0101af, 0x7f0101b0, 0x7f0101b1
        };

        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f0101b2, 0x7f0101b3, 0x7f0101b4
        };

        public static final int[] RecyclerView = {
                0x010100c4, 0x010100f1, 0x7f010235, 0x7f010236, 0x7f010237, 0x7f010238, 0x7f010239, 0x7f01023a, 0x7f01023b, 0x7f01023c, 0x7f01023d
        };

        public static final int CoordinatorLayout_keylines = 0x00000000;

        public static final int CoordinatorLayout_statusBarBackground = 0x00000001;

        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x00000000;

        public static final int CoordinatorLayout_Layout_layout_behavior = 0x00000001;

        public static final int CoordinatorLayout_Layout_layout_anchor = 0x00000002;

        public static final int CoordinatorLayout_Layout_layout_keyline = 0x00000003;

        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x00000004;

        public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x00000005;

        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x00000006;

        public static final int FontFamily_fontProviderAuthority = 0x00000000;

        public static final int FontFamily_fontProviderPackage = 0x00000001;

        public static final int FontFamily_fontProviderQuery = 0x00000002;

        public static final int FontFamily_fontProviderCerts = 0x00000003;

        public static final int FontFamily_fontProviderFetchStrategy = 0x00000004;

        public static final int FontFamily_fontProviderFetchTimeout = 0x00000005;

        public static final int FontFamilyFont_android_font = 0x00000000;

        public static final int FontFamilyFont_android_fontWeight = 0x00000001;

        public static final int FontFamilyFont_android_fontStyle = 0x00000002;

        public static final int FontFamilyFont_font = 0x00000004;

        public static final int FontFamilyFont_fontStyle = 0x00000003;

        public static final int FontFamilyFont_fontWeight = 0x00000005;

        public static final int RecyclerView_android_orientation = 0x00000000;

        public static final int RecyclerView_android_descendantFocusability = 0x00000001;

        public static final int RecyclerView_layoutManager = 0x00000002;

        public static final int RecyclerView_spanCount = 0x00000003;

        public static final int RecyclerView_reverseLayout = 0x00000004;

        public static final int RecyclerView_stackFromEnd = 0x00000005;

        public static final int RecyclerView_fastScrollEnabled = 0x00000006;

        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000007;

        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000008;

        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000009;

        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x0000000a;

    }

}

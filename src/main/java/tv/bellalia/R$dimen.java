/*
 * Maps each dimension resource name to its int lookup key for the Android resources getters, and
 * holds no code. By entry index the keys form two groups. Low entries 0x0000 to 0x001f each take
 * one field. In the high group from 0x0020, each entry is exactly one more than the previous high
 * entry in the list. Names with library prefixes and the app's own names share the same numbering.
 * The getter a caller picks decides whether the size comes back as a float or as a rounded or
 * truncated int.
 */
package tv.bellalia;

/**
 * Table of dimension resource IDs, with type byte 0x0a shared by every field. The int is a key,
 * not a size. Read the size through the resources dimension getters, which return pixels for the
 * current display. Example: bellalia_activity_margin = 0x7f0a0089 gives package 0x7f, type 0x0a and
 * entry 0x0089, which is 137. As in the color table, the values are compile-time constants inlined
 * into callers, so a changed value takes effect only after every user is recompiled.
 */
public final class R$dimen {
  /**
   * Declaration order is not index order here. This first field holds entry 0x000f and the next
   * holds 0x0003. Entries 0x0000 to 0x001f are scattered through the list, while most fields from
   * 0x0020 upward follow name order. The highest entry in use is 0x008e, held by
   * gallezo_project_item_margin.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f0a000f;
  /**
   * Worked read with this key: getDimension returns the size as a float in pixels, and
   * getDimensionPixelOffset truncates that float to an int. getDimensionPixelSize rounds it and
   * returns at least 1 for a nonzero size. So for 47.6 pixels the latter two give 47 and 48.
   */
  public static final int abc_action_bar_default_height_material = 0x7f0a0003;
  public static final int abc_action_bar_default_padding_end_material = 0x7f0a0010;
  public static final int abc_action_bar_default_padding_start_material = 0x7f0a0011;
  /**
   * Entry 0x0020, 32, is the first of the high run. After it, each high entry is one more than the
   * previous high entry, even where a low entry is placed in between, as with
   * abc_action_bar_progress_bar_size just below.
   */
  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f0a0020;
  public static final int abc_action_bar_overflow_padding_end_material = 0x7f0a0021;
  public static final int abc_action_bar_overflow_padding_start_material = 0x7f0a0022;
  public static final int abc_action_bar_progress_bar_size = 0x7f0a0004;
  public static final int abc_action_bar_stacked_max_height = 0x7f0a0023;
  public static final int abc_action_bar_stacked_tab_max_width = 0x7f0a0024;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f0a0025;
  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f0a0026;
  public static final int abc_action_button_min_height_material = 0x7f0a0027;
  public static final int abc_action_button_min_width_material = 0x7f0a0028;
  public static final int abc_action_button_min_width_overflow_material = 0x7f0a0029;
  public static final int abc_alert_dialog_button_bar_height = 0x7f0a0002;
  public static final int abc_button_inset_horizontal_material = 0x7f0a002a;
  public static final int abc_button_inset_vertical_material = 0x7f0a002b;
  public static final int abc_button_padding_horizontal_material = 0x7f0a002c;
  public static final int abc_button_padding_vertical_material = 0x7f0a002d;
  public static final int abc_config_prefDialogWidth = 0x7f0a0007;
  public static final int abc_control_corner_material = 0x7f0a002e;
  public static final int abc_control_inset_material = 0x7f0a002f;
  public static final int abc_control_padding_material = 0x7f0a0030;
  public static final int abc_dialog_fixed_height_major = 0x7f0a0008;
  public static final int abc_dialog_fixed_height_minor = 0x7f0a0009;
  public static final int abc_dialog_fixed_width_major = 0x7f0a000a;
  public static final int abc_dialog_fixed_width_minor = 0x7f0a000b;
  public static final int abc_dialog_list_padding_vertical_material = 0x7f0a0031;
  public static final int abc_dialog_min_width_major = 0x7f0a000c;
  public static final int abc_dialog_min_width_minor = 0x7f0a000d;
  public static final int abc_dialog_padding_material = 0x7f0a0032;
  public static final int abc_dialog_padding_top_material = 0x7f0a0033;
  public static final int abc_disabled_alpha_material_dark = 0x7f0a0034;
  public static final int abc_disabled_alpha_material_light = 0x7f0a0035;
  public static final int abc_dropdownitem_icon_width = 0x7f0a0036;
  public static final int abc_dropdownitem_text_padding_left = 0x7f0a0037;
  public static final int abc_dropdownitem_text_padding_right = 0x7f0a0038;
  public static final int abc_edit_text_inset_bottom_material = 0x7f0a0039;
  public static final int abc_edit_text_inset_horizontal_material = 0x7f0a003a;
  public static final int abc_edit_text_inset_top_material = 0x7f0a003b;
  public static final int abc_floating_window_z = 0x7f0a003c;
  public static final int abc_list_item_padding_horizontal_material = 0x7f0a003d;
  public static final int abc_panel_menu_list_width = 0x7f0a003e;
  public static final int abc_search_view_preferred_width = 0x7f0a003f;
  public static final int abc_search_view_text_min_width = 0x7f0a000e;
  public static final int abc_seekbar_track_background_height_material = 0x7f0a0040;
  public static final int abc_seekbar_track_progress_height_material = 0x7f0a0041;
  public static final int abc_select_dialog_padding_start_material = 0x7f0a0042;
  /**
   * abc_switch_padding, entry 0x001f or 31, is the highest of the low entries, the last index
   * below the high run that starts at 0x0020.
   */
  public static final int abc_switch_padding = 0x7f0a001f;
  public static final int abc_text_size_body_1_material = 0x7f0a0043;
  public static final int abc_text_size_body_2_material = 0x7f0a0044;
  public static final int abc_text_size_button_material = 0x7f0a0045;
  public static final int abc_text_size_caption_material = 0x7f0a0046;
  public static final int abc_text_size_display_1_material = 0x7f0a0047;
  public static final int abc_text_size_display_2_material = 0x7f0a0048;
  public static final int abc_text_size_display_3_material = 0x7f0a0049;
  public static final int abc_text_size_display_4_material = 0x7f0a004a;
  public static final int abc_text_size_headline_material = 0x7f0a004b;
  public static final int abc_text_size_large_material = 0x7f0a004c;
  public static final int abc_text_size_medium_material = 0x7f0a004d;
  public static final int abc_text_size_menu_material = 0x7f0a004e;
  public static final int abc_text_size_small_material = 0x7f0a004f;
  public static final int abc_text_size_subhead_material = 0x7f0a0050;
  /**
   * The two toolbar text sizes, 0x0005 and 0x0006, sit in name order inside the text size run
   * 0x0043 to 0x0051 but take low entries. That run is therefore split in the list:
   * abc_text_size_title_material (0x0051) lies between them.
   */
  public static final int abc_text_size_subtitle_material_toolbar = 0x7f0a0005;
  public static final int abc_text_size_title_material = 0x7f0a0051;
  public static final int abc_text_size_title_material_toolbar = 0x7f0a0006;
  /**
   * activity_vertical_margin is entry 0x0052 (82), while activity_horizontal_margin near the end
   * of the table is 0x001e (30). The pair are not adjacent, so neither key can be computed from
   * the other by an offset.
   */
  public static final int activity_vertical_margin = 0x7f0a0052;
  public static final int animation_object_in_hlist_height = 0x7f0a0053;
  public static final int animation_object_in_hlist_width = 0x7f0a0054;
  /**
   * The com_facebook_ keys run from 0x0055 to 0x0067 without a gap, nineteen entries. Like every
   * other field they carry package byte 0x7f, so their values do not set them apart from the app's
   * own names.
   */
  public static final int com_facebook_likeboxcountview_border_radius = 0x7f0a0055;
  public static final int com_facebook_likeboxcountview_border_width = 0x7f0a0056;
  public static final int com_facebook_likeboxcountview_caret_height = 0x7f0a0057;
  public static final int com_facebook_likeboxcountview_caret_width = 0x7f0a0058;
  public static final int com_facebook_likeboxcountview_text_padding = 0x7f0a0059;
  public static final int com_facebook_likeboxcountview_text_size = 0x7f0a005a;
  public static final int com_facebook_likeview_edge_padding = 0x7f0a005b;
  public static final int com_facebook_likeview_internal_padding = 0x7f0a005c;
  public static final int com_facebook_likeview_text_size = 0x7f0a005d;
  public static final int com_facebook_profilepictureview_preset_size_large = 0x7f0a005e;
  public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f0a005f;
  public static final int com_facebook_profilepictureview_preset_size_small = 0x7f0a0060;
  public static final int com_facebook_share_button_compound_drawable_padding = 0x7f0a0061;
  public static final int com_facebook_share_button_padding_bottom = 0x7f0a0062;
  public static final int com_facebook_share_button_padding_left = 0x7f0a0063;
  public static final int com_facebook_share_button_padding_right = 0x7f0a0064;
  public static final int com_facebook_share_button_padding_top = 0x7f0a0065;
  public static final int com_facebook_share_button_text_size = 0x7f0a0066;
  public static final int com_facebook_tooltip_horizontal_padding = 0x7f0a0067;
  public static final int design_appbar_elevation = 0x7f0a0068;
  public static final int design_bottom_sheet_modal_elevation = 0x7f0a0069;
  public static final int design_bottom_sheet_modal_peek_height = 0x7f0a006a;
  public static final int design_fab_border_width = 0x7f0a006b;
  public static final int design_fab_elevation = 0x7f0a006c;
  public static final int design_fab_image_size = 0x7f0a006d;
  public static final int design_fab_size_mini = 0x7f0a006e;
  public static final int design_fab_size_normal = 0x7f0a006f;
  public static final int design_fab_translation_z_pressed = 0x7f0a0070;
  public static final int design_navigation_elevation = 0x7f0a0071;
  public static final int design_navigation_icon_padding = 0x7f0a0072;
  public static final int design_navigation_icon_size = 0x7f0a0073;
  public static final int design_navigation_max_width = 0x7f0a0012;
  public static final int design_navigation_padding_bottom = 0x7f0a0074;
  public static final int design_navigation_separator_vertical_padding = 0x7f0a0075;
  public static final int design_snackbar_action_inline_max_width = 0x7f0a0013;
  public static final int design_snackbar_background_corner_radius = 0x7f0a0014;
  public static final int design_snackbar_elevation = 0x7f0a0076;
  public static final int design_snackbar_max_width = 0x7f0a0016;
  public static final int design_snackbar_padding_horizontal = 0x7f0a0077;
  public static final int design_snackbar_padding_vertical = 0x7f0a0078;
  public static final int design_snackbar_padding_vertical_2lines = 0x7f0a0018;
  public static final int design_snackbar_text_size = 0x7f0a0079;
  public static final int design_tab_max_width = 0x7f0a007a;
  public static final int design_tab_scrollable_min_width = 0x7f0a0019;
  public static final int design_tab_text_size = 0x7f0a007b;
  public static final int design_tab_text_size_2line = 0x7f0a007c;
  public static final int dgv_overlap_if_switch_straight_line = 0x7f0a007d;
  public static final int disabled_alpha_material_dark = 0x7f0a007e;
  public static final int disabled_alpha_material_light = 0x7f0a007f;
  public static final int highlight_alpha_material_colored = 0x7f0a0080;
  public static final int highlight_alpha_material_dark = 0x7f0a0081;
  public static final int highlight_alpha_material_light = 0x7f0a0082;
  /**
   * homeButtonPaddingBottom, homeButtonPaddingTop and homeButtonTextSize take low entries 0x001a
   * to 0x001c, although they sit among the high-run h names. The same holds for news_pager_height
   * at 0x001d.
   */
  public static final int homeButtonPaddingBottom = 0x7f0a001a;
  public static final int homeButtonPaddingTop = 0x7f0a001b;
  public static final int homeButtonTextSize = 0x7f0a001c;
  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0a0083;
  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0a0084;
  public static final int item_touch_helper_swipe_escape_velocity = 0x7f0a0085;
  public static final int news_pager_height = 0x7f0a001d;
  public static final int notification_large_icon_height = 0x7f0a0086;
  public static final int notification_large_icon_width = 0x7f0a0087;
  public static final int notification_subtext_size = 0x7f0a0088;
  /**
   * bellalia_activity_margin and the five gallezo_ fields continue the high run at 0x0089 to
   * 0x008e. They break its name order, following notification_subtext_size instead of sitting in
   * their alphabetical places.
   */
  public static final int bellalia_activity_margin = 0x7f0a0089;
  public static final int gallezo_crop_photo_container_height = 0x7f0a008a;
  public static final int gallezo_crop_photo_item_size = 0x7f0a008b;
  public static final int gallezo_home_button_margin = 0x7f0a008c;
  public static final int gallezo_popup_library_margin = 0x7f0a008d;
  public static final int gallezo_project_item_margin = 0x7f0a008e;
  /**
   * submenuTextSize holds entry 0x0000, the lowest index. Its full key 0x7f0a0000 is still nonzero
   * because the package and type bytes are set, and the resource APIs treat a zero key as no
   * resource.
   */
  public static final int submenuTextSize = 0x7f0a0000;
  public static final int topTitleTextSize = 0x7f0a0001;
  /**
   * The last three fields fall outside name order and fill low entries. This one takes 0x001e. The
   * next two take 0x0015 and 0x0017, which close the gaps between
   * design_snackbar_background_corner_radius (0x0014), design_snackbar_max_width (0x0016) and
   * design_snackbar_padding_vertical_2lines (0x0018).
   */
  public static final int activity_horizontal_margin = 0x7f0a001e;
  public static final int design_snackbar_extra_spacing_horizontal = 0x7f0a0015;
  /**
   * Final field. Counting it, the table holds 143 keys and covers every entry from 0x0000 to
   * 0x008e exactly once, so no two names here resolve to the same dimension.
   */
  public static final int design_snackbar_min_width = 0x7f0a0017;
}

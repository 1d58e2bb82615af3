/*
 * Maps each color resource name to the int key that the Android resource system uses to look it
 * up, and holds nothing but these constants. A caller passes a key to a Resources or ContextCompat
 * getter, which returns an ARGB color or a color state list for the current configuration. The key
 * itself is not a color. Every key has package byte 0x7f, type byte 0x0e and a 16-bit entry index
 * in the low half. All fields are compile-time constants, so callers copy the numbers in and keep
 * the old values until they are recompiled.
 */
package tv.bellalia;

/**
 * Holds only static constants and no state, so no instance is ever needed. Reading one of these
 * fields from other code does not load or initialize this class. A static final int with a
 * constant initializer is copied into the caller when the caller is compiled.
 */
public final class R$color {
  /**
   * Entries run without gaps in declaration order. This field is entry 0x0000 and each later field
   * is one higher, so a field's position in the list is its entry index. For example, the
   * thirteenth field, black, is 0x7f0e000c, entry 12.
   */
  public static final int abc_input_method_navigation_guard = 0x7f0e0000;
  public static final int abc_search_url_text_normal = 0x7f0e0001;
  public static final int abc_search_url_text_pressed = 0x7f0e0002;
  public static final int abc_search_url_text_selected = 0x7f0e0003;
  public static final int accent_material_dark = 0x7f0e0004;
  public static final int accent_material_light = 0x7f0e0005;
  public static final int arrow_pressed = 0x7f0e0006;
  public static final int background_color = 0x7f0e0007;
  public static final int background_floating_material_dark = 0x7f0e0008;
  public static final int background_floating_material_light = 0x7f0e0009;
  public static final int background_material_dark = 0x7f0e000a;
  public static final int background_material_light = 0x7f0e000b;
  public static final int black = 0x7f0e000c;
  public static final int blue = 0x7f0e000d;
  public static final int bluee = 0x7f0e000e;
  public static final int bright_foreground_disabled_material_dark = 0x7f0e000f;
  public static final int bright_foreground_disabled_material_light = 0x7f0e0010;
  public static final int bright_foreground_inverse_material_dark = 0x7f0e0011;
  public static final int bright_foreground_inverse_material_light = 0x7f0e0012;
  public static final int bright_foreground_material_dark = 0x7f0e0013;
  public static final int bright_foreground_material_light = 0x7f0e0014;
  public static final int button_material_dark = 0x7f0e0015;
  public static final int button_material_light = 0x7f0e0016;
  public static final int button_slideshow_bottom = 0x7f0e0017;
  public static final int button_slideshow_bottom_disabled = 0x7f0e0018;
  public static final int button_slideshow_bottom_pressed = 0x7f0e0019;
  public static final int button_transparent_pressed = 0x7f0e001a;
  /**
   * Entries 0x001b to 0x0027, thirteen keys, share the com_facebook_ prefix but carry the same
   * 0x7f package byte as every other field here. Their values alone do not mark them apart from
   * the rest of the table.
   */
  public static final int com_facebook_blue = 0x7f0e001b;
  public static final int com_facebook_button_background_color = 0x7f0e001c;
  public static final int com_facebook_button_background_color_disabled = 0x7f0e001d;
  public static final int com_facebook_button_background_color_pressed = 0x7f0e001e;
  public static final int com_facebook_button_like_background_color_selected = 0x7f0e001f;
  public static final int com_facebook_button_login_silver_background_color = 0x7f0e0020;
  public static final int com_facebook_button_login_silver_background_color_pressed = 0x7f0e0021;
  public static final int com_facebook_button_send_background_color = 0x7f0e0022;
  public static final int com_facebook_button_send_background_color_pressed = 0x7f0e0023;
  public static final int com_facebook_likeboxcountview_border_color = 0x7f0e0024;
  public static final int com_facebook_likeboxcountview_text_color = 0x7f0e0025;
  public static final int com_facebook_likeview_text_color = 0x7f0e0026;
  public static final int com_facebook_share_button_text_color = 0x7f0e0027;
  public static final int common_action_bar_splitter = 0x7f0e0028;
  public static final int common_google_signin_btn_text_dark_default = 0x7f0e0029;
  public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e002a;
  public static final int common_google_signin_btn_text_dark_focused = 0x7f0e002b;
  public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e002c;
  public static final int common_google_signin_btn_text_light_default = 0x7f0e002d;
  public static final int common_google_signin_btn_text_light_disabled = 0x7f0e002e;
  public static final int common_google_signin_btn_text_light_focused = 0x7f0e002f;
  public static final int common_google_signin_btn_text_light_pressed = 0x7f0e0030;
  public static final int common_plus_signin_btn_text_dark_default = 0x7f0e0031;
  public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0e0032;
  public static final int common_plus_signin_btn_text_dark_focused = 0x7f0e0033;
  public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0e0034;
  public static final int common_plus_signin_btn_text_light_default = 0x7f0e0035;
  public static final int common_plus_signin_btn_text_light_disabled = 0x7f0e0036;
  public static final int common_plus_signin_btn_text_light_focused = 0x7f0e0037;
  public static final int common_plus_signin_btn_text_light_pressed = 0x7f0e0038;
  public static final int darkColor = 0x7f0e0039;
  public static final int darkerColor = 0x7f0e003a;
  public static final int design_fab_shadow_end_color = 0x7f0e003b;
  public static final int design_fab_shadow_mid_color = 0x7f0e003c;
  public static final int design_fab_shadow_start_color = 0x7f0e003d;
  public static final int design_fab_stroke_end_inner_color = 0x7f0e003e;
  public static final int design_fab_stroke_end_outer_color = 0x7f0e003f;
  public static final int design_fab_stroke_top_inner_color = 0x7f0e0040;
  public static final int design_fab_stroke_top_outer_color = 0x7f0e0041;
  public static final int design_snackbar_background_color = 0x7f0e0042;
  public static final int design_textinput_error_color_dark = 0x7f0e0043;
  public static final int design_textinput_error_color_light = 0x7f0e0044;
  public static final int dialogBackgroundDarkColor = 0x7f0e0045;
  public static final int dialog_frame_background = 0x7f0e0046;
  public static final int dim_foreground_disabled_material_dark = 0x7f0e0047;
  public static final int dim_foreground_disabled_material_light = 0x7f0e0048;
  public static final int dim_foreground_material_dark = 0x7f0e0049;
  public static final int dim_foreground_material_light = 0x7f0e004a;
  /**
   * The name empty does not mean an empty key: this field holds 0x7f0e004b, entry 75. No field in
   * the table is 0, the value the Android resource APIs treat as no resource, so a 0 seen at a
   * call site never comes from here.
   */
  public static final int empty = 0x7f0e004b;
  public static final int foreground_material_dark = 0x7f0e004c;
  public static final int foreground_material_light = 0x7f0e004d;
  public static final int green = 0x7f0e004e;
  public static final int grey = 0x7f0e004f;
  public static final int gridbackground = 0x7f0e0050;
  public static final int highlighted_text_material_dark = 0x7f0e0051;
  public static final int highlighted_text_material_light = 0x7f0e0052;
  public static final int hint_foreground_material_dark = 0x7f0e0053;
  public static final int hint_foreground_material_light = 0x7f0e0054;
  public static final int home_button_default = 0x7f0e0055;
  public static final int lightColor = 0x7f0e0056;
  public static final int material_blue_grey_800 = 0x7f0e0057;
  public static final int material_blue_grey_900 = 0x7f0e0058;
  public static final int material_blue_grey_950 = 0x7f0e0059;
  public static final int material_deep_teal_200 = 0x7f0e005a;
  public static final int material_deep_teal_500 = 0x7f0e005b;
  public static final int material_grey_100 = 0x7f0e005c;
  public static final int material_grey_300 = 0x7f0e005d;
  /**
   * Fields are ordered by name as text, not by the number inside the name. So material_grey_50
   * (0x7f0e005e, entry 94) follows material_grey_300 (0x005d) and precedes material_grey_600
   * (0x005f). Stepping the key up or down to reach a neighbouring shade number gives the wrong
   * entry.
   */
  public static final int material_grey_50 = 0x7f0e005e;
  public static final int material_grey_600 = 0x7f0e005f;
  public static final int material_grey_800 = 0x7f0e0060;
  public static final int material_grey_850 = 0x7f0e0061;
  public static final int material_grey_900 = 0x7f0e0062;
  public static final int mediumColor = 0x7f0e0063;
  public static final int orange = 0x7f0e0064;
  public static final int pink = 0x7f0e0065;
  public static final int primary_dark_material_dark = 0x7f0e0066;
  public static final int primary_dark_material_light = 0x7f0e0067;
  public static final int primary_material_dark = 0x7f0e0068;
  public static final int primary_material_light = 0x7f0e0069;
  public static final int primary_text_default_material_dark = 0x7f0e006a;
  public static final int primary_text_default_material_light = 0x7f0e006b;
  public static final int primary_text_disabled_material_dark = 0x7f0e006c;
  public static final int primary_text_disabled_material_light = 0x7f0e006d;
  public static final int purple = 0x7f0e006e;
  /**
   * Passing red itself where a color int is expected, such as a paint or text color setter, makes
   * the setter read 0x7f0e006f as ARGB and draw an unrelated color. Resolve the key through a
   * getter first.
   */
  public static final int red = 0x7f0e006f;
  public static final int redColor = 0x7f0e0070;
  public static final int ripple_material_dark = 0x7f0e0071;
  public static final int ripple_material_light = 0x7f0e0072;
  public static final int secondary_text_default_material_dark = 0x7f0e0073;
  public static final int secondary_text_default_material_light = 0x7f0e0074;
  public static final int secondary_text_disabled_material_dark = 0x7f0e0075;
  public static final int secondary_text_disabled_material_light = 0x7f0e0076;
  public static final int settings_bg = 0x7f0e0077;
  public static final int share_youtube_button_normal = 0x7f0e0078;
  public static final int share_youtube_button_pressed = 0x7f0e0079;
  /**
   * The gallezo_ entries, 0x007a to 0x007e, break the name order. They sit between
   * share_youtube_button_pressed and startbutton1 rather than among the g names. Index order still
   * holds, so gallezo_button_light is entry 122.
   */
  public static final int gallezo_button_light = 0x7f0e007a;
  public static final int gallezo_button_light_pressed = 0x7f0e007b;
  public static final int gallezo_library_tool_bg = 0x7f0e007c;
  public static final int gallezo_maincolor = 0x7f0e007d;
  public static final int gallezo_maincolor2 = 0x7f0e007e;
  public static final int startbutton1 = 0x7f0e007f;
  public static final int startbutton2 = 0x7f0e0080;
  public static final int startbutton3 = 0x7f0e0081;
  public static final int startbutton_bg_color = 0x7f0e0082;
  public static final int startbutton_highlight = 0x7f0e0083;
  public static final int switch_thumb_disabled_material_dark = 0x7f0e0084;
  public static final int switch_thumb_disabled_material_light = 0x7f0e0085;
  public static final int switch_thumb_normal_material_dark = 0x7f0e0086;
  public static final int switch_thumb_normal_material_light = 0x7f0e0087;
  public static final int teal = 0x7f0e0088;
  public static final int white = 0x7f0e0089;
  /**
   * yellow, 0x7f0e008a or entry 138, closes the first name-ordered run, which began with
   * abc_input_method_navigation_guard.
   */
  public static final int yellow = 0x7f0e008a;
  /**
   * A second run starts over at abc_ with entry 0x008b (139) and stays in name order through
   * 0x009b. Alphabetical position alone therefore does not give a field's index; the run a name
   * sits in decides where it lands.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 0x7f0e008b;
  public static final int abc_background_cache_hint_selector_material_light = 0x7f0e008c;
  public static final int abc_color_highlight_material = 0x7f0e008d;
  public static final int abc_primary_text_disable_only_material_dark = 0x7f0e008e;
  public static final int abc_primary_text_disable_only_material_light = 0x7f0e008f;
  public static final int abc_primary_text_material_dark = 0x7f0e0090;
  public static final int abc_primary_text_material_light = 0x7f0e0091;
  public static final int abc_search_url_text = 0x7f0e0092;
  public static final int abc_secondary_text_material_dark = 0x7f0e0093;
  public static final int abc_secondary_text_material_light = 0x7f0e0094;
  /**
   * This key and the four _dark_default, _dark_disabled, _dark_focused and _dark_pressed keys
   * above are five separate entries. A getter resolves only the entry whose key it is given, so a
   * caller wanting one of the per-state values must pass that specific key.
   */
  public static final int common_google_signin_btn_text_dark = 0x7f0e0095;
  public static final int common_google_signin_btn_text_light = 0x7f0e0096;
  public static final int common_plus_signin_btn_text_dark = 0x7f0e0097;
  public static final int common_plus_signin_btn_text_light = 0x7f0e0098;
  public static final int slideshow_bottom_button_textcolor = 0x7f0e0099;
  public static final int switch_thumb_material_dark = 0x7f0e009a;
  /**
   * Last field, entry 0x009b or 155. The table holds 156 keys covering 0x0000 to 0x009b, each
   * once, so no two names resolve to the same color.
   */
  public static final int switch_thumb_material_light = 0x7f0e009b;
}

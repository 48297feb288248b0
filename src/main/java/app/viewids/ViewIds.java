/*
 * Maps view names to fixed integer ids that all share the high bits 0x7f0a; the entries strictly
 * ascend in value while running in ASCII name order, so every id here is distinct. Each is a
 * compile-time constant, so classes that read one copy its value in when compiled and must be
 * rebuilt if a value here changes.
 */
package app.viewids;

public final class ViewIds {
    /**
     * The first nineteen entries, from action_bar to activity_chooser_view_content, take
     * consecutive values 0x7f0a003a through 0x7f0a004c.
     */
    public static final int action_bar = 0x7f0a003a;
    public static final int action_bar_activity_content = 0x7f0a003b;
    public static final int action_bar_container = 0x7f0a003c;
    public static final int action_bar_root = 0x7f0a003d;
    public static final int action_bar_spinner = 0x7f0a003e;
    public static final int action_bar_subtitle = 0x7f0a003f;
    public static final int action_bar_title = 0x7f0a0040;
    public static final int action_container = 0x7f0a0041;
    public static final int action_context_bar = 0x7f0a0042;
    public static final int action_divider = 0x7f0a0043;
    public static final int action_image = 0x7f0a0044;
    public static final int action_menu_divider = 0x7f0a0045;
    public static final int action_menu_presenter = 0x7f0a0046;
    public static final int action_mode_bar = 0x7f0a0047;
    public static final int action_mode_bar_stub = 0x7f0a0048;
    public static final int action_mode_close_button = 0x7f0a0049;
    public static final int action_text = 0x7f0a004a;
    public static final int actions = 0x7f0a004b;
    public static final int activity_chooser_view_content = 0x7f0a004c;
    /**
     * Values stop being consecutive from here: add is 0x7f0a004e, and 0x7f0a004d is not used in
     * this class.
     */
    public static final int add = 0x7f0a004e;
    public static final int alertTitle = 0x7f0a0056;
    public static final int async = 0x7f0a0062;
    public static final int blocking = 0x7f0a0072;
    public static final int bottom = 0x7f0a0073;
    public static final int buttonPanel = 0x7f0a0089;
    public static final int checkbox = 0x7f0a0098;
    /**
     * ColorPickerIds.circle, 0x7f0a00a1, sits in the gap after chronometer, and
     * ColorPickerIds.color_grid and color_view take 0x7f0a00ab and 0x7f0a00ac before contentPanel.
     */
    public static final int chronometer = 0x7f0a00a0;
    public static final int contentPanel = 0x7f0a00b2;
    public static final int custom = 0x7f0a00c0;
    public static final int customPanel = 0x7f0a00c1;
    public static final int decor_content_parent = 0x7f0a00c9;
    public static final int default_activity_button = 0x7f0a00cb;
    public static final int edit_query = 0x7f0a00ea;
    public static final int end = 0x7f0a00ec;
    public static final int expand_activities_button = 0x7f0a00f4;
    public static final int expanded_menu = 0x7f0a00f5;
    public static final int forever = 0x7f0a0101;
    public static final int home = 0x7f0a0112;
    public static final int icon = 0x7f0a0117;
    public static final int icon_group = 0x7f0a0119;
    public static final int image = 0x7f0a011e;
    public static final int info = 0x7f0a0122;
    public static final int italic = 0x7f0a0125;
    /**
     * ColorPickerIds.large, 0x7f0a013f, falls in the gap between italic and left.
     */
    public static final int left = 0x7f0a0150;
    public static final int line1 = 0x7f0a0154;
    public static final int line3 = 0x7f0a0155;
    public static final int listMode = 0x7f0a0158;
    public static final int list_item = 0x7f0a0159;
    public static final int message = 0x7f0a0191;
    public static final int multiply = 0x7f0a01b6;
    public static final int none = 0x7f0a01c7;
    /**
     * Same value as ColorPickerIds.normal, so both constants name one view id and either finds the
     * same view.
     */
    public static final int normal = 0x7f0a01c8;
    public static final int notification_background = 0x7f0a01cb;
    public static final int notification_main_column = 0x7f0a01cc;
    public static final int notification_main_column_container = 0x7f0a01cd;
    public static final int parentPanel = 0x7f0a01dc;
    public static final int progress_circular = 0x7f0a01ea;
    public static final int progress_horizontal = 0x7f0a01eb;
    public static final int radio = 0x7f0a01ec;
    public static final int right = 0x7f0a01f7;
    public static final int right_icon = 0x7f0a01f9;
    public static final int right_side = 0x7f0a01fa;
    public static final int screen = 0x7f0a020a;
    public static final int scrollIndicatorDown = 0x7f0a020c;
    public static final int scrollIndicatorUp = 0x7f0a020d;
    public static final int scrollView = 0x7f0a020e;
    /**
     * The ten search_ entries hold consecutive values 0x7f0a0210 through 0x7f0a0219.
     */
    public static final int search_badge = 0x7f0a0210;
    public static final int search_bar = 0x7f0a0211;
    public static final int search_button = 0x7f0a0212;
    public static final int search_close_btn = 0x7f0a0213;
    public static final int search_edit_frame = 0x7f0a0214;
    public static final int search_go_btn = 0x7f0a0215;
    public static final int search_mag_icon = 0x7f0a0216;
    public static final int search_plate = 0x7f0a0217;
    public static final int search_src_text = 0x7f0a0218;
    public static final int search_voice_btn = 0x7f0a0219;
    public static final int select_dialog_listview = 0x7f0a021d;
    public static final int shortcut = 0x7f0a022a;
    public static final int spacer = 0x7f0a0239;
    public static final int split_action_bar = 0x7f0a023d;
    /**
     * ColorPickerIds.square, 0x7f0a0241, falls just before src_atop, and the three src_ entries
     * run 0x7f0a0242 through 0x7f0a0244.
     */
    public static final int src_atop = 0x7f0a0242;
    public static final int src_in = 0x7f0a0243;
    public static final int src_over = 0x7f0a0244;
    public static final int start = 0x7f0a0246;
    public static final int submenuarrow = 0x7f0a024f;
    public static final int submit_area = 0x7f0a0250;
    public static final int tabMode = 0x7f0a0254;
    public static final int tag_transition_group = 0x7f0a025e;
    /**
     * text, text1 and text2 take consecutive values 0x7f0a0267 through 0x7f0a0269, and the
     * textSpacer entries after them skip to 0x7f0a026d.
     */
    public static final int text = 0x7f0a0267;
    public static final int text1 = 0x7f0a0268;
    public static final int text2 = 0x7f0a0269;
    public static final int textSpacerNoButtons = 0x7f0a026d;
    public static final int textSpacerNoTitle = 0x7f0a026e;
    public static final int time = 0x7f0a027b;
    public static final int title = 0x7f0a027d;
    public static final int titleDividerNoCustom = 0x7f0a027e;
    public static final int title_template = 0x7f0a027f;
    public static final int top = 0x7f0a0286;
    public static final int topPanel = 0x7f0a0287;
    public static final int txt_date = 0x7f0a0294;
    public static final int txt_size = 0x7f0a0299;
    public static final int uniform = 0x7f0a029d;
    public static final int up = 0x7f0a029f;
    /**
     * Highest value in the class, 0x7f0a02b3, and above every id in ColorPickerIds as well.
     */
    public static final int wrap_content = 0x7f0a02b3;
}

/*
 * Maps 42 names to the int values 2130903040 through 2130903081, one per name with no gaps and in
 * the same order as listed, so the nth field holds 2130903040 + (n − 1). The fields are
 * compile-time constants, so callers keep their own copy of each number and must be recompiled
 * when one changes.
 */
package com.fennenia.wbdev;

/**
 * Final, with only static fields, so it carries no per-instance data and is read only through its
 * constants.
 */
public final class LayoutIds {

    /**
     * First entry: n = 1 gives 2130903040 + 0, the lowest value here.
     */
    public static final int abc_action_bar_title_item = 2130903040;

    public static final int abc_action_bar_up_container = 2130903041;

    public static final int abc_action_bar_view_list_nav_layout = 2130903042;

    public static final int abc_action_menu_item_layout = 2130903043;

    public static final int abc_action_menu_layout = 2130903044;

    public static final int abc_action_mode_bar = 2130903045;

    public static final int abc_action_mode_close_item_material = 2130903046;

    public static final int abc_activity_chooser_view = 2130903047;

    public static final int abc_activity_chooser_view_list_item = 2130903048;

    public static final int abc_alert_dialog_material = 2130903049;

    public static final int abc_dialog_title_material = 2130903050;

    public static final int abc_expanded_menu_layout = 2130903051;

    public static final int abc_list_menu_item_checkbox = 2130903052;

    public static final int abc_list_menu_item_icon = 2130903053;

    public static final int abc_list_menu_item_layout = 2130903054;

    public static final int abc_list_menu_item_radio = 2130903055;

    public static final int abc_popup_menu_item_layout = 2130903056;

    public static final int abc_screen_content_include = 2130903057;

    public static final int abc_screen_simple = 2130903058;

    public static final int abc_screen_simple_overlay_action_mode = 2130903059;

    public static final int abc_screen_toolbar = 2130903060;

    public static final int abc_search_dropdown_item_icons_2line = 2130903061;

    public static final int abc_search_view = 2130903062;

    public static final int abc_select_dialog_material = 2130903063;

    public static final int abc_simple_dropdown_hint = 2130903064;

    /**
     * The 26th entry, so 2130903040 + 25 = 2130903065; it is the first name after the abc_ run.
     */
    public static final int activity_main = 2130903065;

    public static final int listview_template = 2130903066;

    /**
     * The mr_ and notification_ entries continue the same run; for example,
     * notification_template_lines, the 35th entry, is 2130903040 + 34 = 2130903074.
     */
    public static final int mr_media_route_chooser_dialog = 2130903067;

    public static final int mr_media_route_controller_material_dialog_b = 2130903068;

    public static final int mr_media_route_list_item = 2130903069;

    public static final int notification_media_action = 2130903070;

    public static final int notification_media_cancel_action = 2130903071;

    public static final int notification_template_big_media = 2130903072;

    public static final int notification_template_big_media_narrow = 2130903073;

    public static final int notification_template_lines = 2130903074;

    public static final int notification_template_media = 2130903075;

    public static final int notification_template_part_chronometer = 2130903076;

    public static final int notification_template_part_time = 2130903077;

    public static final int select_dialog_item_material = 2130903078;

    public static final int select_dialog_multichoice_material = 2130903079;

    public static final int select_dialog_singlechoice_material = 2130903080;

    /**
     * Last field and highest value: 2130903040 + 41 = 2130903081.
     */
    public static final int support_simple_spinner_dropdown_item = 2130903081;
}

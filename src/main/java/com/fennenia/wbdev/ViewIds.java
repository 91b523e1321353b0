/*
 * Maps 138 names to int values that fill every number from 2131492864 to 2131493001 exactly once,
 * so no two names share a value. Names are listed alphabetically but values follow a different
 * order, so a field's position says nothing about its number. action_bar_activity_content, third
 * in the list, holds the lowest value, and action_settings, sixteenth, holds the highest. As
 * static final int literals, the values are copied into any class that reads them, so a change
 * here needs callers recompiled.
 */
package com.fennenia.wbdev;

public final class ViewIds {
	
	/**
	 * First by name, yet 124 above the base: 2131492988 − 2131492864 = 124.
	 */
	public static final int action0 = 2131492988;
	
	public static final int action_bar = 2131492957;
	
	/**
	 * Holds 2131492864, the lowest value. action_bar_spinner, action_menu_divider and
	 * action_menu_presenter take the next three, 2131492865 to 2131492867.
	 */
	public static final int action_bar_activity_content = 2131492864;
	
	public static final int action_bar_container = 2131492956;
	
	public static final int action_bar_root = 2131492952;
	
	public static final int action_bar_spinner = 2131492865;
	
	public static final int action_bar_subtitle = 2131492929;
	
	public static final int action_bar_title = 2131492928;
	
	public static final int action_context_bar = 2131492958;
	
	public static final int action_divider = 2131492992;
	
	public static final int action_menu_divider = 2131492866;
	
	public static final int action_menu_presenter = 2131492867;
	
	public static final int action_mode_bar = 2131492954;
	
	public static final int action_mode_bar_stub = 2131492953;
	
	public static final int action_mode_close_button = 2131492930;
	
	/**
	 * Holds 2131493001, the highest value and 137 above the base, which matches 138 distinct
	 * values in all.
	 */
	public static final int action_settings = 2131493001;
	
	public static final int activity_chooser_view_content = 2131492931;
	
	public static final int adjust_height = 2131492888;
	
	public static final int adjust_width = 2131492889;
	
	public static final int alertTitle = 2131492941;
	
	public static final int always = 2131492893;
	
	public static final int art = 2131492979;
	
	public static final int beginning = 2131492885;
	
	public static final int book_now = 2131492915;
	
	public static final int buttonPanel = 2131492947;
	
	public static final int buttons = 2131492985;
	
	/**
	 * buyButton, selectionDetails, match_parent, book_now, buy_now and the two buy_with names fill
	 * the run 2131492912 to 2131492918, though the names are spread across the list.
	 */
	public static final int buyButton = 2131492912;
	
	public static final int buy_now = 2131492916;
	
	public static final int buy_with = 2131492917;
	
	public static final int buy_with_google = 2131492918;
	
	public static final int cancel_action = 2131492989;
	
	public static final int cast_notification_id = 2131492868;
	
	public static final int checkbox = 2131492949;
	
	public static final int chronometer = 2131492995;
	
	public static final int classic = 2131492922;
	
	public static final int collapseActionView = 2131492894;
	
	public static final int contentPanel = 2131492942;
	
	public static final int custom = 2131492946;
	
	public static final int customPanel = 2131492945;
	
	public static final int decor_content_parent = 2131492955;
	
	public static final int default_activity_button = 2131492934;
	
	public static final int default_control_frame = 2131492978;
	
	public static final int dialog = 2131492898;
	
	public static final int disableHome = 2131492877;
	
	public static final int disconnect = 2131492986;
	
	public static final int donate_with = 2131492919;
	
	public static final int donate_with_google = 2131492920;
	
	public static final int dropdown = 2131492899;
	
	public static final int edit_query = 2131492959;
	
	public static final int end = 2131492886;
	
	public static final int end_padder = 2131493000;
	
	public static final int expand_activities_button = 2131492932;
	
	public static final int expanded_menu = 2131492948;
	
	/**
	 * The three google_wallet variants are consecutive, 2131492923 to 2131492925. classic sits
	 * just below at 2131492922, with grayscale at 2131492926 and monochrome at 2131492927 just
	 * above.
	 */
	public static final int google_wallet_classic = 2131492923;
	
	public static final int google_wallet_grayscale = 2131492924;
	
	public static final int google_wallet_monochrome = 2131492925;
	
	public static final int grayscale = 2131492926;
	
	/**
	 * holo_dark, holo_light, production, sandbox, strict_sandbox and test form the unbroken run
	 * 2131492906 to 2131492911.
	 */
	public static final int holo_dark = 2131492906;
	
	public static final int holo_light = 2131492907;
	
	public static final int home = 2131492869;
	
	public static final int homeAsUp = 2131492878;
	
	public static final int hybrid = 2131492890;
	
	public static final int icon = 2131492936;
	
	public static final int ifRoom = 2131492895;
	
	public static final int image = 2131492933;
	
	public static final int info = 2131492999;
	
	/**
	 * line1 is 2131492993 and line3 is 2131492997, four higher; time, chronometer and text2 take
	 * the three values between them.
	 */
	public static final int line1 = 2131492993;
	
	public static final int line3 = 2131492997;
	
	public static final int listMode = 2131492874;
	
	public static final int list_item = 2131492935;
	
	public static final int logo_only = 2131492921;
	
	public static final int match_parent = 2131492914;
	
	public static final int media_actions = 2131492991;
	
	public static final int media_route_control_frame = 2131492977;
	
	public static final int media_route_list = 2131492973;
	
	public static final int media_route_volume_layout = 2131492983;
	
	public static final int media_route_volume_slider = 2131492984;
	
	public static final int middle = 2131492887;
	
	public static final int monochrome = 2131492927;
	
	public static final int multiply = 2131492901;
	
	public static final int never = 2131492896;
	
	public static final int none = 2131492879;
	
	public static final int normal = 2131492875;
	
	public static final int parentPanel = 2131492938;
	
	public static final int play_pause = 2131492980;
	
	public static final int production = 2131492908;
	
	public static final int progress_circular = 2131492870;
	
	public static final int progress_horizontal = 2131492871;
	
	public static final int radio = 2131492951;
	
	public static final int route_name = 2131492975;
	
	public static final int sandbox = 2131492909;
	
	public static final int satellite = 2131492891;
	
	public static final int screen = 2131492902;
	
	public static final int scrollView = 2131492943;
	
	/**
	 * Every search_ name plus submit_area lies in 2131492960 to 2131492970, eleven values with
	 * none missing; edit_query sits one below, at 2131492959.
	 */
	public static final int search_badge = 2131492961;
	
	public static final int search_bar = 2131492960;
	
	public static final int search_button = 2131492962;
	
	public static final int search_close_btn = 2131492967;
	
	public static final int search_edit_frame = 2131492963;
	
	public static final int search_go_btn = 2131492969;
	
	public static final int search_mag_icon = 2131492964;
	
	public static final int search_plate = 2131492965;
	
	public static final int search_src_text = 2131492966;
	
	public static final int search_voice_btn = 2131492970;
	
	public static final int select_dialog_listview = 2131492971;
	
	public static final int selectionDetails = 2131492913;
	
	public static final int settings = 2131492976;
	
	public static final int shortcut = 2131492950;
	
	/**
	 * showCustom, showHome and showTitle are 2131492880 to 2131492882. none sits just below at
	 * 2131492879 and useLogo just above at 2131492883.
	 */
	public static final int showCustom = 2131492880;
	
	public static final int showHome = 2131492881;
	
	public static final int showTitle = 2131492882;
	
	public static final int slide = 2131492884;
	
	public static final int split_action_bar = 2131492872;
	
	/**
	 * multiply, screen, src_atop, src_in and src_over take the consecutive values 2131492901 to
	 * 2131492905.
	 */
	public static final int src_atop = 2131492903;
	
	public static final int src_in = 2131492904;
	
	public static final int src_over = 2131492905;
	
	public static final int status_bar_latest_event_content = 2131492990;
	
	public static final int stop = 2131492987;
	
	public static final int strict_sandbox = 2131492910;
	
	public static final int submit_area = 2131492968;
	
	public static final int subtitle = 2131492982;
	
	public static final int tabMode = 2131492876;
	
	public static final int terrain = 2131492892;
	
	public static final int test = 2131492911;
	
	public static final int text = 2131492998;
	
	public static final int text1 = 2131492972;
	
	public static final int text2 = 2131492996;
	
	public static final int textSpacerNoButtons = 2131492944;
	
	public static final int text_wrapper = 2131492981;
	
	public static final int time = 2131492994;
	
	public static final int title = 2131492937;
	
	public static final int title_bar = 2131492974;
	
	public static final int title_template = 2131492940;
	
	public static final int topPanel = 2131492939;
	
	public static final int up = 2131492873;
	
	public static final int useLogo = 2131492883;
	
	public static final int withText = 2131492897;
	
	/**
	 * Last by name; 2131492900 puts it 36 above the base, between dropdown at 2131492899 and
	 * multiply at 2131492901.
	 */
	public static final int wrap_content = 2131492900;
}

/*
 * Maps each string resource name to the int ID that Android resource lookups take, so code asks
 * for text by constant rather than by literal. Every field is a static final int with a constant
 * initializer, so it is a compile-time constant that Java copies into each class that reads it,
 * and it can serve as a switch case label. Passing an ID to Context.getString or
 * Resources.getString returns the text for the device's current configuration. An ID with no
 * matching string resource makes those calls throw Resources.NotFoundException. The values run
 * from 0x7f100000 to 0x7f10017f with no gaps, 384 entries in all, numbered in ASCII order of the
 * field names.
 */
package com.solvavan.superrecorder;

/**
 * Holds only final constants and is itself final, so it cannot be subclassed and no value in it
 * changes at run time; members are read statically.
 */
public final class R$string {
    /**
     * Takes entry index zero, since the low 16 bits of 0x7f100000 are 0x0000; the underscore
     * (0x5F) sorts before every lowercase letter, which puts this name ahead of all the others.
     */
    public static final int _in = 0x7f100000;
    /**
     * The abc_ entries run from 0x7f100001 to 0x7f10001b, 27 consecutive IDs, only because their
     * names sort together; refer to them by field name and never copy a hex value into other code,
     * since the number is just this table's mapping.
     */
    public static final int abc_action_bar_home_description = 0x7f100001;
    public static final int abc_action_bar_up_description = 0x7f100002;
    public static final int abc_action_menu_overflow_description = 0x7f100003;
    public static final int abc_action_mode_done = 0x7f100004;
    public static final int abc_activity_chooser_view_see_all = 0x7f100005;
    public static final int abc_activitychooserview_choose_application = 0x7f100006;
    public static final int abc_capital_off = 0x7f100007;
    public static final int abc_capital_on = 0x7f100008;
    public static final int abc_menu_alt_shortcut_label = 0x7f100009;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f10000a;
    public static final int abc_menu_delete_shortcut_label = 0x7f10000b;
    public static final int abc_menu_enter_shortcut_label = 0x7f10000c;
    public static final int abc_menu_function_shortcut_label = 0x7f10000d;
    public static final int abc_menu_meta_shortcut_label = 0x7f10000e;
    public static final int abc_menu_shift_shortcut_label = 0x7f10000f;
    public static final int abc_menu_space_shortcut_label = 0x7f100010;
    public static final int abc_menu_sym_shortcut_label = 0x7f100011;
    public static final int abc_prepend_shortcut_label = 0x7f100012;
    public static final int abc_search_hint = 0x7f100013;
    public static final int abc_searchview_description_clear = 0x7f100014;
    public static final int abc_searchview_description_query = 0x7f100015;
    public static final int abc_searchview_description_search = 0x7f100016;
    public static final int abc_searchview_description_submit = 0x7f100017;
    public static final int abc_searchview_description_voice = 0x7f100018;
    public static final int abc_shareactionprovider_share_with = 0x7f100019;
    public static final int abc_shareactionprovider_share_with_application = 0x7f10001a;
    public static final int abc_toolbar_collapse_description = 0x7f10001b;
    /**
     * ae_desc and ae_name get neighbouring values, 0x7f10001c and 0x7f10001d; adjacency reflects
     * sort order alone and links the two strings in no other way.
     */
    public static final int ae_desc = 0x7f10001c;
    public static final int ae_name = 0x7f10001d;
    /**
     * The _domestic and _oversea variants are two distinct IDs, and each selects one fixed
     * resource; any choice between them has to be made by the caller.
     */
    public static final int agreement_and_privacy_message_domestic = 0x7f10001e;
    public static final int agreement_and_privacy_message_oversea = 0x7f10001f;
    /**
     * Worked example of the ID layout: 0x7f100020 splits into package byte 0x7f, type byte 0x10
     * and entry index 0x0020, which is 32, and exactly 32 names sort ahead of app_name, from _in
     * at index 0 through agreement_and_privacy_message_oversea at 31.
     */
    public static final int app_name = 0x7f100020;
    public static final int appbar_scrolling_view_behavior = 0x7f100021;
    public static final int ar = 0x7f100022;
    /**
     * audio_channels holds an ID and no text; the label and any translations come back only
     * through a Resources or Context lookup at run time.
     */
    public static final int audio_channels = 0x7f100023;
    public static final int audio_recording = 0x7f100024;
    public static final int automatic_gain = 0x7f100025;
    public static final int available_time = 0x7f100026;
    public static final int background_start_permissions = 0x7f100027;
    public static final int balance_insufficient = 0x7f100028;
    public static final int bill_details = 0x7f100029;
    public static final int bit_rate = 0x7f10002a;
    public static final int bottom_sheet_behavior = 0x7f10002b;
    public static final int buy_stt_packet = 0x7f10002c;
    public static final int call_in_pause = 0x7f10002d;
    public static final int change_password = 0x7f10002e;
    /**
     * The character_counter_ entries, 0x7f10002f to 0x7f100031, are looked up like the rest; if a
     * resource text holds format specifiers, the getString overload that takes format arguments is
     * the one that fills them in.
     */
    public static final int character_counter_content_description = 0x7f10002f;
    public static final int character_counter_overflowed_content_description = 0x7f100030;
    public static final int character_counter_pattern = 0x7f100031;
    public static final int chip_text = 0x7f100032;
    public static final int clear_text_end_icon_content_description = 0x7f100033;
    public static final int click_retry = 0x7f100034;
    public static final int clip = 0x7f100035;
    public static final int comments_to_us = 0x7f100036;
    /**
     * These 15 common_google_play_services_ entries run 0x7f100037 through 0x7f100045; the shared
     * prefix groups them by name only, and nothing in this type relates one to another.
     */
    public static final int common_google_play_services_enable_button = 0x7f100037;
    public static final int common_google_play_services_enable_text = 0x7f100038;
    public static final int common_google_play_services_enable_title = 0x7f100039;
    public static final int common_google_play_services_install_button = 0x7f10003a;
    public static final int common_google_play_services_install_text = 0x7f10003b;
    public static final int common_google_play_services_install_title = 0x7f10003c;
    public static final int common_google_play_services_notification_channel_name = 0x7f10003d;
    public static final int common_google_play_services_notification_ticker = 0x7f10003e;
    public static final int common_google_play_services_unknown_issue = 0x7f10003f;
    public static final int common_google_play_services_unsupported_text = 0x7f100040;
    public static final int common_google_play_services_update_button = 0x7f100041;
    public static final int common_google_play_services_update_text = 0x7f100042;
    public static final int common_google_play_services_update_title = 0x7f100043;
    public static final int common_google_play_services_updating_text = 0x7f100044;
    public static final int common_google_play_services_wear_update_text = 0x7f100045;
    public static final int common_open_on_phone = 0x7f100046;
    public static final int common_problems = 0x7f100047;
    public static final int common_signin_button_text = 0x7f100048;
    public static final int common_signin_button_text_long = 0x7f100049;
    public static final int content_desc_mark = 0x7f10004a;
    public static final int content_desc_play_btn = 0x7f10004b;
    public static final int da = 0x7f10004c;
    public static final int de = 0x7f10004d;
    public static final int deduction_time = 0x7f10004e;
    public static final int delete = 0x7f10004f;
    public static final int delete_fail = 0x7f100050;
    public static final int delete_item_desc = 0x7f100051;
    public static final int delete_success = 0x7f100052;
    public static final int description = 0x7f100053;
    public static final int dialog_cancel = 0x7f100054;
    public static final int dialog_confirm = 0x7f100055;
    public static final int dialog_delete_file_text = 0x7f100056;
    public static final int dialog_permission_title = 0x7f100057;
    public static final int dialog_rate_text = 0x7f100058;
    public static final int dialog_rename_edit_null = 0x7f100059;
    public static final int dialog_rename_fail = 0x7f10005a;
    public static final int dialog_rename_success = 0x7f10005b;
    public static final int dialog_rename_title = 0x7f10005c;
    public static final int dialog_retrieve = 0x7f10005d;
    public static final int downloading = 0x7f10005e;
    public static final int edit = 0x7f10005f;
    public static final int email = 0x7f100060;
    public static final int en = 0x7f100061;
    public static final int encourage_us = 0x7f100062;
    public static final int error_icon_content_description = 0x7f100063;
    public static final int es = 0x7f100064;
    public static final int exit_edit_sure = 0x7f100065;
    public static final int exposed_dropdown_menu_content_description = 0x7f100066;
    public static final int fa = 0x7f100067;
    public static final int fab_transformation_scrim_behavior = 0x7f100068;
    public static final int fab_transformation_sheet_behavior = 0x7f100069;
    public static final int facebook = 0x7f10006a;
    public static final int fail_retry = 0x7f10006b;
    public static final int feedback = 0x7f10006c;
    /**
     * feedback_category_0 and feedback_category_1 differ only in their last digit and sit at
     * 0x7f10006d and 0x7f10006e; nothing here maps a number to an ID, so code needing both must
     * name both fields.
     */
    public static final int feedback_category_0 = 0x7f10006d;
    public static final int feedback_category_1 = 0x7f10006e;
    public static final int feedback_contact_hint = 0x7f10006f;
    public static final int feedback_content_hint = 0x7f100070;
    public static final int feedback_content_limit = 0x7f100071;
    public static final int feedback_history = 0x7f100072;
    public static final int feedback_picture_limit = 0x7f100073;
    public static final int feedback_submit = 0x7f100074;
    public static final int fi = 0x7f100075;
    public static final int file_not_exists = 0x7f100076;
    /**
     * firebase_database_url is the ID 0x7f100077, not a URL; the text it stands for is read from
     * resources at run time.
     */
    public static final int firebase_database_url = 0x7f100077;
    public static final int follow_system = 0x7f100078;
    public static final int forgot_password = 0x7f100079;
    public static final int forgot_protection = 0x7f10007a;
    public static final int fr = 0x7f10007b;
    /**
     * The mixed-case part of gcm_defaultSenderId keeps its spelling; Java names are
     * case-sensitive, so a differently cased name would be a different or missing constant.
     */
    public static final int gcm_defaultSenderId = 0x7f10007c;
    public static final int give_up = 0x7f10007d;
    public static final int go_buy = 0x7f10007e;
    /**
     * google_api_key, google_app_id, google_crash_reporting_api_key and google_storage_bucket take
     * 0x7f10007f to 0x7f100082 and, like every field here, hold only IDs; their strings come from
     * a resource lookup.
     */
    public static final int google_api_key = 0x7f10007f;
    public static final int google_app_id = 0x7f100080;
    public static final int google_crash_reporting_api_key = 0x7f100081;
    public static final int google_storage_bucket = 0x7f100082;
    public static final int guide_tip_stt_switch = 0x7f100083;
    public static final int hi = 0x7f100084;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f100085;
    public static final int hint_protection_value = 0x7f100086;
    public static final int icon_content_description = 0x7f100087;
    public static final int import_audio = 0x7f100088;
    public static final int in_app_record_tip = 0x7f100089;
    public static final int init_fail = 0x7f10008a;
    public static final int input_new_password = 0x7f10008b;
    public static final int input_password = 0x7f10008c;
    public static final int input_password_again = 0x7f10008d;
    public static final int install = 0x7f10008e;
    public static final int is_latest_version = 0x7f10008f;
    public static final int it = 0x7f100090;
    public static final int item_view_role_description = 0x7f100091;
    public static final int ja = 0x7f100092;
    public static final int ko = 0x7f100093;
    public static final int language = 0x7f100094;
    public static final int language_model = 0x7f100095;
    public static final int light = 0x7f100096;
    public static final int loading = 0x7f100097;
    public static final int lock_audio = 0x7f100098;
    public static final int lock_audio_success = 0x7f100099;
    public static final int lock_screen = 0x7f10009a;
    public static final int lock_screen_desc = 0x7f10009b;
    public static final int mark = 0x7f10009c;
    /**
     * material_slider_range_end comes before _start, 0x7f10009d against 0x7f10009e, because 'e'
     * sorts before 's'; numbering follows name order, not meaning.
     */
    public static final int material_slider_range_end = 0x7f10009d;
    public static final int material_slider_range_start = 0x7f10009e;
    public static final int media_gallery_visible = 0x7f10009f;
    public static final int mic_sources_remote_submix = 0x7f1000a0;
    public static final int minutes = 0x7f1000a1;
    public static final int mono = 0x7f1000a2;
    public static final int more_ae_functional = 0x7f1000a3;
    public static final int more_app = 0x7f1000a4;
    public static final int ms = 0x7f1000a5;
    /**
     * The mtrl_ block spans 35 IDs, 0x7f1000a6 to 0x7f1000c8, all kept together by sort order.
     */
    public static final int mtrl_badge_numberless_content_description = 0x7f1000a6;
    public static final int mtrl_chip_close_icon_content_description = 0x7f1000a7;
    public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1000a8;
    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1000a9;
    public static final int mtrl_picker_a11y_next_month = 0x7f1000aa;
    public static final int mtrl_picker_a11y_prev_month = 0x7f1000ab;
    public static final int mtrl_picker_announce_current_selection = 0x7f1000ac;
    public static final int mtrl_picker_cancel = 0x7f1000ad;
    public static final int mtrl_picker_confirm = 0x7f1000ae;
    public static final int mtrl_picker_date_header_selected = 0x7f1000af;
    public static final int mtrl_picker_date_header_title = 0x7f1000b0;
    public static final int mtrl_picker_date_header_unselected = 0x7f1000b1;
    public static final int mtrl_picker_day_of_week_column_header = 0x7f1000b2;
    public static final int mtrl_picker_invalid_format = 0x7f1000b3;
    public static final int mtrl_picker_invalid_format_example = 0x7f1000b4;
    public static final int mtrl_picker_invalid_format_use = 0x7f1000b5;
    public static final int mtrl_picker_invalid_range = 0x7f1000b6;
    public static final int mtrl_picker_navigate_to_year_description = 0x7f1000b7;
    public static final int mtrl_picker_out_of_range = 0x7f1000b8;
    public static final int mtrl_picker_range_header_only_end_selected = 0x7f1000b9;
    public static final int mtrl_picker_range_header_only_start_selected = 0x7f1000ba;
    public static final int mtrl_picker_range_header_selected = 0x7f1000bb;
    public static final int mtrl_picker_range_header_title = 0x7f1000bc;
    public static final int mtrl_picker_range_header_unselected = 0x7f1000bd;
    public static final int mtrl_picker_save = 0x7f1000be;
    public static final int mtrl_picker_text_input_date_hint = 0x7f1000bf;
    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1000c0;
    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1000c1;
    public static final int mtrl_picker_text_input_day_abbr = 0x7f1000c2;
    public static final int mtrl_picker_text_input_month_abbr = 0x7f1000c3;
    public static final int mtrl_picker_text_input_year_abbr = 0x7f1000c4;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1000c5;
    public static final int mtrl_picker_toggle_to_day_selection = 0x7f1000c6;
    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1000c7;
    public static final int mtrl_picker_toggle_to_year_selection = 0x7f1000c8;
    public static final int net_error = 0x7f1000c9;
    public static final int new_tag = 0x7f1000ca;
    public static final int night = 0x7f1000cb;
    public static final int nl = 0x7f1000cc;
    public static final int no = 0x7f1000cd;
    public static final int no_audio_track = 0x7f1000ce;
    public static final int no_tag = 0x7f1000cf;
    public static final int noise_suppressor = 0x7f1000d0;
    public static final int not_now = 0x7f1000d1;
    public static final int not_remind_again = 0x7f1000d2;
    public static final int notification_error_ssl_cert_invalid = 0x7f1000d3;
    public static final int notification_turn_on_tip = 0x7f1000d4;
    public static final int oauth_failed = 0x7f1000d5;
    public static final int offline_stt = 0x7f1000d6;
    public static final int online_stt = 0x7f1000d7;
    public static final int open = 0x7f1000d8;
    public static final int password_error_limit = 0x7f1000d9;
    public static final int password_toggle_content_description = 0x7f1000da;
    public static final int password_wrong = 0x7f1000db;
    public static final int path_password_eye = 0x7f1000dc;
    public static final int path_password_eye_mask_strike_through = 0x7f1000dd;
    public static final int path_password_eye_mask_visible = 0x7f1000de;
    public static final int path_password_strike_through = 0x7f1000df;
    /**
     * paused (0x7f1000e0) and record_paused (0x7f100101) are separate constants far apart in the
     * table; each names its own resource, and one cannot stand in for the other.
     */
    public static final int paused = 0x7f1000e0;
    public static final int period_unit = 0x7f1000e1;
    public static final int period_units = 0x7f1000e2;
    public static final int picture = 0x7f1000e3;
    public static final int pl = 0x7f1000e4;
    public static final int power_low_pause = 0x7f1000e5;
    public static final int power_low_pause_desc = 0x7f1000e6;
    public static final int privacy_agreement_title = 0x7f1000e7;
    public static final int privacy_policy = 0x7f1000e8;
    public static final int proces_fail_retry = 0x7f1000e9;
    public static final int processing = 0x7f1000ea;
    public static final int professional_abandon_title = 0x7f1000eb;
    public static final int professional_description = 0x7f1000ec;
    /**
     * professional_function_0 to _4 take 0x7f1000ed to 0x7f1000f1, and _7 follows straight on at
     * 0x7f1000f2, because IDs count entries in name order and ignore digits in a name. Adding 7 to
     * _0 would give 0x7f1000f4, which is professional_function_internal_recording, so always use
     * the named field.
     */
    public static final int professional_function_0 = 0x7f1000ed;
    public static final int professional_function_1 = 0x7f1000ee;
    public static final int professional_function_2 = 0x7f1000ef;
    public static final int professional_function_3 = 0x7f1000f0;
    public static final int professional_function_4 = 0x7f1000f1;
    public static final int professional_function_7 = 0x7f1000f2;
    public static final int professional_function_hifi = 0x7f1000f3;
    public static final int professional_function_internal_recording = 0x7f1000f4;
    public static final int professional_function_introduction = 0x7f1000f5;
    public static final int professional_function_lock_audio = 0x7f1000f6;
    public static final int professional_title = 0x7f1000f7;
    public static final int project_id = 0x7f1000f8;
    /**
     * protection_key0 to protection_key2 are consecutive, 0x7f1000f9 to 0x7f1000fb, only because
     * no other name sorts between them.
     */
    public static final int protection_key0 = 0x7f1000f9;
    public static final int protection_key1 = 0x7f1000fa;
    public static final int protection_key2 = 0x7f1000fb;
    public static final int protection_wrong = 0x7f1000fc;
    public static final int pt = 0x7f1000fd;
    public static final int qq_group = 0x7f1000fe;
    public static final int rate_us = 0x7f1000ff;
    public static final int read_and_agree = 0x7f100100;
    public static final int record_paused = 0x7f100101;
    public static final int record_silence_tip = 0x7f100102;
    public static final int record_unable_power_low = 0x7f100103;
    public static final int recorder_complete_rename = 0x7f100104;
    public static final int recorder_mic_source = 0x7f100105;
    public static final int recorder_out_format = 0x7f100106;
    public static final int recorder_quality = 0x7f100107;
    public static final int recording_screen_msg = 0x7f100108;
    public static final int recording_screen_pop_cancel = 0x7f100109;
    public static final int recording_screen_pop_msg = 0x7f10010a;
    public static final int recording_screen_pop_start_now = 0x7f10010b;
    public static final int recording_screen_pop_title = 0x7f10010c;
    public static final int recording_screen_title = 0x7f10010d;
    public static final int rename_title = 0x7f10010e;
    public static final int renew_pro_msg = 0x7f10010f;
    public static final int retry_to_text = 0x7f100110;
    public static final int ro = 0x7f100111;
    public static final int ru = 0x7f100112;
    public static final int sampling_rate = 0x7f100113;
    public static final int save = 0x7f100114;
    public static final int save_path = 0x7f100115;
    public static final int save_success = 0x7f100116;
    public static final int screen_recorder = 0x7f100117;
    public static final int search = 0x7f100118;
    public static final int search_menu_title = 0x7f100119;
    public static final int second = 0x7f10011a;
    public static final int see_more = 0x7f10011b;
    public static final int select = 0x7f10011c;
    public static final int select_language_tip = 0x7f10011d;
    public static final int select_tag = 0x7f10011e;
    public static final int selected_time = 0x7f10011f;
    public static final int send = 0x7f100120;
    public static final int set_protection_key = 0x7f100121;
    public static final int set_successfully = 0x7f100122;
    public static final int set_volume = 0x7f100123;
    public static final int setting = 0x7f100124;
    public static final int settings_version = 0x7f100125;
    public static final int share = 0x7f100126;
    public static final int share_app = 0x7f100127;
    public static final int share_app_in_wall = 0x7f100128;
    public static final int share_app_out_wall = 0x7f100129;
    public static final int share_to = 0x7f10012a;
    public static final int shortcut_my_audio = 0x7f10012b;
    /**
     * shortcut_start_recorder and shortcut_stop_recorder are adjacent, 0x7f10012c and 0x7f10012d,
     * because 'a' in "start" sorts before 'o' in "stop".
     */
    public static final int shortcut_start_recorder = 0x7f10012c;
    public static final int shortcut_stop_recorder = 0x7f10012d;
    public static final int show_protection_key = 0x7f10012e;
    public static final int show_the_password = 0x7f10012f;
    public static final int skip_silence_off = 0x7f100130;
    public static final int skip_silence_on = 0x7f100131;
    public static final int sort = 0x7f100132;
    /**
     * The ten sound_change_ entries run 0x7f100133 to 0x7f10013c, in the ASCII order of their
     * suffixes, which are used here as they stand.
     */
    public static final int sound_change_damowang = 0x7f100133;
    public static final int sound_change_dashu = 0x7f100134;
    public static final int sound_change_egao = 0x7f100135;
    public static final int sound_change_gaoguai = 0x7f100136;
    public static final int sound_change_guaishow = 0x7f100137;
    public static final int sound_change_luoli = 0x7f100138;
    public static final int sound_change_normal = 0x7f100139;
    public static final int sound_change_shenjingbing = 0x7f10013a;
    public static final int sound_change_shenmi = 0x7f10013b;
    public static final int sound_change_waixingren = 0x7f10013c;
    /**
     * sound_female through sound_robot, 0x7f10013d to 0x7f100142, come after the sound_change_
     * group because 'c' sorts before 'f'.
     */
    public static final int sound_female = 0x7f10013d;
    public static final int sound_girl = 0x7f10013e;
    public static final int sound_male = 0x7f10013f;
    public static final int sound_minions = 0x7f100140;
    public static final int sound_old_man = 0x7f100141;
    public static final int sound_robot = 0x7f100142;
    public static final int sr_name = 0x7f100143;
    public static final int status_bar_notification_info_overflow = 0x7f100144;
    public static final int stereo = 0x7f100145;
    public static final int stop_recorder_desc = 0x7f100146;
    public static final int stt_package = 0x7f100147;
    public static final int stt_package_product = 0x7f100148;
    /**
     * stt_packet_description0 to 8 form a run of nine, 0x7f100149 to 0x7f100151; here description5
     * equals description0 plus 5 (0x7f10014e), but that holds only while no other name sorts into
     * the run.
     */
    public static final int stt_packet_description0 = 0x7f100149;
    public static final int stt_packet_description1 = 0x7f10014a;
    public static final int stt_packet_description2 = 0x7f10014b;
    public static final int stt_packet_description3 = 0x7f10014c;
    public static final int stt_packet_description4 = 0x7f10014d;
    public static final int stt_packet_description5 = 0x7f10014e;
    public static final int stt_packet_description6 = 0x7f10014f;
    public static final int stt_packet_description7 = 0x7f100150;
    public static final int stt_packet_description8 = 0x7f100151;
    /**
     * subs_free_trail and subs_free_trial_description are spelled as they stand and are separate
     * IDs, 0x7f100153 and 0x7f100154; a typo-like difference between field names still gives two
     * unrelated constants.
     */
    public static final int subs_discount_description = 0x7f100152;
    public static final int subs_free_trail = 0x7f100153;
    public static final int subs_free_trial_description = 0x7f100154;
    public static final int subs_resume = 0x7f100155;
    public static final int subs_resume_description = 0x7f100156;
    public static final int sv = 0x7f100157;
    public static final int th = 0x7f100158;
    public static final int thank_for_subscribe = 0x7f100159;
    public static final int theme = 0x7f10015a;
    public static final int tip_interrupt_battery_limit = 0x7f10015b;
    public static final int tip_interrupt_faq = 0x7f10015c;
    public static final int tip_interrupt_file = 0x7f10015d;
    public static final int tip_permission = 0x7f10015e;
    public static final int title = 0x7f10015f;
    public static final int tr = 0x7f100160;
    /**
     * transcribe_text_limit, _no_limit and _surplus sit at 0x7f100161 to 0x7f100163, with "limit"
     * before "no_limit" because 'l' sorts before 'n'.
     */
    public static final int transcribe_text_limit = 0x7f100161;
    public static final int transcribe_text_no_limit = 0x7f100162;
    public static final int transcribe_text_surplus = 0x7f100163;
    public static final int turn_off = 0x7f100164;
    public static final int turn_off_battery_limit = 0x7f100165;
    public static final int uk = 0x7f100166;
    public static final int undo = 0x7f100167;
    public static final int undo_text = 0x7f100168;
    /**
     * unlock_audio (0x7f100169) and lock_audio (0x7f100098) are far apart, since numbering follows
     * the spelling of the name and not the pairing of meanings.
     */
    public static final int unlock_audio = 0x7f100169;
    public static final int unlock_audio_success = 0x7f10016a;
    public static final int unzipping = 0x7f10016b;
    public static final int upgrade = 0x7f10016c;
    public static final int upgrade_pro = 0x7f10016d;
    public static final int upgrade_pro_sign_tip = 0x7f10016e;
    public static final int upgrade_title = 0x7f10016f;
    public static final int upload_log = 0x7f100170;
    public static final int use = 0x7f100171;
    public static final int user_abnormal = 0x7f100172;
    public static final int ve_name = 0x7f100173;
    public static final int vi = 0x7f100174;
    public static final int video_editor = 0x7f100175;
    public static final int voice_change = 0x7f100176;
    public static final int voice_change_param_rate = 0x7f100177;
    public static final int voice_change_param_tempo = 0x7f100178;
    public static final int voice_change_param_tone = 0x7f100179;
    public static final int voice_change_recommended = 0x7f10017a;
    public static final int voice_recognizer = 0x7f10017b;
    public static final int waiting = 0x7f10017c;
    /**
     * zh_cn, zh_hk and zh_tw close the table at 0x7f10017d to 0x7f10017f; 0x17f is 383, the index
     * of the last of 384 entries counted from _in at 0.
     */
    public static final int zh_cn = 0x7f10017d;
    public static final int zh_hk = 0x7f10017e;
    public static final int zh_tw = 0x7f10017f;
}

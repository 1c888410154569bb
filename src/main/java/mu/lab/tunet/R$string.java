/*
 * Gives each string resource name a fixed int id, which other code passes wherever an Android
 * string resource id is expected, for example to getString. Every field is a public static final
 * int set from a literal, so each is a compile-time constant: javac copies the number into any
 * class that reads it, and the field can serve as a switch case label or an annotation value.
 * Every value starts with 0x7f06 and differs only in the low 16 bits, which run from 0x0000 to
 * 0x016b. Fields are declared roughly in name order, but their numbers follow a different order,
 * so no id should be derived from another id or from a field's position. The class holds no state
 * and no methods, so reading a field is the only use.
 */
package mu.lab.tunet;

/** Flat lookup class for referencing any resource by an int id
  * which is guaranteed to be a constant expression.
  */
public final class R$string {

  /**
   * status_bar_notification_info_overflow is declared first, yet it holds 0x7f060011, which falls
   * between abc_toolbar_collapse_description (0x7f060010) and NATAuto (0x7f060012). A table built
   * from these ids must therefore be keyed on the value, not on source order. Because the number
   * is inlined into callers, a class compiled against an older value keeps that old number until
   * it is recompiled.
   */
  public static final int status_bar_notification_info_overflow = 0x7f060011;
  /**
   * The names that start with an uppercase letter, NATAuto through UMUpdateTitle, come before the
   * lowercase ones, as in ASCII ordering, where 'N' (0x4E) and 'U' (0x55) sort below 'a' (0x61).
   * Their ids rise by one per field from 0x7f060012 to 0x7f060036, with UMUpdateCheck the only
   * break in the run.
   */
  public static final int NATAuto = 0x7f060012;
  public static final int NATCancel = 0x7f060013;
  public static final int NATManually = 0x7f060014;
  public static final int NATOff = 0x7f060015;
  /**
   * NAT_auto_service_detail1 to detail3 differ only in the final digit and hold the consecutive
   * ids 0x7f060016, 0x7f060017 and 0x7f060018. Code that picks one of them should still name each
   * constant rather than add an index to the first, because nothing in this class ties the ids of
   * related names together, as UMUpdateCheck below shows.
   */
  public static final int NAT_auto_service_detail1 = 0x7f060016;
  public static final int NAT_auto_service_detail2 = 0x7f060017;
  public static final int NAT_auto_service_detail3 = 0x7f060018;
  public static final int NAT_auto_service_title = 0x7f060019;
  public static final int NAT_classify_only_toast = 0x7f06001a;
  public static final int NAT_dialog_content_action_classfy_only = 0x7f06001b;
  public static final int NAT_dialog_content_action_connect = 0x7f06001c;
  public static final int NAT_dialog_content_action_disconnect = 0x7f06001d;
  public static final int NAT_dialog_title = 0x7f06001e;
  public static final int NAT_on_campus_detail = 0x7f06001f;
  public static final int NAT_on_campus_title = 0x7f060020;
  public static final int NAT_settings = 0x7f060021;
  public static final int PaymentDevelopmentGroup = 0x7f060022;
  public static final int PaymentFreeGroup = 0x7f060023;
  public static final int PaymentGB1YuanGroup = 0x7f060024;
  public static final int PaymentGB2YuanGroup = 0x7f060025;
  public static final int PaymentGB3YuanGroup = 0x7f060026;
  public static final int PaymentGB5YuanGroup = 0x7f060027;
  public static final int PaymentRateGroup = 0x7f060028;
  public static final int TIME_FORMAT = 0x7f060029;
  public static final int UMAppUpdate = 0x7f06002a;
  public static final int UMBreak_Network = 0x7f06002b;
  public static final int UMDialog_InstallAPK = 0x7f06002c;
  public static final int UMGprsCondition = 0x7f06002d;
  public static final int UMIgnore = 0x7f06002e;
  public static final int UMNewVersion = 0x7f06002f;
  public static final int UMNotNow = 0x7f060030;
  public static final int UMTargetSize = 0x7f060031;
  public static final int UMToast_IsUpdating = 0x7f060032;
  /**
   * UMUpdateCheck breaks the sequence: its neighbours hold 0x7f060032 and 0x7f060033, but it holds
   * 0x7f06015f, one above week_curriculum (0x7f06015e), the last field declared. Twelve more
   * out-of-sequence ids, 0x7f060160 to 0x7f06016b, are spread through the list in the same way, so
   * the highest value is not at the end of the class.
   */
  public static final int UMUpdateCheck = 0x7f06015f;
  public static final int UMUpdateContent = 0x7f060033;
  public static final int UMUpdateNow = 0x7f060034;
  public static final int UMUpdateSize = 0x7f060035;
  public static final int UMUpdateTitle = 0x7f060036;
  /**
   * The abc_ fields hold the lowest ids, seventeen consecutive values from 0x7f060000 to
   * 0x7f060010, even though they are declared after the uppercase names. Together with
   * status_bar_notification_info_overflow at 0x7f060011, they fill the range below NATAuto's
   * 0x7f060012.
   */
  public static final int abc_action_bar_home_description = 0x7f060000;
  public static final int abc_action_bar_home_description_format = 0x7f060001;
  public static final int abc_action_bar_home_subtitle_description_format = 0x7f060002;
  public static final int abc_action_bar_up_description = 0x7f060003;
  public static final int abc_action_menu_overflow_description = 0x7f060004;
  public static final int abc_action_mode_done = 0x7f060005;
  public static final int abc_activity_chooser_view_see_all = 0x7f060006;
  public static final int abc_activitychooserview_choose_application = 0x7f060007;
  public static final int abc_search_hint = 0x7f060008;
  public static final int abc_searchview_description_clear = 0x7f060009;
  public static final int abc_searchview_description_query = 0x7f06000a;
  public static final int abc_searchview_description_search = 0x7f06000b;
  public static final int abc_searchview_description_submit = 0x7f06000c;
  public static final int abc_searchview_description_voice = 0x7f06000d;
  public static final int abc_shareactionprovider_share_with = 0x7f06000e;
  public static final int abc_shareactionprovider_share_with_application = 0x7f06000f;
  public static final int abc_toolbar_collapse_description = 0x7f060010;
  /**
   * about_team picks up at 0x7f060037, one above UMUpdateTitle (0x7f060036). From here the
   * lowercase names mostly count up by one in declaration order until week_curriculum at
   * 0x7f06015e; the exceptions are the out-of-sequence ids noted further down.
   */
  public static final int about_team = 0x7f060037;
  public static final int account_info_RMB = 0x7f060038;
  public static final int account_info_tab_realtime_data_usage_label = 0x7f060039;
  public static final int accurate_traffic = 0x7f06003a;
  public static final int action_change_AP = 0x7f06003b;
  public static final int action_change_to_my_account = 0x7f06003c;
  public static final int action_check_update = 0x7f06003d;
  public static final int action_exit_tunet = 0x7f06003e;
  public static final int action_exit_tunet_warning = 0x7f06003f;
  public static final int action_feedback = 0x7f060040;
  public static final int action_login = 0x7f060041;
  public static final int action_logout = 0x7f060042;
  public static final int action_menu = 0x7f060043;
  public static final int action_refresh = 0x7f060044;
  public static final int action_refresh_curriculum = 0x7f060045;
  public static final int action_set_router_type = 0x7f060046;
  public static final int action_status_details = 0x7f060047;
  public static final int action_wifi_settings = 0x7f060048;
  public static final int actionbar_learn_helper = 0x7f060049;
  public static final int actionbar_menu_about = 0x7f06004a;
  public static final int actionbar_menu_curriculum = 0x7f06004b;
  public static final int actionbar_menu_debug = 0x7f06004c;
  public static final int actionbar_menu_feedback = 0x7f06004d;
  public static final int actionbar_menu_gpacal = 0x7f06004e;
  public static final int actionbar_menu_help = 0x7f06004f;
  public static final int actionbar_menu_settings = 0x7f060050;
  public static final int actionbar_menu_update = 0x7f060051;
  public static final int activity_session_info_alert = 0x7f060052;
  public static final int activity_session_info_device_name_removed = 0x7f060053;
  public static final int activity_session_info_device_name_saved = 0x7f060054;
  public static final int activity_session_info_disconnect_failed = 0x7f060055;
  public static final int activity_session_info_progress_dialog_disconnecting = 0x7f060056;
  public static final int activity_session_info_progress_dialog_please_wait = 0x7f060057;
  public static final int already_up_to_date = 0x7f060058;
  public static final int android_team = 0x7f060059;
  /**
   * android_team_members holds 0x7f060160, while its neighbours android_team and app_name hold
   * 0x7f060059 and 0x7f06005a. The members id is therefore not the team id plus one, and in a list
   * sorted by value this field would sit near the very end.
   */
  public static final int android_team_members = 0x7f060160;
  public static final int app_name = 0x7f06005a;
  public static final int balance = 0x7f06005b;
  public static final int cancel = 0x7f06005c;
  public static final int change_credential = 0x7f06005d;
  public static final int class_order = 0x7f06005e;
  public static final int clear_logs = 0x7f06005f;
  public static final int close_drawer = 0x7f060060;
  public static final int connect_type = 0x7f060061;
  public static final int connect_type_local_device_current = 0x7f060062;
  public static final int connect_type_local_device_other = 0x7f060063;
  public static final int connect_type_local_device_stale = 0x7f060064;
  public static final int connect_type_remote_device_other = 0x7f060065;
  public static final int connect_type_remote_device_stale = 0x7f060066;
  public static final int connect_type_router_current = 0x7f060067;
  public static final int connect_type_unspecified_device = 0x7f060068;
  public static final int connection_disconnect_failed = 0x7f060069;
  public static final int course_detail_homework = 0x7f06006a;
  public static final int course_detail_notice = 0x7f06006b;
  public static final int course_detail_show_finished = 0x7f06006c;
  public static final int course_detail_show_unfinished = 0x7f06006d;
  public static final int course_detail_title = 0x7f06006e;
  public static final int course_duration = 0x7f06006f;
  public static final int course_teacher = 0x7f060070;
  public static final int course_type = 0x7f060071;
  public static final int course_venue = 0x7f060072;
  public static final int credential_change_invalid_password = 0x7f060073;
  public static final int credential_change_invalid_username = 0x7f060074;
  public static final int credential_change_not_invited = 0x7f060075;
  public static final int curriculum_title = 0x7f060076;
  public static final int detail = 0x7f060077;
  public static final int devicename = 0x7f060078;
  public static final int devicetype = 0x7f060079;
  public static final int drawer_click_to_edit = 0x7f06007a;
  public static final int drawer_missing_account_please_edit = 0x7f06007b;
  /**
   * Most error_msg_ entries pair a title with a _detail id one higher; for example
   * error_msg_NETWORK_ERROR is 0x7f060095 and its detail is 0x7f060096. That rule fails for
   * LOGIN_FAILED (0x7f06007e), which is followed by twenty detail_* ids from 0x7f06007f to
   * 0x7f060092. Code that maps an error kind to its two strings must therefore name both constants
   * and never compute the detail id as title plus one.
   */
  public static final int error_msg_INFORMATION_NOT_AVAILABLE = 0x7f06007c;
  public static final int error_msg_INFORMATION_NOT_AVAILABLE_detail = 0x7f06007d;
  public static final int error_msg_LOGIN_FAILED = 0x7f06007e;
  public static final int error_msg_LOGIN_FAILED_detail_account_blocked_error = 0x7f06007f;
  public static final int error_msg_LOGIN_FAILED_detail_auth_frequently_error = 0x7f060080;
  public static final int error_msg_LOGIN_FAILED_detail_balance_shortage_error = 0x7f060081;
  public static final int error_msg_LOGIN_FAILED_detail_control_not_match_error = 0x7f060082;
  public static final int error_msg_LOGIN_FAILED_detail_ip_abnormal_error = 0x7f060083;
  public static final int error_msg_LOGIN_FAILED_detail_ip_already_online_error = 0x7f060084;
  public static final int error_msg_LOGIN_FAILED_detail_ip_binding_error = 0x7f060085;
  public static final int error_msg_LOGIN_FAILED_detail_ip_in_block_list_error = 0x7f060086;
  public static final int error_msg_LOGIN_FAILED_detail_ip_limited_error = 0x7f060087;
  public static final int error_msg_LOGIN_FAILED_detail_ip_not_in_table_error = 0x7f060088;
  public static final int error_msg_LOGIN_FAILED_detail_mac_binding_error = 0x7f060089;
  public static final int error_msg_LOGIN_FAILED_detail_nas_port_error = 0x7f06008a;
  public static final int error_msg_LOGIN_FAILED_detail_no_auth_need_error = 0x7f06008b;
  public static final int error_msg_LOGIN_FAILED_detail_no_fitting_control_error = 0x7f06008c;
  public static final int error_msg_LOGIN_FAILED_detail_no_fitting_payment_error = 0x7f06008d;
  public static final int error_msg_LOGIN_FAILED_detail_no_fitting_product_error = 0x7f06008e;
  public static final int error_msg_LOGIN_FAILED_detail_not_dedicated_client_error = 0x7f06008f;
  public static final int error_msg_LOGIN_FAILED_detail_payment_not_match_error = 0x7f060090;
  public static final int error_msg_LOGIN_FAILED_detail_session_exceed_error = 0x7f060091;
  public static final int error_msg_LOGIN_FAILED_detail_third_party_auth_failed_error = 0x7f060092;
  public static final int error_msg_MISSING_FEATURE = 0x7f060093;
  public static final int error_msg_MISSING_FEATURE_detail = 0x7f060094;
  public static final int error_msg_NETWORK_ERROR = 0x7f060095;
  public static final int error_msg_NETWORK_ERROR_detail = 0x7f060096;
  public static final int error_msg_PASSWORD_ERROR = 0x7f060097;
  public static final int error_msg_PASSWORD_ERROR_detail = 0x7f060098;
  public static final int error_msg_UNEXPECTED_RESPONSE = 0x7f060099;
  public static final int error_msg_UNEXPECTED_RESPONSE_detail = 0x7f06009a;
  public static final int error_msg_UNKNOWN = 0x7f06009b;
  public static final int error_msg_UNKNOWN_detail = 0x7f06009c;
  public static final int error_msg_USERNAME_ERROR = 0x7f06009d;
  public static final int error_msg_USERNAME_ERROR_detail = 0x7f06009e;
  public static final int error_msg_USER_CREDENTIAL_NOT_FOUND = 0x7f06009f;
  public static final int error_msg_USER_CREDENTIAL_NOT_FOUND_detail = 0x7f0600a0;
  public static final int fetch_failed = 0x7f0600a1;
  public static final int fetch_failed_wrong_username_or_password = 0x7f0600a2;
  public static final int fetch_success = 0x7f0600a3;
  public static final int fragment_connections_info_name_local_device = 0x7f0600a4;
  public static final int fragment_connections_info_name_the_device = 0x7f0600a5;
  public static final int fragment_connections_info_name_the_router = 0x7f0600a6;
  public static final int fragment_connections_info_unknown_device = 0x7f0600a7;
  public static final int fragment_guide_item = 0x7f0600a8;
  public static final int get_start = 0x7f0600a9;
  public static final int gpa_error_hint_common_text = 0x7f0600aa;
  public static final int gpa_error_hint_info_title = 0x7f0600ab;
  public static final int gpa_error_hint_retry = 0x7f0600ac;
  public static final int gpa_get_account_info_error = 0x7f0600ad;
  public static final int gpa_get_score_failed = 0x7f0600ae;
  public static final int gpa_get_ticket_failed = 0x7f0600af;
  public static final int gpa_get_ticket_finished = 0x7f0600b0;
  public static final int gpa_isdegreecourse_negative = 0x7f0600b1;
  public static final int gpa_isdegreecourse_positive = 0x7f0600b2;
  public static final int gpa_login_academic_failed = 0x7f0600b3;
  public static final int gpa_login_academic_finished = 0x7f0600b4;
  public static final int gpa_login_portal_failed = 0x7f0600b5;
  public static final int gpa_login_portal_finished = 0x7f0600b6;
  public static final int gpa_progress_dialog_content = 0x7f0600b7;
  public static final int gpa_progress_dialog_title = 0x7f0600b8;
  public static final int iiis = 0x7f0600b9;
  public static final int include_online_devices_traffic = 0x7f0600ba;
  /**
   * information_not_available is another out-of-sequence id, 0x7f060161. It sits between
   * include_online_devices_traffic (0x7f0600ba) and ipaddress (0x7f0600bb), which stay consecutive
   * with each other.
   */
  public static final int information_not_available = 0x7f060161;
  public static final int ipaddress = 0x7f0600bb;
  public static final int learn_helper_title = 0x7f0600bc;
  public static final int learn_helper_unfinished = 0x7f0600bd;
  public static final int learn_helper_unread = 0x7f0600be;
  public static final int load_week = 0x7f0600bf;
  public static final int local_device_current_wifi_name = 0x7f0600c0;
  public static final int local_device_login_failed = 0x7f0600c1;
  public static final int local_device_logout_failed = 0x7f0600c2;
  /**
   * The local_device_status_ entries are six title and _detail pairs running from 0x7f0600c3 to
   * 0x7f0600ce. R$menu has a local_device_*_actions id for each of these six states, plus
   * local_device_error_actions, but those ids begin 0x7f0e. A menu id cannot be reached from a
   * string id by arithmetic, and since both are plain int, passing one where the other is expected
   * still compiles.
   */
  public static final int local_device_status_Connected_To_Off_Campus_Network = 0x7f0600c3;
  public static final int local_device_status_Connected_To_Off_Campus_Network_detail = 0x7f0600c4;
  public static final int local_device_status_Connected_Unknown_NAT_Network = 0x7f0600c5;
  public static final int local_device_status_Connected_Unknown_NAT_Network_detail = 0x7f0600c6;
  public static final int local_device_status_Hitchhiking = 0x7f0600c7;
  public static final int local_device_status_Hitchhiking_detail = 0x7f0600c8;
  public static final int local_device_status_Not_Using_Wifi = 0x7f0600c9;
  public static final int local_device_status_Not_Using_Wifi_detail = 0x7f0600ca;
  public static final int local_device_status_Offline = 0x7f0600cb;
  public static final int local_device_status_Offline_detail = 0x7f0600cc;
  public static final int local_device_status_Online = 0x7f0600cd;
  public static final int local_device_status_Online_detail = 0x7f0600ce;
  public static final int login_success = 0x7f0600cf;
  public static final int logintime = 0x7f0600d0;
  public static final int macaddress = 0x7f0600d1;
  public static final int macaddress_unavailable = 0x7f0600d2;
  /**
   * md_back_label, md_cancel_label and md_done_label hold the out-of-sequence ids 0x7f060162 to
   * 0x7f060164. The field right after them, method, returns to the main run at 0x7f0600d3, one
   * above macaddress_unavailable (0x7f0600d2).
   */
  public static final int md_back_label = 0x7f060162;
  public static final int md_cancel_label = 0x7f060163;
  public static final int md_done_label = 0x7f060164;
  public static final int method = 0x7f0600d3;
  public static final int method_switch_to = 0x7f0600d4;
  public static final int missing_platform_feature_md5 = 0x7f0600d5;
  public static final int mode = 0x7f0600d6;
  public static final int mulab = 0x7f0600d7;
  public static final int not_using_wifi_login_not_allowed = 0x7f0600d8;
  public static final int not_using_wifi_logout_not_allowed = 0x7f0600d9;
  public static final int notification_devices_online = 0x7f0600da;
  public static final int notification_img_content = 0x7f0600db;
  public static final int notification_mode_auto_connect = 0x7f0600dc;
  public static final int notification_mode_auto_disconnect = 0x7f0600dd;
  public static final int off_campus_login_not_allowed = 0x7f0600de;
  public static final int off_campus_logout_not_allowed = 0x7f0600df;
  public static final int online_session_type_image = 0x7f0600e0;
  public static final int open_drawer = 0x7f0600e1;
  public static final int password = 0x7f0600e2;
  public static final int please_connect_wifi = 0x7f0600e3;
  public static final int please_input_credential_info = 0x7f0600e4;
  public static final int receivebyte = 0x7f0600e5;
  public static final int reconnect_in_background_notification = 0x7f0600e6;
  public static final int review_guide_pages = 0x7f0600e7;
  public static final int save = 0x7f0600e8;
  public static final int send_logs = 0x7f0600e9;
  public static final int session_name_device = 0x7f0600ea;
  public static final int session_name_local_device = 0x7f0600eb;
  public static final int session_name_router = 0x7f0600ec;
  public static final int session_unknown_device = 0x7f0600ed;
  public static final int sessions_card_NA = 0x7f0600ee;
  public static final int sessions_card_no_online_device = 0x7f0600ef;
  public static final int sessions_card_title_please_refresh = 0x7f0600f0;
  public static final int sessions_card_title_time_description = 0x7f0600f1;
  public static final int setting_login_method_icon = 0x7f0600f2;
  public static final int setting_switch_icon = 0x7f0600f3;
  public static final int setting_switch_to = 0x7f0600f4;
  public static final int settings_app_autostart = 0x7f0600f5;
  public static final int settings_auto_ap_selection = 0x7f0600f6;
  public static final int settings_auto_ap_selection_explain = 0x7f0600f7;
  public static final int settings_autostart_close_toast = 0x7f0600f8;
  public static final int settings_autostart_start_toast = 0x7f0600f9;
  public static final int settings_service_autostart = 0x7f0600fa;
  public static final int settings_service_not_connect_error = 0x7f0600fb;
  public static final int settings_startservice_completed_dialog_content = 0x7f0600fc;
  public static final int settings_startservice_dialog_content = 0x7f0600fd;
  public static final int settings_startservice_dialog_title = 0x7f0600fe;
  public static final int settings_stopservice_completed_dialog_content = 0x7f0600ff;
  public static final int settings_stopservice_dialog_content = 0x7f060100;
  public static final int settings_stopservice_dialog_title = 0x7f060101;
  public static final int stale_dropped_retrying_login = 0x7f060102;
  public static final int status_image = 0x7f060103;
  public static final int task_detail_course = 0x7f060104;
  public static final int task_detail_course_name = 0x7f060105;
  public static final int task_detail_date = 0x7f060106;
  public static final int task_detail_deadline = 0x7f060107;
  public static final int task_detail_detail = 0x7f060108;
  public static final int task_detail_detail_content = 0x7f060109;
  public static final int task_detail_publish_date = 0x7f06010a;
  public static final int task_detail_publisher = 0x7f06010b;
  public static final int task_detail_publisher_name = 0x7f06010c;
  public static final int task_detail_reply_detail = 0x7f06010d;
  public static final int task_detail_reply_mark = 0x7f06010e;
  public static final int task_detail_reply_mark_content = 0x7f06010f;
  public static final int task_detail_title = 0x7f060110;
  public static final int task_list_deadline = 0x7f060111;
  public static final int task_list_done = 0x7f060112;
  public static final int task_list_publish_time = 0x7f060113;
  public static final int task_list_read = 0x7f060114;
  public static final int task_list_undone = 0x7f060115;
  public static final int task_list_unread = 0x7f060116;
  public static final int task_title = 0x7f060117;
  /**
   * tb_munion_tip_download_prefix holds 0x7f060165, while task_title just before it holds
   * 0x7f060117 and test_team just after it holds 0x7f060118.
   */
  public static final int tb_munion_tip_download_prefix = 0x7f060165;
  public static final int test_team = 0x7f060118;
  /**
   * test_team_members (0x7f060166) is out of sequence, like android_team_members and
   * ui_team_members (0x7f060168). Their partners test_team (0x7f060118) and ui_team (0x7f060126)
   * stay in the main run, so each team and its members string must be looked up by its own name.
   */
  public static final int test_team_members = 0x7f060166;
  /**
   * The four time_ strings are numbered by name, not by elapsed time. time_just_now is 0x7f060119,
   * time_long_ago 0x7f06011a, time_minutes_ago 0x7f06011b and time_seconds_ago 0x7f06011c, so the
   * seconds string has a higher id than the minutes string. Code that chooses a phrase from an
   * elapsed duration must pick the constant explicitly and not index from time_just_now.
   */
  public static final int time_just_now = 0x7f060119;
  public static final int time_long_ago = 0x7f06011a;
  public static final int time_minutes_ago = 0x7f06011b;
  public static final int time_seconds_ago = 0x7f06011c;
  public static final int title_activity_session_info = 0x7f06011d;
  public static final int today_curriculum = 0x7f06011e;
  public static final int tomorrow_curriculum = 0x7f06011f;
  public static final int traffic = 0x7f060120;
  public static final int traffic_not_available = 0x7f060121;
  public static final int transbyte = 0x7f060122;
  public static final int trying_to_disconnect_stale_session = 0x7f060123;
  public static final int tsinghua = 0x7f060124;
  public static final int tunet_agreement = 0x7f060125;
  /**
   * tunet_url holds 0x7f060167, out of sequence with tsinghua (0x7f060124) before it and
   * tunet_agreement, also 0x7f060125, is its in-sequence neighbour; ui_team after it resumes at
   * 0x7f060126.
   */
  public static final int tunet_url = 0x7f060167;
  public static final int ui_team = 0x7f060126;
  public static final int ui_team_members = 0x7f060168;
  public static final int uid = 0x7f060127;
  public static final int umeng_common_action_cancel = 0x7f060128;
  public static final int umeng_common_action_continue = 0x7f060129;
  public static final int umeng_common_action_info_exist = 0x7f06012a;
  public static final int umeng_common_action_pause = 0x7f06012b;
  public static final int umeng_common_download_failed = 0x7f06012c;
  public static final int umeng_common_download_finish = 0x7f06012d;
  public static final int umeng_common_download_notification_prefix = 0x7f06012e;
  /**
   * Within the umeng_common_ group, ids run from 0x7f060128 to 0x7f060135 in declaration order,
   * except umeng_common_icon, which holds 0x7f060169. Iterating over the group by id range would
   * therefore miss this field.
   */
  public static final int umeng_common_icon = 0x7f060169;
  public static final int umeng_common_info_interrupt = 0x7f06012f;
  public static final int umeng_common_network_break_alert = 0x7f060130;
  public static final int umeng_common_patch_finish = 0x7f060131;
  public static final int umeng_common_pause_notification_prefix = 0x7f060132;
  public static final int umeng_common_silent_download_finish = 0x7f060133;
  public static final int umeng_common_start_download_notification = 0x7f060134;
  public static final int umeng_common_start_patch_notification = 0x7f060135;
  public static final int umeng_fb_back = 0x7f060136;
  public static final int umeng_fb_change_contact_title = 0x7f060137;
  public static final int umeng_fb_contact_email = 0x7f060138;
  public static final int umeng_fb_contact_info = 0x7f060139;
  public static final int umeng_fb_contact_info_hint = 0x7f06013a;
  public static final int umeng_fb_contact_key_email = 0x7f06013b;
  public static final int umeng_fb_contact_key_other = 0x7f06013c;
  public static final int umeng_fb_contact_key_phone = 0x7f06013d;
  public static final int umeng_fb_contact_key_qq = 0x7f06013e;
  public static final int umeng_fb_contact_other = 0x7f06013f;
  public static final int umeng_fb_contact_phone = 0x7f060140;
  public static final int umeng_fb_contact_qq = 0x7f060141;
  public static final int umeng_fb_contact_save = 0x7f060142;
  public static final int umeng_fb_count_down = 0x7f060143;
  public static final int umeng_fb_feedback = 0x7f060144;
  public static final int umeng_fb_no_record_permission = 0x7f060145;
  public static final int umeng_fb_notification_content_formatter_multiple_msg = 0x7f060146;
  public static final int umeng_fb_notification_content_formatter_single_msg = 0x7f060147;
  public static final int umeng_fb_notification_ticker_text = 0x7f060148;
  public static final int umeng_fb_please_select_picture = 0x7f060149;
  public static final int umeng_fb_press_speech = 0x7f06014a;
  /**
   * umeng_fb_questions_anwser (0x7f06016a) and umeng_fb_questions_question (0x7f06016b) hold the
   * two highest ids in the class. The rest of the umeng_fb_ group runs from 0x7f060136 to
   * 0x7f060159, so a range check over that group would not include these two.
   */
  public static final int umeng_fb_questions_anwser = 0x7f06016a;
  public static final int umeng_fb_questions_question = 0x7f06016b;
  public static final int umeng_fb_record_fail = 0x7f06014b;
  public static final int umeng_fb_record_time_short = 0x7f06014c;
  public static final int umeng_fb_release_cancel = 0x7f06014d;
  public static final int umeng_fb_release_send = 0x7f06014e;
  public static final int umeng_fb_reply_content_default = 0x7f06014f;
  public static final int umeng_fb_send = 0x7f060150;
  public static final int umeng_fb_send_fail = 0x7f060151;
  public static final int umeng_fb_sending = 0x7f060152;
  public static final int umeng_fb_slide_up_cancel = 0x7f060153;
  public static final int umeng_fb_time_minutes_ago = 0x7f060154;
  public static final int umeng_fb_time_pre_year_format = 0x7f060155;
  public static final int umeng_fb_time_right_now = 0x7f060156;
  public static final int umeng_fb_time_this_year_format = 0x7f060157;
  public static final int umeng_fb_title = 0x7f060158;
  public static final int umeng_fb_write_contact_title = 0x7f060159;
  public static final int unconnectbtn = 0x7f06015a;
  public static final int undo = 0x7f06015b;
  public static final int update_timeout = 0x7f06015c;
  public static final int visit_website = 0x7f06015d;
  /**
   * week_curriculum comes last in declaration order and holds 0x7f06015e, which ends the main run.
   * The ids above it, 0x7f06015f to 0x7f06016b, belong to fields declared earlier.
   * today_curriculum and tomorrow_curriculum, at 0x7f06011e and 0x7f06011f, are not adjacent to
   * it.
   */
  public static final int week_curriculum = 0x7f06015e;
}

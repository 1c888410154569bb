/*
 * Holds int compile-time constants, grouped by blank lines, and code that reads them copies the
 * values in when compiled, so a changed value reaches callers only after they are recompiled. No
 * two constants here share a value, and none matches a value in GpaResourceIds, so all of them can
 * serve as distinct case labels in one switch. Declaration order does not follow numeric order.
 */
package mu.lab.thulib;

public final class StringResourceIds {
    /**
     * Values are not ascending: app_name 2131099738 comes before curriculum_title 2131099766,
     * which comes before class_order 2131099742, so code must not rely on field order matching
     * value order.
     */
    public static final int app_name = 2131099738;
    public static final int curriculum_title = 2131099766;
    public static final int class_order = 2131099742;
    public static final int load_week = 2131099839;
    public static final int today_curriculum = 2131099934;
    public static final int tomorrow_curriculum = 2131099935;
    public static final int week_curriculum = 2131099998;
    /**
     * task_title and the task_list and task_detail constants use each value from 2131099908
     * through 2131099927 exactly once.
     */
    public static final int task_title = 2131099927;
    public static final int task_list_unread = 2131099926;
    public static final int task_list_read = 2131099924;
    public static final int task_list_done = 2131099922;
    public static final int task_list_undone = 2131099925;
    public static final int task_list_deadline = 2131099921;
    public static final int task_list_publish_time = 2131099923;
    public static final int task_detail_title = 2131099920;
    public static final int task_detail_course = 2131099908;
    public static final int task_detail_course_name = 2131099909;
    public static final int task_detail_date = 2131099910;
    public static final int task_detail_deadline = 2131099911;
    public static final int task_detail_reply_mark = 2131099918;
    public static final int task_detail_publisher = 2131099915;
    public static final int task_detail_publish_date = 2131099914;
    public static final int task_detail_detail = 2131099912;
    public static final int task_detail_reply_detail = 2131099917;
    public static final int task_detail_reply_mark_content =
            2131099919;
    public static final int task_detail_publisher_name = 2131099916;
    public static final int task_detail_detail_content = 2131099913;
    public static final int action_refresh_curriculum = 2131099717;
    /**
     * Together with the abc_ constants below, this value completes the run 2131099648 through
     * 2131099665, one value each.
     */
    public static final int status_bar_notification_info_overflow =
            2131099665;
    /**
     * The course_ constants fill 2131099754 through 2131099762 with no gaps.
     */
    public static final int course_detail_title = 2131099758;
    public static final int course_type = 2131099761;
    public static final int course_teacher = 2131099760;
    public static final int course_duration = 2131099759;
    public static final int course_venue = 2131099762;
    public static final int course_detail_homework = 2131099754;
    public static final int course_detail_show_finished = 2131099756;
    public static final int course_detail_show_unfinished = 2131099757;
    public static final int course_detail_notice = 2131099755;
    /**
     * The learn_helper_ values 2131099836 to 2131099838 sit just below load_week's 2131099839.
     */
    public static final int learn_helper_title = 2131099836;
    public static final int learn_helper_unfinished = 2131099837;
    public static final int learn_helper_unread = 2131099838;

    /**
     * fetch_failed, its wrong-username-or-password variant and fetch_success take three
     * consecutive values, 2131099809 to 2131099811.
     */
    public static final int fetch_failed = 2131099809;
    public static final int fetch_failed_wrong_username_or_password =
            2131099810;
    public static final int fetch_success = 2131099811;
    public static final int login_success = 2131099855;

    /**
     * Every gpa_ constant in this file lies in 2131099818 through 2131099832, with each value used
     * once, spread over this group and the two groups that follow.
     */
    public static final int gpa_login_portal_finished = 2131099830;
    public static final int gpa_login_portal_failed = 2131099829;
    public static final int gpa_login_academic_finished = 2131099828;
    public static final int gpa_login_academic_failed = 2131099827;
    public static final int gpa_get_account_info_error = 2131099821;
    public static final int gpa_get_ticket_finished = 2131099824;
    public static final int gpa_get_ticket_failed = 2131099823;
    public static final int gpa_get_score_failed = 2131099822;
    public static final int gpa_progress_dialog_title = 2131099832;
    public static final int gpa_progress_dialog_content = 2131099831;

    public static final int gpa_error_hint_info_title = 2131099819;
    public static final int gpa_error_hint_common_text = 2131099818;
    public static final int gpa_error_hint_retry = 2131099820;

    /**
     * The two degree-course constants differ by one, with the negative one lower.
     */
    public static final int gpa_isdegreecourse_positive = 2131099826;
    public static final int gpa_isdegreecourse_negative = 2131099825;

    /**
     * The abc_ constants are out of numeric order, for example home_description 2131099648 and
     * then up_description 2131099651, so look values up by name rather than by position.
     */
    public static final int abc_action_bar_home_description = 2131099648;
    public static final int abc_action_bar_up_description = 2131099651;
    public static final int abc_action_menu_overflow_description = 2131099652;
    public static final int abc_toolbar_collapse_description = 2131099664;
    public static final int abc_action_bar_home_description_format =
            2131099649;
    public static final int abc_action_bar_home_subtitle_description_format =
            2131099650;
    public static final int abc_searchview_description_search = 2131099659;
    public static final int abc_searchview_description_query = 2131099658;
    public static final int abc_searchview_description_clear = 2131099657;
    public static final int abc_searchview_description_submit = 2131099660;
    public static final int abc_searchview_description_voice = 2131099661;
    public static final int abc_shareactionprovider_share_with_application =
            2131099663;
    public static final int abc_shareactionprovider_share_with = 2131099662;
    public static final int abc_activitychooserview_choose_application =
            2131099655;
    public static final int abc_activity_chooser_view_see_all = 2131099654;
    public static final int abc_action_mode_done = 2131099653;
    public static final int abc_search_hint = 2131099656;
}

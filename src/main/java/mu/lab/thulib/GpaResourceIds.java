/*
 * Holds int compile-time constants, and callers copy these values in when compiled, so a changed
 * value reaches them only after recompiling. Values span 2131427329 to 2131427341, above every
 * StringResourceIds value.
 */
package mu.lab.thulib;

public final class GpaResourceIds {
    public static final int course_time_details = 2131427329;
    public static final int weekday_list = 2131427341;
    public static final int gpa_calculator_tab_title = 2131427330;

    public static final int gpa_database_courseproperty_description =
            2131427331;
    public static final int gpa_database_description_name =
            2131427332;
    public static final int gpa_database_passgrade_description =
            2131427333;
    public static final int gpa_database_term_description =
            2131427334;
}

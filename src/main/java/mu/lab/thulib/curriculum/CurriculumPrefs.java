package mu.lab.thulib.curriculum;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple fetch wrapper for {@link SharedPreferences}.
 */
public final class CurriculumPrefs {

    /**
     * Null until init or setPreferences runs, and every accessor throws NullPointerException
     * before then.
     */
    private static SharedPreferences prefs;

    /**
     * Initialize with the curriculum preferences of the given context.
     *
     * @param context to open a SharedPreferences
     */
    public static void init(Context context) {
        setPreferences(context.getSharedPreferences("TUNetCurriculumName", Context.MODE_PRIVATE));
    }

    /**
     * Replaces whatever init stored, so any SharedPreferences can be supplied instead.
     */
    public static void setPreferences(SharedPreferences prefs) {
        CurriculumPrefs.prefs = prefs;
    }

    /**
     * @return the current week, 0 if not set
     */
    public synchronized static int getCurrentWeek() {
        // 0 means unset, which Course.isActiveInWeek treats as showing every course.
        return prefs.getInt("current_week", 0);
    }

    /**
     * Get the datetime of the last curriculum synchronization.
     *
     * @return the datetime of last user-synchronization
     */
    public synchronized static long getSyncDate() {
        // Returns 0 when no sync was ever recorded or after clearSyncDate.
        return prefs.getLong("curriculum_synchronization_date", 0L);
    }

    /**
     * Store the datetime of the last curriculum synchronization.
     *
     * @param curriculumSyncDate the super synchronization date
     */
    public synchronized static void setSyncDate(long curriculumSyncDate) {
        // apply() updates memory at once and writes to disk in the background, so an immediate get
        // already sees the new value.
        prefs.edit().putLong("curriculum_synchronization_date", curriculumSyncDate).apply();
    }

    /**
     * Clear the {@code syncDate}.
     */
    public synchronized static void clearSyncDate() {
        prefs.edit().remove("curriculum_synchronization_date").apply();
    }

    /**
     * Set the current week value.
     *
     * @param currentWeek the input week number to set
     */
    public synchronized static void setCurrentWeek(int currentWeek) {
        prefs.edit().putInt("current_week", currentWeek).apply();
    }

    public synchronized static long getWeekSyncTime() {
        // Returns 0 when no value has been stored yet.
        return prefs.getLong("week_synchronization_time", 0L);
    }

    public synchronized static void setWeekSyncTime(long weekSyncTime) {
        prefs.edit().putLong("week_synchronization_time", weekSyncTime).apply();
    }
}

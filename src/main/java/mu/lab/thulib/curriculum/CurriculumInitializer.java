/*
 * Readies the course store and preferences, then clears timetable cookies; call it before any
 * other curriculum use.
 */
package mu.lab.thulib.curriculum;

import android.content.Context;

public final class CurriculumInitializer {
    public static void init(Context context) {
        CourseDao.init(context);
        CurriculumPrefs.init(context);
        TimetableSync.clearCookies(context);
    }
}

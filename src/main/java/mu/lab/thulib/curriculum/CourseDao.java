/*
 * Stores Course rows in one SQLite table through static methods that share a single lazily opened
 * database. init must run with a Context before any insert, deleteAll, loadAll or clearAll,
 * because each of them first calls ensureOpen, which builds the helper from that context and
 * otherwise throws NullPointerException. insert writes one row per Course, loadAll reads every row
 * back into a grid the caller builds, and deleteAll and clearAll empty the table.
 */
package mu.lab.thulib.curriculum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CourseDao {
    private static volatile SQLiteDatabase database = null;
    private static volatile CurriculumDbHelper dbHelper = null;

    private static Context appContext = null;
    
    /**
     * Lazily opens the writable database on first use.
     */
    static synchronized void ensureOpen() {
        // Synchronized, with volatile fields, so that concurrent first calls create only one
        // helper and one database.
        if (null == database) {
            dbHelper = new CurriculumDbHelper(requireContext());
            database = dbHelper.getWritableDatabase();
        }
    }
    public static void init(Context context) {
        appContext = context;
    }
    private static Context requireContext() {
        if (appContext == null)
            throw new NullPointerException("CurriculumContext has not " +
                    "been initialized, call CurriculumDatabase.init(this) " +
                    "in your Application's onCreate");
        return appContext;
    }


    public static long insert(Course course) {
        ensureOpen();
        ContentValues values = new ContentValues();
        // Stored as 1 or 0, and loadAll maps it back with == 1.
        values.put("courseFlag", course.isFlagged() ? 1 : 0);
        values.put("captionName", course.getCaption());
        values.put("teacherName", course.getTeacher());
        values.put("courseType", course.getCourseType());
        values.put("courseDuration", course.getDuration());
        values.put("courseVenue", course.getVenue());
        values.put("courseDay", course.getDay());
        values.put("courseTime", course.getTime());
        values.put("courseWeek", course.getWeekBits());
        return database.insert("courseDataTable", null, values);
    }

    public static boolean deleteAll() {
        ensureOpen();
        int count = database.delete("courseDataTable", null, null);
        // Returns false when no rows existed.
        return count > 0;
    }

    /**
     * Load all the course data into the 2D vector.
     * NOTE: Please pay attention to the positions of the columns!
     *
     * @param vector a 2-vector list of Course objects, indexed as
     *               vector.get(day - 1).get(time - 1)
     */
    public static void loadAll(ArrayList<ArrayList<Course>> vector) {
        ensureOpen();
        // Passing null columns returns all of them in table order, so the indexes 0 to 8 below
        // depend on the CREATE statement listing courseFlag through courseWeek in exactly that
        // order.
        Cursor cursor = database.query("courseDataTable", null, null, null,
                null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Course cr = new Course(
                        cursor.getInt(0) == 1,
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getInt(8)
                );
                // day and time are 1-based, so day 3, time 2 lands in vector.get(2).get(1), and
                // the grid must be pre-filled with Course cells. copyFrom marks the cell flagged
                // and keeps the cell's own day and time.
                vector.get(cr.getDay() - 1).get(cr.getTime() - 1).copyFrom(cr);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Clear the database. Empty all the rows.
     * As if dbHelper.getWritableDatabase().delete("courseDataTable", null, null)
     */
    public static boolean clearAll() {
        return deleteAll();
    }
}

package mu.lab.thulib.curriculum;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for the curriculum database.
 */
class CurriculumDbHelper extends SQLiteOpenHelper {

    private static final String dbName = "TUNetCurriculum.DB";
    /**
     * Raising this number runs onUpgrade on existing installs, which discards every stored course.
     */
    private static final int dbVersion = 2;
    /**
     * The column order is relied on by the cursor indices in CourseDao.loadAll.
     */
    private static final String databaseSchema = // should keep consistent with CourseDao
            "CREATE TABLE IF NOT EXISTS courseDataTable " +
                    "(" +
                    "courseFlag INTEGER," +
                    "captionName TEXT," +
                    "teacherName TEXT," +
                    "courseType TEXT," +
                    "courseDuration TEXT," +
                    "courseVenue TEXT," +
                    "courseDay INTEGER," +
                    "courseTime INTEGER," +
                    "courseWeek INTEGER" +
                    ")";

    /**
     * Create a helper object to create, open, and/or manage a database.
     * This method always returns very quickly. The database is not actually 
     * created or opened until one of `getWritableDatabase` or 
     * `getReadableDatabase` is called.
     *
     */
    CurriculumDbHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(databaseSchema); // create a table
    }

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop the old table and rebuild the table
        db.execSQL("DROP TABLE IF EXISTS courseDataTable");
        // Recreates the table empty, because all old rows have just been dropped.
        db.execSQL(databaseSchema); // create a table
        // The stored sync date described rows that no longer exist. This also needs
        // CurriculumPrefs to be initialized, or it throws NullPointerException.
        CurriculumPrefs.clearSyncDate();
    }
}

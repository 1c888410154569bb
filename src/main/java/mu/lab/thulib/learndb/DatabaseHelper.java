package mu.lab.thulib.learndb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper
{
	DatabaseHelper(Context context)
	{
		// onUpgrade runs only when this version number is raised above the one stored on the
		// device.
		super(context, "TUNetLearnHelper.DB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// LearnDatabase reads columns by index, so reordering or inserting columns here changes
		// what every getter returns.
		db.execSQL("CREATE TABLE IF NOT EXISTS courseDataTable (courseId TEXT,courseName TEXT,courseVersion INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS noticeDataTable (courseId TEXT,taskId INTEGER,taskTitle TEXT,taskDetail TEXT,taskIsRead INTEGER,taskRegDate INTEGER,snoozeDate INTEGER,taskIsDone INTEGER,noticePublisher TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS homeworkDataTable (courseId TEXT,taskId INTEGER,taskTitle TEXT,taskDetail TEXT,taskIsRead INTEGER,taskRegDate INTEGER,snoozeDate INTEGER,taskIsDone INTEGER,homeworkStatus INTEGER,homeworkMark TEXT,homeworkFilename TEXT,homeworkReply TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS courseDataTable");
		db.execSQL("DROP TABLE IF EXISTS noticeDataTable");
		db.execSQL("DROP TABLE IF EXISTS homeworkDataTable");
		// The old tables are gone, so onCreate makes them anew in the current schema.
		this.onCreate(db);
	}
}

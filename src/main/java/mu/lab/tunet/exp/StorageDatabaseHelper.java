/*
 * Opens the SQLite database that holds stored history rows. It has one table with an autoincrement
 * id and a text column, created on first open.
 */
package mu.lab.tunet.exp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 存储历史数据 数据库开启类
 */
class StorageDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "TUNet.DB";

	private static final int DATABASE_VERSION = 3;

	StorageDatabaseHelper(Context c) {
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS storageDataTable ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "data TEXT "
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS storageDataTable");
		onCreate(db);
	}
}

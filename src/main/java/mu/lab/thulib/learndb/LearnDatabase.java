/*
 * Keeps a local SQLite store of courses, notices and homework through static methods that share
 * one writable database handle. init must be given a Context before any other call. Each public
 * method then calls openDatabase, which creates the DatabaseHelper and opens the database on first
 * use only. Insert methods flatten model records into rows, with booleans as 1 or 0 and dates as
 * epoch milliseconds. Setters update flags by taskId and, in most cases, courseId, while readers
 * walk cursors by column position and rebuild model records, sorting notices with
 * RegDateComparator and homework with SnoozeDateComparator. Reader column indexes must match the
 * column order in DatabaseHelper's CREATE TABLE statements.
 */
package mu.lab.thulib.learndb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import mu.lab.thulib.learndb.LearnModel.BodyRecord;
import mu.lab.thulib.learndb.LearnModel.DetailedRecord;
import mu.lab.thulib.learndb.LearnModel.Option;
import mu.lab.thulib.learndb.LearnModel.Record;

public class LearnDatabase
{
	@SuppressWarnings("unused")
	static final String TAG = LearnDatabase.class.getName();

	/**
	 * Shared by every method; it stays null until openDatabase first runs, and nothing in this
	 * class sets it back to null.
	 */
	private volatile static SQLiteDatabase database = null;
	/**
	 * Only openDatabase assigns this, together with database.
	 */
	private volatile static DatabaseHelper helper = null;
	/**
	 * Set by init; getContext throws while it is still null, so init has to run before the first
	 * database call.
	 */
	private static Context context = null;

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two helpers.
	 * After the first call the null check skips the body and the same handle is reused.
	 * getWritableDatabase runs DatabaseHelper.onCreate or onUpgrade when the file is new or its
	 * stored version is older.
	 */
	static synchronized void openDatabase()
	{
		if(database == null)
		{
			helper = new DatabaseHelper(getContext());
			database = helper.getWritableDatabase();
		}
	}


	/**
	 * Only keeps the reference; the database itself opens on the first read or write.
	 */
	public static void init(Context context)
	{
		LearnDatabase.context = context;
	}


	private static Context getContext()
	{
		if(context == null)
			throw new NullPointerException("LearnHelperDatabaseContext has not been initialized. Call LearnHelperDatabase.init(Context) in your Application.onCreate");
		else
			return context;
	}

	/**
	 * newVersion goes to courseVersion as 1 or 0. The table has no key, so repeated inserts add
	 * duplicate rows.
	 */
	public static long insertCourse(Option course)
	{
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("courseId", course.courseId);
		cv.put("courseName", course.courseName);
		cv.put("courseVersion", course.newVersion ? 1 : 0);
		return database.insert("courseDataTable", null, cv);
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
	 */
	public static long insertNotice(BodyRecord notice)
	{
		openDatabase();
		ContentValues cv = new ContentValues();

		cv.put("courseId", notice.courseId);
		cv.put("taskId", notice.taskId);
		cv.put("taskTitle", notice.title);
		cv.put("taskDetail", notice.detail);
		cv.put("taskIsRead", notice.read ? 1 : 0);
		// A null start or end date is stored as 0, so reading it back later gives a Date at the
		// epoch, not null.
		if(notice.startDate != null)
			cv.put("taskRegDate", notice.startDate.getTime());
		else
			cv.put("taskRegDate", 0);
		if(notice.endDate != null)
			cv.put("snoozeDate", notice.endDate.getTime());
		else
			cv.put("snoozeDate", 0);
		cv.put("taskIsDone", notice.done ? 1 : 0);
		cv.put("noticePublisher",notice.publisher);

		return database.insert("noticeDataTable", null, cv);
	}

	/**
	 * Same shared columns as notices; status, mark, reply and fileName fill the four homework-only
	 * columns.
	 */
	public static long insertHomework(DetailedRecord homework)
	{
		openDatabase();
		ContentValues cv = new ContentValues();

		cv.put("courseId", homework.courseId);

		cv.put("taskId", homework.taskId);
		cv.put("taskTitle", homework.title);
		cv.put("taskDetail", homework.detail);
		cv.put("taskIsRead", homework.read ? 1 : 0);
		if(homework.startDate != null)
			cv.put("taskRegDate", homework.startDate.getTime());
		else
			cv.put("taskRegDate", 0);
		if(homework.endDate != null)
			cv.put("snoozeDate", homework.endDate.getTime());
		else
			cv.put("snoozeDate", 0);
		cv.put("taskIsDone", homework.done ? 1 : 0);

		cv.put("homeworkStatus", homework.status);
		cv.put("homeworkMark", homework.mark);
		cv.put("homeworkReply", homework.reply);
		cv.put("homeworkFilename", homework.fileName);
		return database.insert("homeworkDataTable", null, cv);
	}

	/**
	 * Each deleteAll method returns true only when at least one row was removed, so a table that
	 * is already empty gives false.
	 */
	public static boolean deleteAllCourses()
	{
		openDatabase();
		return database.delete("courseDataTable", null, null) > 0;
	}

	public static boolean deleteAllNotices()
	{
		openDatabase();
		return database.delete("noticeDataTable", null, null) > 0;
	}

	public static boolean deleteAllHomeworks()
	{
		openDatabase();
		return database.delete("homeworkDataTable", null, null) > 0;
	}

	/**
	 * taskId is concatenated into the where clause as a number, while courseId is bound as an
	 * argument. The result is true when at least one matching row changed. The per-course setters
	 * below follow the same pattern.
	 */
	public static boolean setNoticeDone(String id, long taskId, boolean isDone)
	{
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("taskIsDone", isDone ? 1 : 0);
		return database.update("noticeDataTable", cv, "taskId=" + taskId + " AND courseId=?", new String[]{String.valueOf(id)}) > 0;
	}

	/**
	 * Matches on taskId alone, so a notice with that taskId is marked in every course that has
	 * one. status is stored as given, not turned into 1 or 0.
	 */
	public static boolean setNoticeRead(long taskId, int status)
	{
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("taskIsRead", status);
		return database.update("noticeDataTable", cv, "taskId=" + taskId, null) > 0;
	}
	
	public static boolean setNoticeReadInCourse(String id,long taskId, int status)
	{
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("taskIsRead", status);
		return database.update("noticeDataTable", cv, "taskId=" + taskId + " AND courseId=?", new String[]{String.valueOf(id)}) > 0;
	}
	
	public static boolean setHomeworkDone(String id, long taskId, boolean isDone)
	{
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("taskIsDone", isDone ? 1 : 0);
		return database.update("homeworkDataTable", cv, "taskId=" + taskId + " AND courseId=?", new String[]{String.valueOf(id)}) > 0;
	}

	/**
	 * The isDone flag is written to taskIsRead, not to taskIsDone.
	 */
	public static boolean setHomeworkRead(String id, long taskId, boolean isDone)
	{
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("taskIsRead", isDone ? 1 : 0);
		return database.update("homeworkDataTable", cv, "taskId=" + taskId + " AND courseId=?", new String[]{String.valueOf(id)}) > 0;
	}


	/**
	 * DONE_REPLY is the status isHomeworkReplied treats as replied.
	 */
	public static boolean setHomeworkReply(String id, long taskId, String score, String path)
	{
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("homeworkStatus", ReplyStatus.DONE_REPLY.ordinal());
		cv.put("homeworkMark", score);
		cv.put("homeworkReply", path);
		return database.update("homeworkDataTable", cv, "taskId=" + taskId + " AND courseId=?", new String[]{String.valueOf(id)}) > 0;
	}
	/**
	 * Matches on taskId alone across all courses. isHomeworkReplied compares the stored value with
	 * DONE_REPLY's ordinal.
	 */
	public static boolean setHomeworkStatus(long taskId,int status)
	{
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("homeworkStatus",status);
		return database.update("homeworkDataTable", cv, "taskId=" + taskId, null) > 0;
	}

	public static boolean deleteAll()
	{
		// & clears every table, and the result is true only if each had rows to delete.
		return deleteAllCourses() & deleteAllHomeworks() & deleteAllNotices();
	}

	/**
	 * Reads column 0, courseId, of every course row and returns an empty Vector when the table has
	 * none. Rows inserted twice appear as repeated ids.
	 */
	public static Vector<String> getCourseIds()
	{
		openDatabase();
		Vector<String> ret = new Vector<String>();
		Cursor cursor = database.query("courseDataTable", null, null, null, null, null, null);
		int sz;
		if((sz = cursor.getCount()) == 0)
		{
			cursor.close();
			return ret;
		}

		cursor.moveToFirst();
		int i = 0;
		// The count taken up front bounds the loop as well as isAfterLast.
		while(!cursor.isAfterLast() && i < sz)
		{
			ret.add(cursor.getString(0));
			i++;
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}
	/**
	 * Removes the course's notices and homework but leaves its row in courseDataTable, so
	 * getCourseIds and getCourses still list it.
	 */
	public static void deleteCourse(String id)
	{
		openDatabase();
		String where ="courseId=?";
		database.delete("noticeDataTable", where, new String[]{String.valueOf(id)});
		database.delete("homeworkDataTable", where, new String[]{String.valueOf(id)});
	}

	/**
	 * True when at least one notice row matches both ids. Duplicate rows also give true.
	 */
	public static boolean hasNotice(String id,long taskId)
	{
		openDatabase();
		Cursor cursor = database.query("noticeDataTable", null, "taskId=" + taskId+" AND courseId=?", new String[]{String.valueOf(id)}, null, null, null);
		int sz = cursor.getCount();
		cursor.close();
		return sz != 0;
	}

	public static boolean hasHomework(String id,long taskId)
	{
		openDatabase();
		Cursor cursor = database.query("homeworkDataTable", null, "taskId=" + taskId+" AND courseId=?", new String[]{String.valueOf(id)}, null, null, null);
		int sz = cursor.getCount();
		cursor.close();
		return sz != 0;
	}

	/**
	 * Column 7 is taskIsDone. With no matching row, moveToFirst finds nothing and getInt throws,
	 * so the row must exist.
	 */
	public static boolean isHomeworkDone(String id,long taskId)
	{
		openDatabase();
		Cursor cursor = database.query("homeworkDataTable", null, "taskId=" + taskId+" AND courseId=?", new String[]{String.valueOf(id)}, null, null, null);
		cursor.moveToFirst();
		boolean ret = cursor.getInt(7) == 1;
		cursor.close();
		return ret;
	}

	/**
	 * Column 8 is homeworkStatus. The result is true only when it holds DONE_REPLY's ordinal, 2,
	 * which setHomeworkReply writes. The row must exist, as for isHomeworkDone.
	 */
	public static boolean isHomeworkReplied(String id,long taskId)
	{
		openDatabase();
		Cursor cursor = database.query("homeworkDataTable", null, "taskId=" + taskId+" AND courseId=?", new String[]{String.valueOf(id)}, null, null, null);
		cursor.moveToFirst();
		boolean ret = cursor.getInt(8)==ReplyStatus.DONE_REPLY.ordinal();
		cursor.close();
		return ret;
	}

	/**
	 * Counts by fetching the matching rows and reading getCount. Rows with taskIsRead 0 are the
	 * ones counted.
	 */
	public static int countUnreadNotices(String id)
	{
		openDatabase();
		Cursor cursor = database.query("noticeDataTable", null, "courseId=? AND taskIsRead=0", new String[]{String.valueOf(id)}, null, null,
			null);
		int sz = cursor.getCount();
		cursor.close();
		return sz;
	}

	public static int countUndoneHomeworks(String id)
	{
		openDatabase();
		Cursor cursor = database.query("homeworkDataTable", null, "courseId=? AND taskIsDone=0", new String[]{String.valueOf(id)}, null, null,
			null);
		int sz = cursor.getCount();
		cursor.close();
		return sz;
	}

	
	
	/**
	 * For each course row this runs two more queries, countUnreadNotices and countUndoneHomeworks,
	 * to fill the Option counts. Columns 0 to 2 are courseId, courseName and courseVersion. On an
	 * empty table the loop body never runs.
	 */
	public static ArrayList<Option> getCourses()
	{
		openDatabase();
		Cursor cursor = database.query("courseDataTable", null, null, null, null, null, null, null);
		ArrayList<Option> ret = new ArrayList<Option>();
		cursor.moveToFirst();
		for(int i = 0; i < cursor.getCount(); i++)
		{
			String id = cursor.getString(0);
			ret.add(new Option(id, cursor.getString(1), cursor.getInt(2) == 1
				, countUnreadNotices(id), countUndoneHomeworks(id)));
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}
	/**
	 * Shared comparators with no state: notices are sorted newest registration date first,
	 * homework earliest snooze date first.
	 */
	private static Comparator<Record> regDateComparator = new RegDateComparator();
	private static Comparator<Record> snoozeDateComparator = new SnoozeDateComparator();
	/**
	 * queryUndone true selects rows with taskIsDone 1, and false selects taskIsDone 0;
	 * getUndoneNotices passes false. Column indexes 0 to 8 follow the noticeDataTable order, with
	 * 8 as noticePublisher.
	 */
	public static ArrayList<Record> getNotices(String id, boolean queryUndone)
	{
		openDatabase();
		Cursor cursor = database.query("noticeDataTable", null,
			"courseId=? AND " + "taskIsDone" + "=" + (queryUndone ? "1" : "0"), new String[]{String.valueOf(id)}, null, null, null);
		ArrayList<Record> ret = new ArrayList<Record>();
		cursor.moveToFirst();

		for(int i = 0; i < cursor.getCount(); i++)
		{
			// A stored 0 becomes the epoch date, so notices inserted without a start date sort
			// last under regDateComparator.
			Date startDate = new Date();
			Date endDate = new Date();
			startDate.setTime(cursor.getLong(5));
			endDate.setTime(cursor.getLong(6));
			
			ret.add(new BodyRecord(cursor.getString(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) == 1
				, startDate, endDate, cursor.getInt(7) == 1,cursor.getString(8))); 
			// The list is sorted again after each add, so it is fully sorted once the loop ends.
			Collections.sort(ret,regDateComparator);
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}

	public static ArrayList<Record> getUndoneNotices(String id)
	{
		return getNotices(id, false);
	}

	/**
	 * Rows are chosen by the same taskIsDone rule as getNotices. Column 11, homeworkReply, is
	 * passed before column 10, homeworkFilename, the same order getHomework uses.
	 */
	public static ArrayList<Record> getHomeworks(String id, boolean queryUndone)
	{
		openDatabase();
		Cursor cursor = database.query("homeworkDataTable", null,
			"courseId=? AND " + "taskIsDone" + "=" + (queryUndone ? "1" : "0"), new String[]{String.valueOf(id)}, null, null, null);
		ArrayList<Record> ret = new ArrayList<Record>();
		cursor.moveToFirst();
		for(int i = 0; i < cursor.getCount(); i++)
		{
			Date startDate = new Date();
			Date endDate = new Date();
			startDate.setTime(cursor.getLong(5));
			endDate.setTime(cursor.getLong(6));
			ret.add(new DetailedRecord(cursor.getString(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) == 1
				, startDate, endDate, cursor.getInt(7) == 1,cursor.getInt(8),cursor.getString(9),cursor.getString(11),cursor.getString(10))); 
			// Homework stored without an end date has 0 there, so it comes first under the
			// earliest-first order.
			Collections.sort(ret,snoozeDateComparator);
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}

	public static ArrayList<Record> getUndoneHomeworks(String id)
	{
		return getHomeworks(id, false);
	}

	/**
	 * Returns column 1, courseName, of the first matching row. With no matching course the cursor
	 * read throws.
	 */
	public static String getCourseName(String id)
	{
		openDatabase();
		Cursor cursor = database.query("courseDataTable", null, "courseId=?", new String[]{String.valueOf(id)}, null, null,
				null);
		cursor.moveToFirst();
		String ret = cursor.getString(1);
		cursor.close();
		return ret;
	}
	/**
	 * id and taskId are passed through rather than read back. The row must exist, or the cursor
	 * reads throw.
	 */
	public static DetailedRecord getHomework(String id,long taskId)
	{
		openDatabase();
		Cursor cursor = database.query("homeworkDataTable", null, "courseId=? AND taskId=" + taskId, new String[]{String.valueOf(id)}, null, null, null);
		cursor.moveToFirst();
		Date startDate = new Date();
		Date endDate = new Date();
		startDate.setTime(cursor.getLong(5));
		endDate.setTime(cursor.getLong(6));
		DetailedRecord ret = new DetailedRecord(id, taskId, cursor.getString(2), cursor.getString(3), cursor.getInt(4) == 1
			, startDate, endDate, cursor.getInt(7) == 1,cursor.getInt(8),cursor.getString(9),cursor.getString(11),cursor.getString(10));
		cursor.close();
		return ret;
	}
	
	/**
	 * Unlike getHomework, this reads courseId and taskId back from the row. The row must exist, or
	 * the cursor reads throw.
	 */
	public static BodyRecord getNotice(String id,long taskId)
	{
		openDatabase();
		Cursor cursor = database.query("noticeDataTable", null, "courseId=? AND taskId=" + taskId, new String[]{String.valueOf(id)}, null, null, null);
		cursor.moveToFirst();
		Date startDate = new Date();
		Date endDate = new Date();
		startDate.setTime(cursor.getLong(5));
		endDate.setTime(cursor.getLong(6));
		BodyRecord ret = new BodyRecord(cursor.getString(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) == 1
			, startDate, endDate, cursor.getInt(7) == 1,cursor.getString(8));
		cursor.close();
		return ret;
	}

	/**
	 * Reads courseVersion from the first matching row, where insertCourse stored newVersion as 1
	 * or 0. With no matching course the read throws.
	 */
	public static boolean isCourseNewVersion(String id)
	{
		openDatabase();
		Cursor cursor = database.query("courseDataTable", null, "courseId=?", new String[]{String.valueOf(id)}, null, null,
			null);
		cursor.moveToFirst();
		boolean ret = cursor.getInt(2) == 1;
		cursor.close();
		return ret;
	}
}

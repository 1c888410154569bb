package mu.lab.thulib.curriculum;

import android.support.annotation.NonNull;

import logging.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * class {@code Course}. This class stands for a course object,
 * contains all the information that a course needs.
 */
public class Course implements Comparable<Course> {

	/* static fields */
	private static final String LOG_TAG = Course.class.getName();
	/**
	 * Week n (1..16) maps to bit n-1, for example week 3 gives WEEK_BITS[2] = 4; there are no
	 * entries past week 16.
	 */
	private static final int[] WEEK_BITS = new int[16];
	static {
		for(int i = 0; i != 16; ++ i) {
			WEEK_BITS[i] = 1 << i;
			// Runs once, when the class is first loaded.
			Logger.i(LOG_TAG, String.format("PER_WEEK_COURSE %d: %d", i, WEEK_BITS[i]));
		}
	}
	@Override
	public int compareTo(@NonNull Course obj) {
		// The ordering uses the time slot only and ignores day.
		return compareByTime(obj);
	}

	/* instance fields */
	private boolean flagged = false;

	/**
	 * Start empty rather than null, though the full constructor and setters may still store null.
	 */
	private String caption = "";
	private String teacher = "";
	private String courseType = "";
	private String duration = "";
	private String venue = "";

	private int time = 0;
	private int day = 0;

	/**
	 * Bit n-1 set means the course runs in week n; 0 means no week is known yet.
	 */
	private int weekBits = 0;

	public Course() {
	}
	public Course(int day, int time) {
		this.day = day;
		this.time = time;
	}
	public boolean isFlagged() {
		return flagged;
	}
	public Course(boolean flagChosen, String name, String teacher, String type, String duration,
				  String venue, int day, int time, int courseWeek) {
		flagged = flagChosen;
		caption = name;
		this.teacher = teacher;
		courseType = type;
		this.duration = duration;
		this.venue = venue;
		this.time = time;
		this.day = day;
		weekBits = courseWeek;
	}
	public String getCaption() { return caption; }
	public String getTeacher() { return teacher; }
	public String getCourseType() { return courseType; }
	public String getDuration() { return duration; }
	public String getVenue() { return venue; }
	public int getTime() { return time; }
	public int getDay() { return day; }
	public int getWeekBits() { return weekBits; }
	public void setCaption(String caption_) { caption = caption_; }
	public void setTeacher(String teacher_) { teacher = teacher_; }
	public void setCourseType(String courseType_) { courseType = courseType_; }
	public void setDuration(String duration_) { duration = duration_; }
	public void setVenue(String venue_) { venue = venue_; }
	public void setTime(int time_) { time = time_; }
	public void setDay(int day_) { day = day_; }
	public void parseWeeks(String courseWeekString) {

        /*
            五种特殊类型的课程时间
         */
		if(courseWeekString.equals("全周")) { // yeah it is full week course...
			// All 16 bits set, 0xFFFF, so every week.
			weekBits = (1 << 16) - 1;
			return ;
		}
		else if(courseWeekString.equals("单周")) {
			// Bits 0,2,...,14 set, so weeks 1,3,...,15.
			weekBits = 0x5555;
			return ;
		}
		else if(courseWeekString.equals("双周")) {
			// Bits 1,3,...,15 set, so weeks 2,4,...,16.
			weekBits = 0xAAAA;
			return ;
		}
		else if(courseWeekString.equals("前八周")) {
			weekBits = (1 << 8) - 1;
			return ;
		}
		else if(courseWeekString.equals("后八周")) {
			// 0xFF shifted left by 8 gives 0xFF00, so weeks 9 to 16.
			weekBits = ((1 << 8) - 1) << 8;
			return ;
		}

		// step 1: check contiguous
		String weekRangeContained = "";
		Pattern pattern = Pattern.compile("\\d+-\\d+周");
		Matcher matcher = pattern.matcher(courseWeekString);
		int intStart = 1; // default to the first week
		int intEnd = 16; // default to the last week
        weekBits = 0;

		if(matcher.find()) {
			weekRangeContained = matcher.group();
			// get the classWeeks
			Pattern patternNumber = Pattern.compile("\\d+");
			// Start and end are the two numbers of the matched range.
			Matcher matcherNumber = patternNumber.matcher(weekRangeContained);

			if(matcherNumber.find()) {
				intStart = Integer.parseInt(matcherNumber.group());
				if(matcherNumber.find()) {
					intEnd = Integer.parseInt(matcherNumber.group());
					Logger.i(LOG_TAG, String.format("start: %d, end: %d", intStart, intEnd));
				}
			}

			// Expects 1 <= start <= end <= 16, and weeks outside 1..16 throw
			// ArrayIndexOutOfBoundsException. For example, "3-5周" adds 4+8+16 = 28.
			for(int i = intStart - 1; i != intEnd; ++ i)
				weekBits += WEEK_BITS[i];
		}

		// step 2: check discrete e.g. 1周, 3,4周
		String weekDiscrete = courseWeekString.replace(weekRangeContained, "");
		pattern = Pattern.compile("\\d+(,\\d+)*周");
		matcher = pattern.matcher(weekDiscrete);

		if(matcher.find()) {
			Pattern patternNumber = Pattern.compile("\\d+");
			Matcher matcherNumber = patternNumber.matcher(weekDiscrete);
			while(matcherNumber.find()) {
				int iWeek = Integer.parseInt(matcherNumber.group());
				// Bits are summed with +=, so each week must appear once; a repeated week carries
				// into another bit. For example, "3,4周" gives 4+8 = 12.
				weekBits += WEEK_BITS[iWeek - 1];
			}
		}

		// avoid such case
		if(0 == weekBits) {
			weekBits = (1 << 16) - 1;
			Logger.w(LOG_TAG, "cannot resolve this type of course week.");
		}
	}

	/* copy information from srcCourse */
	public void copyFrom(Course srcCourse) {
		// Always marks the cell as occupied, whatever the source flag; day and time are kept so
		// the cell stays in its grid slot.
		flagged = true; // exist a course in the table
		caption = srcCourse.caption;
		teacher = srcCourse.teacher;
		courseType = srcCourse.courseType;
		duration = srcCourse.duration;
		venue = srcCourse.venue;
		/* time and day will not be copied */
		weekBits = srcCourse.weekBits;
	}
	/* set the flag field, will not clear time and day */
	public void clear() {
		flagged = false; // non-course table
		caption = "";
		teacher = "";
		courseType = "";
		duration = "";
		venue = "";
		weekBits = 0;
	}
	/* to test if the course is to show in the given week */
	public boolean isActiveInWeek(int curWeekNumber) {

		// A week of 0 (the unset value of CurriculumPrefs.getCurrentWeek) or above 16 shows every
		// course; a negative week throws ArrayIndexOutOfBoundsException.
		Logger.i(LOG_TAG, String.format("current week: %d, course week: %d, course name: %s",
				curWeekNumber, weekBits, caption));

		// no week is too big for this function, but just in case...
		return 0 == curWeekNumber || curWeekNumber > 16 ||
				0 != (weekBits & WEEK_BITS[curWeekNumber - 1]);
	}
	@Override
	public String toString() {
		return String.format("caption: %s, teacher: %s, type: %s, duration: %s, venue: %s, " +
				"daytime: %d-%d, courseWeek: %d.", caption, teacher, courseType, duration, venue,
				day, time, weekBits);
	}

	/**
	 * Compare two courses by time only
	 * @param rhs another Course to compare
	 * @return positive when `this` is later than rhs
	 */
	public int compareByTime(@NonNull Course rhs) {
		// Plain subtraction, which is safe only while slot numbers stay small.
		return getTime() - rhs.getTime();
	}
}

/*
 * Robolectric tests of TimetableSync's rules. The stub portal page for alice is parsed into
 * courses. Course.parseWeeks turns week texts into a 16-bit mask. The stored current week is moved
 * on from CurriculumPrefs' sync time.
 */
package mu.lab.thulib.curriculum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mu.lab.tunet.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimetableRulesTest {

    @Test
    public void coursesOfSixFiveAndFourFields() {
        String page = Host.server().portal.timetable(Host.server().accounts.get("alice"));
        List<Course> courses = TimetableSync.parseCourses(page);
        assertEquals(3, courses.size());
        // an unfinished block has no day and time: it is left out
        assertEquals(3, TimetableSync.parseCourses(page + "strHTML1 += \"；王五\";").size());
        // courseWeek is that mask in decimal: 65535 is all sixteen weeks, 21845 is 0x5555, and 42
        // is 0x2A, weeks 2, 4 and 6.
        assertEquals("caption: 数据结构(1), teacher: 张三, type: 必修, duration: 1-16周, venue: 六教6A003, daytime: 1-2, courseWeek: 65535.",
                courses.get(0).toString());
        assertEquals("caption: 英语, teacher: 李四, type: , duration: 单周, venue: 三教2102, daytime: 3-1, courseWeek: 21845.",
                courses.get(1).toString());
        assertEquals("caption: 体育, teacher: , type: , duration: 2,4,6周, venue: 西操, daytime: 5-6, courseWeek: 42.",
                courses.get(2).toString());
    }

    static int weeks(String text) {
        Course course = new Course();
        course.parseWeeks(text);
        return course.getWeekBits();
    }

    @Test
    public void weekTexts() {
        assertEquals(0xFFFF, weeks("全周"));
        assertEquals(0x5555, weeks("单周"));
        assertEquals(0xAAAA, weeks("双周"));
        assertEquals(0x00FF, weeks("前八周"));
        assertEquals(0xFF00, weeks("后八周"));
        // Bit n-1 stands for week n, so weeks 3 to 5 set bits 2 to 4, 0x1C; 0x2FF adds bit 9, for
        // week 10, to the low eight.
        assertEquals(0x1C, weeks("3-5周"));
        assertEquals(0x2FF, weeks("1-8周,10周"));
        assertEquals(0x15, weeks("1,3,5周"));
        assertEquals(0x1D, weeks("1周,3-5周"));
        // This last text gives all sixteen weeks, as the first one does.
        assertEquals(0xFFFF, weeks("不明"));
    }

    @Test
    public void theStoredWeekMovesOnWithTheDate() {
        long day = 86400000L;
        java.util.Calendar monday = java.util.Calendar.getInstance();
        monday.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
        CurriculumPrefs.setCurrentWeek(5);
        // Fourteen days before this week's Monday moves week 5 on by two, to 7.
        CurriculumPrefs.setWeekSyncTime(monday.getTimeInMillis() - 14 * day);
        TimetableSync.updateCurrentWeek();
        assertEquals(7, TimetableSync.getCurrentWeek());
        CurriculumPrefs.setWeekSyncTime(monday.getTimeInMillis() - 100 * day);
        TimetableSync.updateCurrentWeek();
        // A hundred days back gives 0 rather than a week number.
        assertEquals(0, TimetableSync.getCurrentWeek());
    }
}

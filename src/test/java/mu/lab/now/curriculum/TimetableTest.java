/*
 * Robolectric tests of the timetable screen against the stub campus server. Each test adds courses
 * to the server's list for "alice" and opens CurriculumActivity through open, which waits for the
 * toast that ends a fetch. Day pages are then read through slot. The server's list is changed in
 * place, so the next download is what picks a change up. Day indexes start at 0 for Monday while
 * Portal.Course counts days from 1, hence the plus one wherever a course is added.
 */
package mu.lab.now.curriculum;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import campus.Portal;
import mu.lab.thulib.curriculum.TimetableSync;
import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    List<Portal.Course> courses;
    int today = CurriculumActivity.getTodayIndex();
    ActivityController<CurriculumActivity> controller;
    CurriculumActivity timetable;

    @Before
    public void aCourseToday() throws Exception {
        courses = Host.server().portal.courses.get("alice");
        // A course in today's slot 4: when today is 2, it is added as day 3.
        courses.add(new Portal.Course(today + 1, 4, "王五", "必修", "1-16周", "四教4101", "软件工程"));
        TUNetApplication.setCredentials("alice", "secret123");
    }

    void open(String toast) throws Exception {
        // Cleared first, so that a toast left from an earlier open cannot end the wait before this
        // fetch finishes.
        ShadowToast.reset();
        controller = Robolectric.buildActivity(CurriculumActivity.class).setup();
        timetable = controller.get();
        Host.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The course name and room shown in a slot (1-6) of a day (0 = Monday). */
    String[] slot(int day, int slot) throws Exception {
        ((ViewPager) timetable.findViewById(R.id.pager)).setCurrentItem(day, false);
        Host.settle();
        // A FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
        // position, so position 0 is Monday's fragment.
        RecyclerView list = (RecyclerView) timetable.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + day).getView().findViewById(R.id.list);
        // Rows count from 0 and slots from 1, so slot 4 is child 3; empty slots still have rows,
        // as the sync test's empty text shows.
        View row = list.getChildAt(slot - 1);
        return new String[]{((TextView) row.findViewById(R.id.curr_gp_course)).getText().toString(),
                ((TextView) row.findViewById(R.id.curr_gp_place)).getText().toString()};
    }

    @Test
    public void theApplicationStartFetchesTheCurrentWeek() throws Exception {
        TUNetApplication.getInstance().onCreate();
        // Passes once TimetableSync's stored week equals the server's, with no activity opened.
        Host.waitFor(() -> TimetableSync.getCurrentWeek() == Host.server().portal.currentWeek());
    }

    @Test
    public void openingDownloadsAndShowsToday() throws Exception {
        open("Timetable updated");
        assertEquals(today, ((ViewPager) timetable.findViewById(R.id.pager)).getCurrentItem());
        String[] shown = slot(today, 4);
        assertEquals("软件工程", shown[0]);
        assertEquals("四教4101", shown[1]);
    }

    @Test
    public void eachDayShowsItsCoursesAndTheirDetails() throws Exception {
        open("Timetable updated");
        assertEquals("数据结构(1)", slot(0, 2)[0]);
        RecyclerView monday = (RecyclerView) timetable.dayFragments.get(0).getView().findViewById(R.id.list);
        // Child 1 is Monday's slot 2, and clicking its place view opens the detail dialog checked
        // below.
        monday.getChildAt(1).findViewById(R.id.curr_gp_place).performClick();
        MaterialDialog detail = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Teacher: 张三;\nLocation: 六教6A003;\nType: 必修;\nWeeks: 1-16周;",
                detail.getContentView().getText().toString());
    }

    @Test
    public void aRotationKeepsEachPagesDay() throws Exception {
        // a page beside today's, not Monday's
        int other = today < 6 ? today + 1 : today - 1;
        courses.add(new Portal.Course(other + 1, 3, "钱七", "必修", "1-16周", "五教5101", "编译原理"));
        open("Timetable updated");
        assertEquals("编译原理", slot(other, 3)[0]);
        // After recreate, the restored fragment for page other must still show that day's course.
        timetable = controller.recreate().get();
        assertEquals("编译原理", slot(other, 3)[0]);
    }

    @Test
    public void syncShowsTheServersCurrentTimetable() throws Exception {
        open("Timetable updated");
        assertEquals("数据结构(1)", slot(0, 2)[0]);
        // Removes the server's first course, the Monday slot 2 one checked above, and adds one in
        // Monday slot 3, so after the sync slot 2 must be empty.
        courses.remove(0);
        courses.add(new Portal.Course(1, 3, "赵六", "选修", "1-16周", "一教101", "算法"));
        ShadowToast.reset();
        org.robolectric.Shadows.shadowOf(timetable).clickMenuItem(R.id.menu_sync);
        Host.waitFor(() -> "Timetable updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("算法", slot(0, 3)[0]);
        assertEquals("", slot(0, 2)[0]);
    }

    @Test
    public void aWrongPasswordKeepsTheStoredTimetable() throws Exception {
        open("Timetable updated");
        TUNetApplication.setCredentials("alice", "wrong");
        // The failure toast ends this wait, and Monday still shows what the first fetch stored.
        open("Fetching failed: wrong username or password");
        assertEquals("数据结构(1)", slot(0, 2)[0]);
    }
}

/*
 * Robolectric tests of the learning helper. The helper is reached through the main screen's
 * drawer, and fetched decides when its download into LearnDatabase is complete. Course detail
 * screens are built straight from an intent for one course id, and their tabs are read through
 * tab. Refetches are started from DebugActivity's helper button. Tests that change the stub
 * server's data do so in place and then wait on a database state that only the refetch can bring
 * about.
 */
package mu.lab.now.learnHelperUi;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mu.lab.thulib.learndb.LearnDatabase;
import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.ui.DebugActivity;
import mu.lab.tunet.ui.TUNetActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {
    /**
     * Course ids in the stub server's data, one in each id form; fetched needs both.
     */
    static final String OLD = "130001", NEW = "2026-2027-1-40250182-0";

    @Before
    public void credentials() throws Exception {
        TUNetApplication.setCredentials("alice", "secret123");
    }

    /**
     * The counts a full fetch of the stub data gives; while any part is still missing one count is
     * short, so waitFor keeps settling.
     */
    static boolean fetched() {
        return LearnDatabase.getCourseIds().size() == 2 && LearnDatabase.getUndoneNotices(OLD).size() == 2
                && LearnDatabase.getUndoneNotices(NEW).size() == 1 && LearnDatabase.getHomeworks(OLD, true).size() == 1
                && LearnDatabase.getUndoneHomeworks(NEW).size() == 1;
    }

    static TUNetActivity drawerToHelper() {
        TUNetActivity main = Robolectric.buildActivity(TUNetActivity.class).setup().get();
        Host.settle();
        ((RecyclerView) main.findViewById(R.id.drawer_list)).getChildAt(1).performClick();
        return main;
    }

    /** Opens the helper from the main screen's drawer at once, then waits for the fetch. */
    static LearnHelperActivity openHelper() throws Exception {
        LearnHelperActivity helper = (LearnHelperActivity) Host.follow(drawerToHelper());
        Host.waitFor(LearnTest::fetched);
        return helper;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void openingTheHelperListsCoursesWithCounts() throws Exception {
        RecyclerView list = (RecyclerView) openHelper().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals("1", text(row, R.id.course_not_read));
            assertEquals("1", text(row, R.id.course_not_done));
        }
    }

    static CourseDetailActivity course(String id) {
        // Built directly rather than from a click in the helper list, so the toolbar title checked
        // later is the CourseName extra given here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("CourseName", "操作系统(2)").putExtra("CourseId", id);
        return Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
    }

    static RecyclerView tab(CourseDetailActivity detail, int tab) {
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(tab, false);
        Host.settle();
        // Reads the fragment from the activity's own fragments list once the settle has let the
        // page's view be created.
        return (RecyclerView) detail.fragments.get(tab).getView().findViewById(R.id.task_recycler_view);
    }

    @Test
    public void aCourseShowsItsTasksAndTheFilterTheFinishedOnes() throws Exception {
        openHelper();
        CourseDetailActivity detail = course(OLD);
        RecyclerView notices = tab(detail, 0);
        assertEquals(2, notices.getAdapter().getItemCount());
        assertEquals("期中考试安排", text(notices.getChildAt(0), R.id.course_task_title));
        assertEquals("操作系统(2)", ((android.support.v7.widget.Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView homework = tab(detail, 1);
        assertEquals(1, homework.getAdapter().getItemCount());
        assertEquals("作业二", text(homework.getChildAt(0), R.id.course_task_title));
        // The filter also shows finished homework, and afterwards a different homework heads the
        // list.
        shadowOf(detail).clickMenuItem(R.id.menu_learn_filter);
        Host.settle();
        assertEquals("作业一", text(homework.getChildAt(0), R.id.course_task_title));
    }

    @Test
    public void aTaskOpensItsDetailAndIsRead() throws Exception {
        openHelper();
        CourseDetailActivity detail = course(OLD);
        View notice = tab(detail, 0).getChildAt(0);
        String title = text(notice, R.id.course_task_title);
        notice.findViewById(R.id.course_task_container).performClick();
        Activity task = Host.follow(detail);
        assertEquals(title, text(task.getWindow().getDecorView(), R.id.task_detail_title));
        // The expected name uses full-width parentheses, unlike the CourseName extra, so this
        // screen does not take it from that extra.
        assertEquals("操作系统（2）", text(task.getWindow().getDecorView(), R.id.task_detail_course_name));
        // Opening one notice leaves OLD with no unread notice.
        assertEquals(0, LearnDatabase.countUnreadNotices(OLD));

        tab(detail, 1).getChildAt(0).findViewById(R.id.course_task_container).performClick();
        task = Host.follow(detail);
        // The status text keeps its & and angle brackets as they are.
        assertEquals("阅读第三章&提交<学号>.pdf", text(task.getWindow().getDecorView(), R.id.task_detail_status));
    }

    static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // For a list 1000 px wide, the drag starts at x 800 in the row's vertical middle. It moves
        // 80 px left in each of ten steps, 10 ms apart, and lifts at x 0 after 120 ms.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        // the row slides out before it goes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

    }

    @Test
    public void aSwipedTaskIsDoneAndStaysSoAfterARefresh() throws Exception {
        openHelper();
        CourseDetailActivity detail = course(OLD);
        RecyclerView homework = tab(detail, 1);
        swipe(homework, homework.getChildAt(0));
        // The swiped homework was the only one shown, so the list empties; showing finished ones
        // brings both back.
        assertEquals(0, homework.getAdapter().getItemCount());
        shadowOf(detail).clickMenuItem(R.id.menu_learn_filter);
        Host.settle();
        assertEquals(2, homework.getAdapter().getItemCount());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // With NEW deleted first, the wait below ends only once the refetch has stored NEW again.
        LearnDatabase.deleteCourse(NEW);
        debug.findViewById(R.id.learnHelperBtn).performClick();
        Host.waitFor(() -> LearnDatabase.getUndoneHomeworks(NEW).size() == 1);
        // After that refetch, the homework the swipe marked done is still done.
        assertTrue(LearnDatabase.isHomeworkDone(OLD, 700002));
    }

    @Test
    public void aNewSiteHomeworkGradedLaterGetsItsMarkAndReply() throws Exception {
        openHelper();
        // The server's homework row for NEW is changed in place; fields 6 and 8 come back as
        // homework 501's mark and reply.
        String[] homework = Host.server().learn.courses.get(NEW).homework.get(0);
        homework[5] = "1";
        homework[6] = "90";
        homework[7] = "李老师";
        homework[8] = "思路清楚";
        Robolectric.buildActivity(DebugActivity.class).setup().get().findViewById(R.id.learnHelperBtn).performClick();
        Host.waitFor(() -> "90".equals(LearnDatabase.getHomework(NEW, 501).mark));
        assertEquals("思路清楚", LearnDatabase.getHomework(NEW, 501).reply);
    }

    @Test
    public void aWrongPasswordStopsTheFetchAndTheRightOneFetchesAtOnce() throws Exception {
        TUNetApplication.setCredentials("alice", "wrong");
        TUNetActivity main = drawerToHelper();
        Host.waitFor(() -> main.getString(R.string.learn_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed login stores no course.
        assertFalse(LearnDatabase.getCourseIds().size() > 0);
        TUNetApplication.setCredentials("alice", "secret123");
        // With the right password, the whole fetch completes without any other step.
        openHelper();
    }
}

/*
 * Opens every screen of the app with the intent extras it reads, and expects each one to still be
 * alive afterwards. Before that, it seeds LearnDatabase with one course and one notice, and opens
 * an online session for alice on Host's campus server. This gives the course screens and the
 * session pager real data to render.
 */
package mu.lab.tunet.ui;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import mu.lab.now.curriculum.CurriculumActivity;
import mu.lab.now.learnHelperUi.CourseDetailActivity;
import mu.lab.now.learnHelperUi.LearnHelperActivity;
import mu.lab.now.learnHelperUi.TaskDetailActivity;
import mu.lab.now.ui.GPACalculatorActivity;
import mu.lab.thulib.learndb.LearnDatabase;
import mu.lab.thulib.learndb.LearnModel;
import campus.CampusServer;
import mu.lab.tunet.Host;
import mu.lab.tunet.protocol.AccountInfo;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {
    /**
     * setClass changes the intent passed in. That is why one blank Intent can serve many calls:
     * each call points it at its own type again.
     */
    static void open(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
        Host.settle();
        // The screen's simple name is the assertion message, so a failure names the screen that
        // was destroyed after setup and a settle.
        assertFalse(type.getSimpleName(), activity.isDestroyed());
    }

    @Test
    public void everyActivityOpensWithItsExtras() throws Exception {
        // Course id 130001 ties the course, its notice with id 7, and the CourseDetailActivity and
        // TaskDetailActivity extras below together.
        LearnDatabase.insertCourse(new LearnModel.Option("130001", "Operating Systems", true));
        LearnDatabase.insertNotice(new LearnModel.BodyRecord("130001", 7, "Exam", "In week 9", false,
                new Date(), null, false, "Prof. Li"));
        CampusServer.Account alice = Host.server().accounts.get("alice");
        // alice's session uses the Wi-Fi address and MAC. The pager below is built from alice's
        // profile and sessions as usereg reports them.
        Host.server().open(alice, "59.66.1.2", "00:11:22:33:44:55", "Android");
        Intent none = new Intent();
        open(BootActivity.class, none);
        open(GuideActivity.class, none);
        open(TUNetActivity.class, none);
        open(SettingActivity.class, none);
        open(DebugActivity.class, none);
        open(NATSettingActivity.class, none);
        open(RouterClassificationActivity.class, new Intent().putExtra("BSSID", "aa:bb:cc:dd:ee:01")
                .putExtra("SSID", "Lab").putExtra("ActionTypeKey", RouterClassificationActivity.ActionType.Login));
        open(SessionInfoPagerActivity.class, new Intent()
                .putExtra("mu.lab.tunet.ui.AccountInfo", new AccountInfo(Host.server().usereg.profile(alice),
                        Host.server().usereg.sessions(alice)))
                .putExtra("mu.lab.tunet.ui.position", 0).putExtra("mu.lab.tunet.ui.AllowLogout", true));
        open(CurriculumActivity.class, none);
        open(LearnHelperActivity.class, none);
        open(CourseDetailActivity.class, new Intent().putExtra("CourseName", "Operating Systems")
                .putExtra("CourseId", "130001"));
        // TaskId is passed as the long 7L, matching the id of the notice inserted above.
        open(TaskDetailActivity.class, new Intent().putExtra("CourseId", "130001").putExtra("TaskId", 7L)
                .putExtra("TaskType", 0));
        open(GPACalculatorActivity.class, none);
    }
}

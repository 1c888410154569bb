/*
 * Checks that LearnDatabase keeps no notice after deleteAll, and none after DatabaseHelper's
 * upgrade from version 1 to 2; the same notice is inserted before each.
 */
package mu.lab.thulib.learndb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mu.lab.thulib.learndb.LearnModel.BodyRecord;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LearnDatabaseTest {

    @Test
    public void clearingForANewUserAndUpgradingLeaveNoNotices() {
        BodyRecord notice = new BodyRecord("130001", 1L, "期中考试安排", "", false, null, null, false, "张老师");
        LearnDatabase.insertNotice(notice);
        // no course rows: the notices are cleared all the same
        LearnDatabase.deleteAll();
        assertEquals(0, LearnDatabase.countUnreadNotices("130001"));

        LearnDatabase.insertNotice(notice);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // onUpgrade is called directly on the writable database, and countUnreadNotices must again
        // read 0.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, LearnDatabase.countUnreadNotices("130001"));
    }
}

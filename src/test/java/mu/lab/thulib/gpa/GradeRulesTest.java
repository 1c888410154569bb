/*
 * Checks GPAInfo.setScore at band edges: 90 to 100 give 4.0 A, 89 gives 3.7 A-, 83 gives 3.3 B+,
 * 82 gives 3.0 B, 60 gives 1.0 D and 59 gives 0.0 F.
 */
package mu.lab.thulib.gpa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GradeRulesTest {

    static String grade(int score) {
        GPAInfo info = new GPAInfo();
        info.setScore(score);
        return info.gradePoint + " " + info.letterGrade;
    }

    @Test
    public void scoreBands() {
        assertEquals("4.0 A", grade(100));
        assertEquals("4.0 A", grade(90));
        assertEquals("3.7 A-", grade(89));
        assertEquals("3.3 B+", grade(83));
        assertEquals("3.0 B", grade(82));
        assertEquals("1.0 D", grade(60));
        assertEquals("0.0 F", grade(59));
    }
}

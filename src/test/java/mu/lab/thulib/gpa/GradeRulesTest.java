package mu.lab.thulib.gpa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mu.lab.tunet.Host;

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

    @Test
    public void termsWeighCreditsAndLeavePassGradesOut() {
        List<TermSummary> terms = GPALoader.summarize(GPALoader.parseScores(
                Host.server().portal.scores(Host.server().accounts.get("alice"))));
        assertEquals(2, terms.size());
        assertEquals(GPAInfo.Term.Spring, terms.get(0).term);
        TermSummary autumn = terms.get(1);
        assertEquals(3, autumn.courses.size());
        assertEquals(88.2, autumn.avgScore, 1e-9);
        assertEquals(3.58, autumn.gradePoint, 1e-9);
    }
}

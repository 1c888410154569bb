/*
 * Collects the courses of one academic year and term and recomputes the credit-weighted averages
 * each time a course is added. avgScore and gradePoint therefore cover every course added so far.
 */
package mu.lab.thulib.gpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mu.lab.tunet.TUNetApplication;

/**
 * The courses of one term with their credit-weighted average score and grade point; pass-graded
 * courses are listed but left out of both.
 */
public class TermSummary {
    final int year;
    final GPAInfo.Term term;
    final List<GPAInfo> courses = new ArrayList<>();
    public double avgScore;
    public double gradePoint;

    TermSummary(int year, GPAInfo.Term term) {
        this.year = year;
        this.term = term;
    }

    /**
     * Sums over all courses on each add and rounds to two places. With 3 credits at 90 (4.0) and 2
     * credits at 85 (3.3), avgScore is 440/5 = 88.0 and gradePoint is 18.6/5 = 3.72. With no
     * scored course both are 0.
     */
    void add(GPAInfo info) {
        courses.add(info);
        double credits = 0, scoreSum = 0, pointSum = 0;
        for (GPAInfo course : courses) {
            if (course.scored) {
                credits += course.credit;
                scoreSum += course.credit * course.score;
                pointSum += course.credit * course.gradePoint;
            }
        }
        avgScore = credits == 0 ? 0 : Math.round(scoreSum / credits * 100) / 100.0;
        gradePoint = credits == 0 ? 0 : Math.round(pointSum / credits * 100) / 100.0;
    }

    public String getTitle(Context context) {
        return year + "-" + (year + 1) + " " + term.getText(context);
    }

    /**
     * Writes one line per course; pass-graded courses get their label through the application
     * instance. trim removes the final newline.
     */
    public String toText() {
        StringBuilder text = new StringBuilder();
        for (GPAInfo course : courses) {
            text.append(course.name).append(" (").append(course.credit).append("): ")
                    .append(course.scored ? course.score + ", " + course.gradePoint + ", " + course.letterGrade
                            : course.passGrade.getText(TUNetApplication.getInstance()))
                    .append('\n');
        }
        return text.toString().trim();
    }
}

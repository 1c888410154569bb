/*
 * Holds one course row parsed from the score page and derives a grade point and letter from a
 * numeric score by walking a band table. The two enums map page text to constants and constants to
 * localized labels. describe builds a multi-line summary from those labels.
 */
package mu.lab.thulib.gpa;

import android.content.Context;

import mu.lab.tunet.R;

/**
 * One course of the score page: a numeric score with its grade point and letter, or a pass grade.
 */
public class GPAInfo {

    public enum Term {
        Autumn("秋"), Spring("春"), Summer("夏");

        final String pageText;

        Term(String pageText) {
            this.pageText = pageText;
        }

        /**
         * Indexes the resource array by ordinal, so the array must list its labels in Autumn,
         * Spring, Summer order.
         */
        public String getText(Context context) {
            return context.getResources().getStringArray(R.array.gpa_database_term_description)[ordinal()];
        }
    }

    public enum PassGrade {
        Pass("通过"), Fail("不通过"), Exempt("免修");

        final String pageText;

        PassGrade(String pageText) {
            this.pageText = pageText;
        }

        public String getText(Context context) {
            return context.getResources().getStringArray(R.array.gpa_database_passgrade_description)[ordinal()];
        }
    }

    public String name;
    public double credit;
    /**
     * True only after setScore. When false, passGrade holds the result and score, gradePoint and
     * letterGrade keep their defaults.
     */
    public boolean scored;
    public int score;
    public double gradePoint;
    public String letterGrade;
    public PassGrade passGrade;
    public int year;
    public Term term;
    public String courseProperty;

    /**
     * The grade point and letter of the lowest score of each band, highest band first.
     */
    static final int[] BAND_SCORES = {90, 87, 83, 80, 77, 73, 70, 67, 63, 60, 0};
    static final double[] BAND_POINTS = {4.0, 3.7, 3.3, 3.0, 2.7, 2.3, 2.0, 1.7, 1.3, 1.0, 0.0};
    static final String[] BAND_LETTERS = {"A", "A-", "B+", "B", "B-", "C+", "C", "C-", "D+", "D", "F"};

    void setScore(int score) {
        scored = true;
        this.score = score;
        int band = 0;
        // Stops at the first band whose lowest score is not above the score. For 88 that is band 1
        // (87), giving 3.7 and A-. The final 0 band stops the walk for any score of 0 or more.
        while (score < BAND_SCORES[band]) {
            band++;
        }
        gradePoint = BAND_POINTS[band];
        letterGrade = BAND_LETTERS[band];
    }

    public String describe(Context context) {
        String[] names = context.getResources().getStringArray(R.array.gpa_database_description_name);
        String result = names[0] + ": " + (scored ? score + " (" + gradePoint + ", " + letterGrade + ")"
                : passGrade.getText(context));
        result += "\n" + names[1] + ": " + credit;
        result += "\n" + names[2] + ": " + courseProperty;
        return result + "\n" + names[3] + ": " + year + "-" + (year + 1) + " " + term.getText(context);
    }
}

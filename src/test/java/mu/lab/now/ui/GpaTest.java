/*
 * Robolectric tests of GPACalculatorActivity against the stub server's scores. The activity's
 * dialog field is the tests' signal. It is null once loading ends and holds an error dialog titled
 * gpa_error after a failed fetch. With no stored credentials it holds a message dialog. Two tabs,
 * read through tab, show scores per course and GPA per term.
 */
package mu.lab.now.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.ui.TUNetActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpaTest {
    GPACalculatorActivity gpa;

    void open() {
        gpa = Robolectric.buildActivity(GPACalculatorActivity.class).setup().get();
    }

    RecyclerView tab(int tab, int list) {
        ((ViewPager) gpa.findViewById(R.id.pager)).setCurrentItem(tab, false);
        Host.settle();
        // Switches without animation and settles, so the page's fragment has its view before its
        // list is looked up.
        return (RecyclerView) gpa.fragments.get(tab).getView().findViewById(list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scoresPerCourseAndGpaPerTerm() throws Exception {
        TUNetApplication.setCredentials("alice", "secret123");
        open();
        // Loading is over once the activity has cleared its dialog.
        Host.waitFor(() -> gpa.dialog == null);
        RecyclerView scores = tab(0, R.id.score_list);
        assertEquals(4, scores.getAdapter().getItemCount());
        assertEquals("数据结构", text(scores.getChildAt(0), R.id.score_info_name));
        // 85 shows as 3.3, B+, matching GradeRulesTest, where 83 is B+ and 89 is already A-.
        assertEquals("85(3.3, B+)", text(scores.getChildAt(0), R.id.gpa_info_score));
        assertEquals("2025-2026 Autumn", text(scores.getChildAt(0), R.id.gpa_info_term));
        // The second course has no number score and shows Pass.
        assertEquals("Pass", text(scores.getChildAt(1), R.id.gpa_info_score));
        scores.getChildAt(0).findViewById(R.id.score_item_container).performClick();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .startsWith("Score: 85 (3.3, B+)\nCredit: 3.0"));

        RecyclerView terms = tab(1, R.id.gpa_list);
        assertEquals(2, terms.getAdapter().getItemCount());
        // Row 1 of the term list is the term of the first score; its detail dialog lists each
        // course with its credit and result.
        assertEquals("2025-2026 Autumn", text(terms.getChildAt(1), R.id.gpa_info_name));
        assertEquals("88.2", text(terms.getChildAt(1), R.id.gpa_info_credit));
        assertEquals("3.58", text(terms.getChildAt(1), R.id.gpa_info_GPA));
        terms.getChildAt(1).findViewById(R.id.gpa_item_container).performClick();
        assertTrue(((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()
                .findViewById(R.id.gpa_info_detail_context)).getText().toString().contains("体育(1) (1.0): Pass"));
    }

    @Test
    public void anAccountWithNoScoresGetsEmptyLists() throws Exception {
        // The stub account bob has no scores; loading still ends, with an empty score list.
        TUNetApplication.setCredentials("bob", "hunter22");
        open();
        Host.waitFor(() -> gpa.dialog == null);
        assertEquals(0, tab(0, R.id.score_list).getAdapter().getItemCount());
    }

    @Test
    public void aWrongPasswordOffersRetryAndCancel() throws Exception {
        TUNetApplication.setCredentials("alice", "wrong");
        open();
        Host.waitFor(() -> gpa.getString(R.string.gpa_error).equals(gpa.dialog.getTitleView().getText().toString()));
        MaterialDialog error = gpa.dialog;
        // The neutral button retries: the error dialog is replaced at once, and the second failed
        // fetch brings a new error dialog.
        error.getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(gpa.dialog != error);
        Host.waitFor(() -> gpa.dialog != error && gpa.getString(R.string.gpa_error).equals(gpa.dialog.getTitleView().getText().toString()));
        // The negative button gives up and starts TUNetActivity.
        gpa.dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(TUNetActivity.class.getName(), shadowOf(gpa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noStoredCredentialIsSaid() {
        // This test sets no credentials, and it reads the message right after setup without
        // waiting.
        open();
        assertEquals(gpa.getString(R.string.gpa_no_authentication), gpa.dialog.getContentView().getText().toString());
    }
}

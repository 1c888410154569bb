/*
 * Covers the first launch and the credential prompt. launch builds BootActivity and starts
 * whichever activity it asked for through Host.follow. That is GuideActivity on a fresh app, and
 * TUNetActivity once the guide's start button has been pressed. credentialDialog finds the prompt
 * TUNetActivity shows by its fragment tag, and enter fills both fields and presses the positive
 * button.
 */
package mu.lab.tunet.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static Activity launch() {
        return Host.follow(Robolectric.buildActivity(BootActivity.class).setup().get());
    }

    @Test
    public void guideTheFirstTimeThenMainScreen() {
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        // The indicator has one child per guide page, four in all, so the last page is index 3.
        assertEquals(4, ((ViewGroup) guide.findViewById(R.id.indicator)).getChildCount());
        View start = guide.findViewById(R.id.startButtonLayout);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
        // The start button stays hidden until the last page is reached.
        assertEquals(View.GONE, start.getVisibility());
        // smoothScroll false jumps straight to the page, so the visibility change can be checked
        // right away.
        pages.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(TUNetActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A second launch in the same test must skip the guide, because pressing start recorded
        // that it was seen.
        assertTrue(launch() instanceof TUNetActivity);
    }

    static MaterialDialog credentialDialog(TUNetActivity main) {
        // The settle comes first so the pending work that adds the dialog fragment has run before
        // it is looked up.
        Host.settle();
        CredentialChangeDialogFragment fragment = (CredentialChangeDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("credentialDialogFragment");
        return (MaterialDialog) fragment.getDialog();
    }

    static void enter(MaterialDialog dialog, String username, String password) {
        ((EditText) dialog.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void credentialPromptStoresOnlyValidCredentials() throws Exception {
        TUNetActivity main = Robolectric.buildActivity(TUNetActivity.class).setup().get();
        MaterialDialog dialog = credentialDialog(main);
        String refusal = main.getString(R.string.non_alphanumeric_username_text);

        // An empty username and one containing a space both get the same non-alphanumeric refusal,
        // and neither is stored.
        enter(dialog, "", "secret");
        assertEquals(refusal, ((TextView) dialog.findViewById(R.id.textViewAlert)).getText().toString());
        enter(dialog, "ali ce", "secret");
        assertEquals(refusal, ((TextView) dialog.findViewById(R.id.textViewAlert)).getText().toString());
        assertFalse(TUNetApplication.hasStoredCredentials());

        // Only a username of letters and digits is accepted; it is then stored and read back by
        // getUsername.
        enter(dialog, "alice", "secret");
        assertTrue(TUNetApplication.hasStoredCredentials());
        assertEquals("alice", TUNetApplication.getUsername());
    }
}

/*
 * Drives the main screen against the server fixture, with two sessions of one account open and one
 * of them carrying this device's MAC. open() stores credentials, builds TUNetActivity, taps
 * refresh and waits until no operation is in progress. The tests then read the account text and
 * session rows, log out the other session, and check that an error dialog survives recreation.
 * They also rename this device on its page with undo through the snackbar, disconnect it, and
 * check the message shown for a wrong password. Every test starts from the two sessions the
 * @Before method opens.
 */
package mu.lab.tunet.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import campus.CampusServer;
import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * MAC given to the first session, whose row is expected to read as this device.
     */
    static final String OWN_MAC = "00:11:22:33:44:55";
    ActivityController<TUNetActivity> controller;
    TUNetActivity main;
    CampusServer server = Host.server();

    @Before
    public void twoSessionsOnline() throws Exception {
        Host.wifi(RuntimeEnvironment.getApplication(), "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
        TUNetApplication.setStartConfig(TUNetApplication.StartConfig.ManualStart_ManualService);
        CampusServer.Account alice = server.accounts.get("alice");
        server.open(alice, "59.66.1.2", OWN_MAC, "Android");
        server.open(alice, "59.66.9.9", "66:77:88:99:aa:bb", "PC");
    }

    void open(String password) throws Exception {
        TUNetApplication.setCredentials("alice", password);
        controller = Robolectric.buildActivity(TUNetActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.refresh_account_button).performClick();
        // The refresh finishes asynchronously, so the helper polls the in-progress flag instead of
        // only idling the looper.
        Host.waitFor(() -> !main.isOperationInProgress());
    }

    RecyclerView sessions() {
        return (RecyclerView) main.findViewById(R.id.sessions_list);
    }

    String rowName(int row) {
        // getChildAt reads laid-out row views rather than adapter positions, so index 0 is the
        // first row drawn.
        return ((TextView) sessions().getChildAt(row).findViewById(R.id.device_name)).getText().toString();
    }

    String accountText() {
        return ((TextView) main.findViewById(R.id.account_info)).getText().toString();
    }

    @Test
    public void refreshShowsAccountAndSessions() throws Exception {
        open("secret123");
        // 3.00 M this month before the sessions, and two sessions of about 1.00 M each
        assertTrue(accountText(), accountText().startsWith("alice (Alice)\nBalance: 12.50 yuan\nTraffic: 5.0"));
        assertEquals(2, sessions().getAdapter().getItemCount());
        assertEquals("This device", rowName(0));
    }

    @Test
    public void dropAnotherSession() throws Exception {
        open("secret123");
        // Row 1 is the session with the other MAC; once it is logged out, only this device's
        // session remains on the server and in the list.
        sessions().getChildAt(1).findViewById(R.id.logout_btn).performClick();
        Host.waitFor(() -> !main.isOperationInProgress());
        assertEquals(1, server.sessions.size());
        assertEquals(OWN_MAC, server.sessions.get(0).mac);
        assertEquals(1, sessions().getAdapter().getItemCount());
    }

    @Test
    public void anErrorsDetailsOutliveARotation() throws Exception {
        open("secret123");
        main.showTitleDetailDialog("Wrong password", "The <b>password</b> is wrong.", main.getSupportFragmentManager());
        Host.settle();
        // recreate() destroys and rebuilds the activity as a rotation does, so the dialog must be
        // found again by tag in the new fragment manager.
        main = controller.recreate().get();
        Host.settle();
        DialogFragment more = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("titleDetailDialogFragment");
        assertEquals("Wrong password", ((MaterialDialog) more.getDialog()).getTitleView().getText().toString());
    }

    @Test
    public void nameTheDeviceOnItsPageThenDisconnectIt() throws Exception {
        open("secret123");
        sessions().getChildAt(0).performClick();
        // The request intent is read before following the page, so the page's result can be
        // delivered back to the main screen later.
        Intent pageIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity page = Host.follow(main);
        EditText name = (EditText) page.findViewById(R.id.devicename);
        name.setText("Lab PC");
        page.findViewById(R.id.savebtn).performClick();
        assertEquals("Lab PC", TUNetApplication.getDeviceName(OWN_MAC));
        Host.settle();
        // The snackbar action undoes the save and clears the name; it is then saved again, so the
        // later row check has a name to find.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        assertNull(TUNetApplication.getDeviceName(OWN_MAC));
        name.setText("Lab PC");
        page.findViewById(R.id.savebtn).performClick();

        // The pause and resume cycle is what brings the saved name into row 0 of the main list.
        controller.pause().resume();
        Host.settle();
        assertEquals("Lab PC", rowName(0));

        page.findViewById(R.id.disconnectButton).performClick();
        // Robolectric does not pass an activity's result back by itself, so the page's result code
        // and intent are handed to the main screen here.
        shadowOf(main).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Host.waitFor(() -> server.sessions.size() == 1);
        // The session left is the other one, whose device is PC.
        assertEquals("PC", server.sessions.get(0).device);
    }

    @Test
    public void wrongPasswordSaysTheRefreshFailed() throws Exception {
        open("wrong");
        assertEquals("Refreshing the account failed: Wrong password", accountText());
    }
}

/*
 * Drives the main screen's connect, disconnect and refresh buttons against Host's campus server,
 * with the phone on campus Wi-Fi at 59.66.1.2. Each test stores alice's credentials with a manual
 * start config and builds TUNetActivity. It then clicks a button and waits until
 * isOperationInProgress turns false. Finally it compares three things: the status text, the status
 * NetworkManagerService reports, and the sessions the server holds. notification() switches the
 * start config to automatic, so callers use it only after they have checked the screen.
 */
package mu.lab.tunet.ui;

import android.app.Notification;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.protocol.LocalDeviceInfo;
import mu.lab.tunet.backend.NetworkManagerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    TUNetActivity main;

    @Before
    public void onCampus() throws Exception {
        // Host.wifi also sets the server's client address, so every session opened here belongs to
        // 59.66.1.2.
        Host.wifi(RuntimeEnvironment.getApplication(), "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
    }

    void open(String password) throws Exception {
        // no automatic login: each test connects by hand
        TUNetApplication.setStartConfig(TUNetApplication.StartConfig.ManualStart_ManualService);
        // The start config and credentials are stored before the activity is built. Each test can
        // then pass its own password.
        TUNetApplication.setCredentials("alice", password);
        main = Robolectric.buildActivity(TUNetActivity.class).setup().get();
        Host.settle();
    }

    LocalDeviceInfo.Status connect() throws Exception {
        main.findViewById(R.id.connect_button).performClick();
        // waitFor settles the main looper and services every 20 ms and throws after 20 s, so a
        // connect that never finishes fails instead of hanging.
        Host.waitFor(() -> !main.isOperationInProgress());
        // The status is read from the service rather than the screen, so the return value does not
        // depend on the text shown.
        return NetworkManagerService.getInstance().getLocalDeviceInfo().getStatus();
    }

    String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The status notification, which the service shows while its automatic mode is on.
     */
    Notification notification() {
        // The service shows its foreground notification only in automatic mode, so the config is
        // switched and settled before the last one is read.
        TUNetApplication.setStartConfig(TUNetApplication.StartConfig.AutoStart_AutoService);
        Host.settle();
        return shadowOf(NetworkManagerService.getInstance()).getLastForegroundNotification();
    }

    @Test
    public void webLoginShowsOnlineOnScreenAndInNotification() throws Exception {
        // Web login is set explicitly; the other tests keep the default login method.
        TUNetApplication.setLoginMethod(TUNetApplication.LoginMethod.Web);
        open("secret123");
        assertEquals(LocalDeviceInfo.Status.Online, connect());
        assertEquals("Online", shown(R.id.status_summary));
        assertTrue(shown(R.id.status_details), shown(R.id.status_details).startsWith("User: alice\nTraffic: "));
        Notification n = notification();
        assertEquals("TUNet - Online", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("Traffic"));
        assertEquals(R.drawable.ic_stat_meow_online, n.getSmallIcon().getResId());
        assertEquals(main.getResources().getColor(R.color.status_Online), n.color);
    }

    @Test
    public void srunLoginThenDisconnect() throws Exception {
        open("secret123");
        assertEquals(LocalDeviceInfo.Status.Online, connect());
        // The gateway session carries the MAC that Host.wifi gave the WifiInfo.
        assertEquals("00:11:22:33:44:55", Host.server().sessions.get(0).mac);
        assertEquals("TUNet - Online", notification().extras.getString(Notification.EXTRA_TITLE));

        main.findViewById(R.id.disconnect_button).performClick();
        Host.waitFor(() -> !main.isOperationInProgress());
        assertEquals("Offline", shown(R.id.status_summary));
        assertEquals("TUNet - Offline", notification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Host.server().sessions.isEmpty());
    }

    @Test
    public void refreshShowsWhatTheGatewayReports() throws Exception {
        open("secret123");
        assertEquals("Offline", shown(R.id.status_summary));
        // bob's session is opened outside the app, on the phone's own IP and MAC. The refresh
        // therefore finds a different account online at this address and shows Hitchhiking.
        Host.server().open(Host.server().accounts.get("bob"), "59.66.1.2", "00:11:22:33:44:55", "Android");
        main.findViewById(R.id.refresh_status_button).performClick();
        Host.waitFor(() -> !main.isOperationInProgress());
        assertEquals("Hitchhiking", shown(R.id.status_summary));
    }

    @Test
    public void wrongPasswordFailsWithItsReason() throws Exception {
        open("wrong");
        // A rejected password ends in Status.Error with the password_incorrect_error text, and the
        // server holds no session.
        assertEquals(LocalDeviceInfo.Status.Error, connect());
        assertEquals(main.getString(R.string.password_incorrect_error), shown(R.id.status_summary));
        assertTrue(Host.server().sessions.isEmpty());
    }
}

package mu.lab.tunet.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetApplication.NATRouterType;
import mu.lab.tunet.backend.NetworkManagerService;
import mu.lab.tunet.protocol.LocalDeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    static final String BSSID = "aa:bb:cc:dd:ee:02";
    TUNetActivity main;
    Activity classification;
    Intent request;

    @Before
    public void behindAnUnknownRouter() throws Exception {
        Host.wifi(RuntimeEnvironment.getApplication(), "192.168.1.5", BSSID, "Lab");
        TUNetApplication.setStartConfig(TUNetApplication.StartConfig.ManualStart_ManualService);
        TUNetApplication.setCredentials("alice", "secret123");
        main = Robolectric.buildActivity(TUNetActivity.class).setup().get();
        Host.settle();
        main.findViewById(R.id.connect_button).performClick();
        // peek leaves the request queued, so Host.follow can still start it; the intent is kept to
        // match the result in receiveResult.
        request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(BSSID, request.getStringExtra("BSSID"));
        assertEquals("Lab", request.getStringExtra("SSID"));
        assertEquals(RouterClassificationActivity.ActionType.Login, request.getSerializableExtra("ActionTypeKey"));
        // follow builds RouterClassificationActivity from the queued intent, so it sees the same
        // BSSID, SSID and Login action.
        classification = Host.follow(main);
    }

    void answer(int button) throws Exception {
        classification.findViewById(button).performClick();
        // Robolectric does not pass results between activities on its own, so the classification's
        // result code and intent are handed to main here.
        shadowOf(main).receiveResult(request, shadowOf(classification).getResultCode(),
                shadowOf(classification).getResultIntent());
        // Waits until any login the answer started has finished before the tests read the stored
        // type and sessions.
        Host.waitFor(() -> !main.isOperationInProgress());
    }

    @Test
    public void onCampusWithAutoLoginLogsInThroughTheRouter() throws Exception {
        ((SwitchCompat) classification.findViewById(R.id.on_campus_switch)).setChecked(true);
        ((SwitchCompat) classification.findViewById(R.id.auto_login_switch)).setChecked(true);
        answer(R.id.button_confirm);
        assertEquals(NATRouterType.OnCampusAutoConnectEnabled, TUNetApplication.getNatRouterType(BSSID));
        assertEquals(LocalDeviceInfo.Status.Online, NetworkManagerService.getInstance().getLocalDeviceInfo().getStatus());
        // A login through the router registers the router's BSSID as the session MAC, not the
        // phone's own MAC.
        assertEquals(BSSID, Host.server().sessions.get(0).mac);
    }

    @Test
    public void offCampusIsStoredAndNoLoginTried() throws Exception {
        ((SwitchCompat) classification.findViewById(R.id.on_campus_switch)).setChecked(false);
        answer(R.id.button_confirm);
        // An off-campus answer is stored for the BSSID, and no login is attempted.
        assertEquals(NATRouterType.OffCampus, TUNetApplication.getNatRouterType(BSSID));
        assertTrue(Host.server().sessions.isEmpty());
    }

    @Test
    public void cancelStoresNothing() throws Exception {
        answer(R.id.button_cancel);
        // Cancelling leaves the BSSID at Unknown, so the next connect would ask again.
        assertEquals(NATRouterType.Unknown, TUNetApplication.getNatRouterType(BSSID));
        assertTrue(Host.server().sessions.isEmpty());
    }
}

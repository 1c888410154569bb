/*
 * Covers the experiment features. The age switch in settings starts and stops SwitchService. A
 * round picks the access point the server's age endpoint names, or ends by itself if no scan
 * results arrive. Supplicant state changes and HTTP requests each add a row to the storage table,
 * and the SSID filter accepts only the campus names. startRound() is shared by the round tests: it
 * sets up campus Wi-Fi, moves the clock forward an hour, enables age control, stores credentials
 * so a status change starts a round, then waits until the service is waiting for scan results.
 */
package mu.lab.tunet.exp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.ui.SettingActivity;
import mu.lab.tunet.util.HTTPUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResearchTest {
    Application app = RuntimeEnvironment.getApplication();
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void ageSwitchStartsAndStopsSwitchService() {
        Host.settle();
        SwitchCompat age = (SwitchCompat) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.parentCtrlSwitch);
        Host.settle();
        age.setChecked(true);
        // Each getNextStartedService or getNextStoppedService call consumes one recorded intent,
        // so the checks follow the order of the toggles.
        assertEquals(SwitchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        age.setChecked(false);
        assertEquals(SwitchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Starts an age round on campus Wi-Fi: the service asks for a scan, which reports the access
     * points in range, if any.
     */
    SwitchService startRound() throws Exception {
        Host.wifi(app, "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        TUNetApplication.setStartConfig(TUNetApplication.StartConfig.ManualStart_ManualService);
        ExpPreferences.setAgeControl(ExpPreferences.AgeControl.ENABLED_ON);
        Host.settle();
        // a status change starts a round
        TUNetApplication.setCredentials("alice", "secret123");
        SwitchService service = (SwitchService) Host.service(SwitchService.class.getName());
        // Returns only once the service flags that it is waiting for scan results, so callers
        // decide whether results ever arrive.
        Host.waitFor(() -> service.isWaitingScanResults);
        return service;
    }

    @Test
    public void aRoundSwitchesToTheAccessPointTheServerChose() throws Exception {
        // Two campus access points and one non-campus point are in range; the weaker 2.4 GHz
        // campus entry must appear in the server request, while the 5 GHz campus entry is the one
        // expected to be enabled.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Tsinghua", "aa:bb:cc:dd:ee:01", "", -70, 2412),
                ShadowScanResult.newInstance("Tsinghua-5G", "aa:bb:cc:dd:ee:03", "", -45, 5180),
                ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:66", "", -30, 2437)));
        SwitchService service = startRound();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Host.settle();
        // Advances the service's own handler looper by 15 seconds, running its delayed steps
        // without waiting in real time.
        shadowOf(service.handler.getLooper()).idleFor(Duration.ofSeconds(15));
        Host.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        // The shadow records the last enableNetwork call as a pair whose first item is the network
        // id; that id is looked up among the configured networks to read the chosen BSSID.
        int id = shadowOf(wifi).getLastEnabledNetwork().first;
        WifiConfiguration chosen = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.networkId == id) {
                chosen = c;
            }
        }
        assertEquals("AA:BB:CC:DD:EE:03", chosen.BSSID);
        // The request's results field is expected to carry scanned BSSIDs in upper case.
        assertTrue(Host.server().age.lastRequest.get("results").contains("AA:BB:CC:DD:EE:01"));
    }

    @Test
    public void aScanThatNeverReportsEndsItsRound() throws Exception {
        SwitchService service = startRound();
        // No scan-results broadcast is sent; 60 simulated seconds on the handler looper run
        // whatever delayed step ends the round, and isAgeRunning then drops.
        shadowOf(service.handler.getLooper()).idleFor(Duration.ofSeconds(60));
        Host.waitFor(() -> !service.isAgeRunning);
    }

    long rows() {
        try (Cursor c = new StorageDatabaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM storageDataTable", null)) {
            // count(*) always yields exactly one row, so moving to the first row and reading
            // column 0 gives the total.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void supplicantChangesAndHttpRequestsAreRecorded() throws Exception {
        Host.settle();
        // Counting relative to the starting value keeps the test independent of rows already
        // written during startup.
        long before = rows();
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
        Host.settle();
        assertEquals(before + 1, rows());
        // The deadline is absolute: the current time plus 5,000,000,000 nanoseconds, which is five
        // seconds.
        HTTPUtilities.sendRequest("https://net.tsinghua.edu.cn/rad_user_info.php", System.nanoTime() + 5000000000L, "", "UTF-8");
        // The HTTP row is awaited by polling rather than checked once as the supplicant row was,
        // since the request finishes on its own schedule.
        Host.waitFor(() -> rows() == before + 2);
    }

    @Test
    public void tsinghuaSsids() {
        SwitchService service = new SwitchService();
        // Only the campus SSID and its 5G variant pass; the guest variant and null are both
        // rejected.
        assertTrue(service.isTsinghuaSsid("Tsinghua"));
        assertTrue(service.isTsinghuaSsid("Tsinghua-5G"));
        assertTrue(!service.isTsinghuaSsid("Tsinghua-Guest"));
        assertTrue(!service.isTsinghuaSsid(null));
    }
}

/*
 * Tests the debug screen on campus Wi-Fi. The crazy-scan box and the age option spinner persist in
 * ExpPreferences and appear again in a new DebugActivity. The scan button reports a started scan,
 * and the scan-config button logs the campus result but not the other one. The ping button fills
 * the result text from a ping to the loopback address. The connect button adds and enables a
 * network for the typed SSID and BSSID, and the menu shares and clears the log file. log() reads
 * the whole log file as UTF-8 so that tests can search it.
 */
package mu.lab.tunet.ui;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import logging.Logger;
import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.exp.ExpPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
    Application app = RuntimeEnvironment.getApplication();
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    DebugActivity debug;

    @Before
    public void open() throws Exception {
        Host.wifi(app, "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
        debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
    }

    String log() throws Exception {
        return new String(Files.readAllBytes(Logger.getLogFile().toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void crazyScanAndAgeOptionPersist() {
        ((CheckBox) debug.findViewById(R.id.crazyScanCheckBox)).performClick();
        ((Spinner) debug.findViewById(R.id.ageOption)).setSelection(2);
        // Settling lets any posted selection callback run and store the option before the
        // preferences are read.
        Host.settle();
        assertTrue(ExpPreferences.isCrazyScan());
        // Spinner position 2 corresponds to DIRECT_SWITCH, as the reopened screen's position check
        // confirms.
        assertEquals(ExpPreferences.AgeOption.DIRECT_SWITCH, ExpPreferences.getAgeOption());
        // A second activity built from scratch must read the stored values back, showing the
        // choice outlived the first screen.
        DebugActivity again = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.crazyScanCheckBox)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.ageOption)).getSelectedItemPosition());
    }

    @Test
    public void scanAndScanConfig() throws Exception {
        debug.findViewById(R.id.scanButton).performClick();
        Host.settle();
        assertEquals("Scan was initiated", SnackbarManager.getCurrentSnackbar().getText().toString());
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Tsinghua-5G", "aa:bb:cc:dd:ee:03", "", -45, 5180),
                ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:66", "", -30, 2437)));
        debug.findViewById(R.id.scanConfigBtn).performClick();
        // The results are set after the scan button was pressed, so the config button reads the
        // newer list; only the campus result's BSSID may reach the log.
        assertTrue(log().contains("aa:bb:cc:dd:ee:03"));
        assertTrue(!log().contains("11:22:33:44:55:66"));
    }

    @Test
    public void pingTheStandInServer() throws Exception {
        ((EditText) debug.findViewById(R.id.pingURLText)).setText("127.0.0.1");
        debug.findViewById(R.id.pingButton).performClick();
        TextView result = (TextView) debug.findViewById(R.id.pingResult);
        // Polled because the ping finishes asynchronously; the summary is expected to report 10
        // packets received.
        Host.waitFor(() -> result.getText().toString().contains("10 received"));
    }

    @Test
    public void connectAddsAndEnablesTheTypedNetwork() {
        ((EditText) debug.findViewById(R.id.txtSSID)).setText("Tsinghua-5G");
        ((EditText) debug.findViewById(R.id.txtBSSID)).setText("aa:bb:cc:dd:ee:03");
        debug.findViewById(R.id.connectBtn).performClick();
        // The id of the last enabled network is matched among the configured networks to find the
        // entry the connect button added.
        int id = shadowOf(wifi).getLastEnabledNetwork().first;
        WifiConfiguration added = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.networkId == id) {
                added = c;
            }
        }
        assertNotNull(added);
        assertEquals("aa:bb:cc:dd:ee:03", added.BSSID);
        // The SSID is stored in quotes, as WifiConfiguration expects for a plain-text name, while
        // the BSSID stays exactly as typed.
        assertEquals("\"Tsinghua-5G\"", added.SSID);
    }

    @Test
    public void shareAndClearTheLog() throws Exception {
        // clickMenuItem returns whether the item was handled; after sharing, the log file is
        // expected to hold some text.
        assertTrue(shadowOf(debug).clickMenuItem(R.id.menu_item_share));
        assertTrue(log().length() > 0);
        shadowOf(debug).clickMenuItem(R.id.cleansing_log);
        // Clearing leaves an empty file in place, since log() can still read it.
        assertEquals("", log());
    }
}

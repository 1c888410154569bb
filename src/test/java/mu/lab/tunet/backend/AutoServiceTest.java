/*
 * Tests the automatic login paths. With credentials stored, the server's session list gains
 * exactly one entry after the campus Wi-Fi comes up, or after the user unlocks the screen. A boot
 * broadcast starts NetworkManagerService only under the auto-start config. Host.settle() runs
 * before each emptiness check, so earlier background work cannot add a session afterwards.
 */
package mu.lab.tunet.backend;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mu.lab.tunet.Host;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetApplication.StartConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoServiceTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logsInWhenTheCampusWifiConnects() throws Exception {
        TUNetApplication.setCredentials("alice", "secret123");
        Host.settle();
        assertTrue(Host.server().sessions.isEmpty());
        Host.wifi(app, "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
        Host.waitFor(() -> Host.server().sessions.size() == 1);
    }

    @Test
    public void logsInWhenTheUserUnlocksTheScreen() throws Exception {
        Host.wifi(app, "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.settle();
        TUNetApplication.setCredentials("alice", "secret123");
        // The pause gives any login started by storing credentials time to run while the screen is
        // off, so the empty-session check that follows shows that no login happened before the
        // unlock.
        Thread.sleep(500);
        Host.settle();
        assertTrue(Host.server().sessions.isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Host.waitFor(() -> Host.server().sessions.size() == 1);
    }

    Intent boot(StartConfig config) {
        TUNetApplication.setStartConfig(config);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Returns null when no service was started, which is how the manual-start case is told
        // apart.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceOnlyForAutoStart() {
        Host.settle();
        assertNull(boot(StartConfig.ManualStart_AutoService));
        assertEquals(NetworkManagerService.class.getName(), boot(StartConfig.AutoStart_AutoService).getComponent().getClassName());
    }
}

/*
 * Feeds AccountInfo a user profile page from the server fixture and a hand-built sessions table.
 * It checks the parsed name, balance, per-session received bytes and MAC presence, the byte total,
 * and how each session is classified against the current Wi-Fi. row() builds one session row, and
 * account() wraps the rows in nested tables under a header row.
 */
package mu.lab.tunet.protocol;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mu.lab.tunet.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    static String row(String ip, String mac, String in, String out) {
        // Cells follow the header built in account(): IP, MAC, login time, bytes in, bytes out,
        // device.
        return "<tr><td>" + ip + "</td><td>" + mac + "</td><td>2015-10-01 08:00:00</td><td>" + in
                + "</td><td>" + out + "</td><td>PC</td></tr>";
    }

    static AccountInfo account(String... rows) throws Exception {
        // The sessions table is the second table nested in the maintab cell, after a one-cell
        // table, with its header as the first row.
        String sessions = "<table class=\"maintab\"><tr><td><table><tr><td>x</td></tr></table><table>"
                + "<tr><td>IP</td><td>MAC</td><td>登录时间</td><td>入流量</td><td>出流量</td><td>终端</td></tr>"
                + String.join("", rows) + "</table></td></tr></table>";
        return new AccountInfo(Host.server().usereg.profile(Host.server().accounts.get("alice")), sessions);
    }

    @Test
    public void profileAndSessionsTable() throws Exception {
        AccountInfo info = account(row("59.66.1.2", "00:11:22:33:44:55", "1.5M", "512B"), row("59.66.9.9", "", "2K", "1G"));
        assertEquals("alice", info.getUsername());
        assertEquals("Alice", info.getUserRealName());
        assertEquals(1250, info.getBalance());
        List<AccountInfo.OnlineSession> sessions = info.getCurrentSessions();
        // Units are decimal: 1.5M reads as 1,500,000 bytes and 2K as 2000.
        assertEquals(1500000, sessions.get(0).getReceivedBytes(), 0);
        assertTrue(sessions.get(0).hasMacAddress());
        assertEquals(2000, sessions.get(1).getReceivedBytes(), 0);
        assertFalse(sessions.get(1).hasMacAddress());
        // The total adds the account's 3,000,000 bytes outside these sessions to the sessions'
        // 1,500,000 and 2000.
        assertEquals(3000000 + 1500000 + 2000, info.getTotalBytesReceived());
    }

    @Test
    public void sessionClasses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.wifi(context, "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
        AccountInfo info = account(row("59.66.1.2", "00:11:22:33:44:55", "1K", "1K"),
                row("59.66.3.3", "00:11:22:33:44:55", "1K", "1K"),
                row("59.66.4.4", "aa:bb:cc:dd:ee:01", "1K", "1K"),
                row("59.66.5.5", "66:77:88:99:aa:bb", "1K", "1K"),
                row("59.66.6.6", "", "1K", "1K"));
        List<AccountInfo.OnlineSession> s = info.getCurrentSessions();
        // Rows 0 and 1 share one MAC: row 0 has the IP passed to Host.wifi and is current, while
        // row 1 has another IP and is stale. Row 2's MAC is the BSSID passed to Host.wifi, so it
        // counts as the router. An unknown MAC means another remote device, and no MAC means
        // unspecified.
        assertEquals(AccountInfo.OnlineSession.Type.LocalDeviceCurrent, s.get(0).classify(info, context));
        assertEquals(AccountInfo.OnlineSession.Type.LocalDeviceStale, s.get(1).classify(info, context));
        assertEquals(AccountInfo.OnlineSession.Type.RouterCurrent, s.get(2).classify(info, context));
        assertEquals(AccountInfo.OnlineSession.Type.RemoteDeviceOther, s.get(3).classify(info, context));
        assertEquals(AccountInfo.OnlineSession.Type.UnspecifiedDevice, s.get(4).classify(info, context));
    }
}

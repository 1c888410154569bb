/*
 * Wraps WifiManager, exposing connection info and whether wifi is enabled.
 */
package mu.lab.tunet.util;

import android.net.wifi.WifiManager;

public interface WifiManagerAccess {
    WifiManager getWifiManager();
    ConnectionInfo getConnectionInfo();
    boolean isWifiEnabled();
}

/*
 * Reads WifiManager from the Context's WIFI_SERVICE. A null manager gives null connection info and
 * wifi disabled, and each getConnectionInfo call wraps a fresh WifiInfo.
 */
package mu.lab.tunet.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiManagerWrapper extends AbstractWifiManagerWrapper {
    public WifiManagerWrapper(Context context) {
        super((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return wifiManager == null ? null : new WifiInfoWrapper(wifiManager.getConnectionInfo());
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}

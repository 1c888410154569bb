/*
 * Adapts a WifiInfo that may be null to ConnectionInfo. A null WifiInfo gives null strings and IP
 * 0, which getNetworkTypeAndInfo treats as not connected.
 */
package mu.lab.tunet.util;

import android.net.wifi.WifiInfo;

public class WifiInfoWrapper extends AbstractWifiInfoWrapper {
    public WifiInfoWrapper(WifiInfo wifiInfo) {
        super(wifiInfo);
    }

    @Override
    public String getMacAddress() {
        return wifiInfo == null ? null : wifiInfo.getMacAddress();
    }

    @Override
    public int getIpAddress() {
        return wifiInfo == null ? 0 : wifiInfo.getIpAddress();
    }

    @Override
    public String getBssid() {
        return wifiInfo == null ? null : wifiInfo.getBSSID();
    }

    @Override
    public String getSsid() {
        return wifiInfo == null ? null : wifiInfo.getSSID();
    }
}

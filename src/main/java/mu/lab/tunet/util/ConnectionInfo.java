/*
 * Exposes the current wifi connection's WifiInfo, MAC, IPv4 integer, BSSID and SSID.
 */
package mu.lab.tunet.util;

import android.net.wifi.WifiInfo;

public interface ConnectionInfo {
    WifiInfo getWifiInfo();
    String getMacAddress();
    int getIpAddress();
    String getBssid();
    String getSsid();
}

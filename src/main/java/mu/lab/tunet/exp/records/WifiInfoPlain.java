package mu.lab.tunet.exp.records;

import android.net.wifi.WifiInfo;

/**
 * The fields of a WifiInfo as plain values, for JSON; all empty for no WifiInfo.
 */
public class WifiInfoPlain {
    String SSID;
    String BSSID;
    String macAddress;
    int ipAddress;
    int rssi;
    int linkSpeed;
    int networkId;
    String supplicantState;

    public WifiInfoPlain(WifiInfo info) {
        if (info != null) {
            SSID = info.getSSID();
            BSSID = info.getBSSID();
            macAddress = info.getMacAddress();
            ipAddress = info.getIpAddress();
            rssi = info.getRssi();
            linkSpeed = info.getLinkSpeed();
            networkId = info.getNetworkId();
            supplicantState = String.valueOf(info.getSupplicantState());
        }
    }
}

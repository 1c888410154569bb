package mu.lab.tunet.exp.records;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * A Wi-Fi record with the connection it was made on; without a WifiInfo, the current one.
 */
public class WifiRecord extends Record {
    WifiDataType type;
    WifiInfoPlain wifiInfo;

    public WifiRecord(Context context, WifiDataType type, WifiInfo wifiInfo) {
        this.type = type;
        if (wifiInfo == null) {
            WifiManager manager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiInfo = manager == null ? null : manager.getConnectionInfo();
        }
        this.wifiInfo = new WifiInfoPlain(wifiInfo);
    }
}

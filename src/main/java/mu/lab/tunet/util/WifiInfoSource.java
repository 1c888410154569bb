/*
 * Anything that can hand out an Android WifiInfo object.
 */
package mu.lab.tunet.util;

import android.net.wifi.WifiInfo;

public interface WifiInfoSource {
    WifiInfo getWifiInfo();
}

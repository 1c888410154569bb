/*
 * Wraps an Android WifiInfo so subclasses can expose it through the ConnectionInfo interface.
 */
package mu.lab.tunet.util;

import android.net.wifi.WifiInfo;

public abstract class AbstractWifiInfoWrapper implements ConnectionInfo {
	protected WifiInfo wifiInfo;
	
	public AbstractWifiInfoWrapper(WifiInfo wifiInfo) {
		this.wifiInfo = wifiInfo;
	}
	
	@Override
	public WifiInfo getWifiInfo() {
		return wifiInfo;
	}
}

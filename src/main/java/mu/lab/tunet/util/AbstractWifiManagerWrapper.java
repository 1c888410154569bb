/*
 * Holds an Android WifiManager for subclasses and hands it out through the WifiManagerAccess
 * interface.
 */
package mu.lab.tunet.util;

import android.net.wifi.WifiManager;

public abstract class AbstractWifiManagerWrapper implements WifiManagerAccess {
	protected WifiManager wifiManager;
	
	public AbstractWifiManagerWrapper(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}	
	
	@Override
	public WifiManager getWifiManager() {
		return wifiManager;
	}
}

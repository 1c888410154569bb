/*
 * Uses a Context that is also a WifiInfoSource to answer connection queries from that source while
 * Utilities.isOnline reports true.
 */
package mu.lab.tunet.util;

import android.content.Context;

import mu.lab.tunet.TUNetApplication;

public class FlymeWifiManager extends WifiManagerWrapper {
	private WifiInfoSource wifiInfoHolder = null;

	public FlymeWifiManager(Context context) {
		super(context);
		if (context instanceof WifiInfoSource) {
			this.wifiInfoHolder = (WifiInfoSource)context;
		}
	}
	
	@Override
	public ConnectionInfo getConnectionInfo() {
		// The base result is fetched first in both branches but returned only as the fallback.
		ConnectionInfo ci = super.getConnectionInfo();
		if (wifiInfoHolder != null && Utilities.isOnline(TUNetApplication.getInstance())){
			return new WifiInfoWrapper(wifiInfoHolder.getWifiInfo());
		} else {
			return ci;
		}
	}
}

/*
 * Turns a possibly null NetworkInfo into a NetStatus: a null info reads as offline with code 0,
 * otherwise connection state and network type pass through.
 */
package mu.lab.tunet.util;

import android.net.NetworkInfo;

public class DefaultNetworkInfo implements NetStatus {
	private NetworkInfo networkInfo;
	
	public DefaultNetworkInfo(NetworkInfo networkInfo){
		this.networkInfo = networkInfo;
	}

	@Override
	public boolean isOnline() {
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public int getCode() {
		return networkInfo != null ? networkInfo.getType() : 0;
	}

}

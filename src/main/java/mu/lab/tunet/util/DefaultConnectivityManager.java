/*
 * Adapts the system ConnectivityManager to NetStatusProvider, wrapping each queried NetworkInfo in
 * a DefaultNetworkInfo that tolerates a null info.
 */
package mu.lab.tunet.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class DefaultConnectivityManager implements NetStatusProvider {
	private ConnectivityManager connectivityManager;
	
	public DefaultConnectivityManager(Context context){
        // If the service lookup yields null, both getters return null instead of a status object,
        // so callers must check for null.
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

    @Override
    public NetStatus getStatusFor(int type){
        return connectivityManager != null ?
                new DefaultNetworkInfo(connectivityManager.getNetworkInfo(type))
                : null;
    }

	@Override
	public NetStatus getStatus() {
        return connectivityManager != null ?
                new DefaultNetworkInfo(connectivityManager.getActiveNetworkInfo())
                : null;
	}
}

/*
 * Builds wifi manager access and a network status provider for a Context.
 */
package mu.lab.tunet.util;

import android.content.Context;

public interface ServiceProvider {
    WifiManagerAccess getWifiManager(Context context);
    NetStatusProvider getNetStatusProvider(Context context);
}

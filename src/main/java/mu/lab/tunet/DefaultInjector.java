/*
 * Injector for devices that are not Flyme. It ignores the attached host and builds a new standard
 * Wi-Fi wrapper or connectivity wrapper for the given Context on every call.
 */
package mu.lab.tunet;

import android.content.Context;

import mu.lab.tunet.util.DefaultConnectivityManager;
import mu.lab.tunet.util.NetStatusProvider;
import mu.lab.tunet.util.WifiManagerAccess;
import mu.lab.tunet.util.WifiManagerWrapper;

public class DefaultInjector implements Injector {
    @Override
    public void attachHost(AppHost host) {

    }

    @Override
    public WifiManagerAccess getWifiManager(Context context) {
        return new WifiManagerWrapper(context);
    }

    @Override
    public NetStatusProvider getNetStatusProvider(Context context) {
        return new DefaultConnectivityManager(context);
    }
}

/*
 * Overrides DefaultInjector so that wifi access comes from a FlymeWifiManager built on the given
 * Context.
 */
package mu.lab.tunet.util;

import android.content.Context;

import mu.lab.tunet.DefaultInjector;

public class FlymeWifiManagerFactory extends DefaultInjector {
    @Override
    public WifiManagerAccess getWifiManager(Context context) {
        return new FlymeWifiManager(context);
    }
}

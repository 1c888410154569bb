package mu.lab.tunet.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mu.lab.tunet.Host;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetApplication.NATRouterType;
import mu.lab.tunet.util.Utilities.NetworkType;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeTest {
    Context context = RuntimeEnvironment.getApplication();

    NetworkType typeAt(String ip) throws Exception {
        Host.wifi(context, ip, "aa:bb:cc:dd:ee:02", "Lab");
        return Utilities.getNetworkTypeAndInfo(context).first;
    }

    @Test
    public void addressBlocksAndRouterClasses() throws Exception {
        for (String direct : new String[]{"59.66.1.2", "166.111.3.4", "101.5.6.7", "101.6.7.8", "183.173.8.9"}) {
            assertEquals(direct, NetworkType.TUNetDirect, typeAt(direct));
        }
        assertEquals(NetworkType.OffCampus, typeAt("8.8.8.8"));
        for (String nat : new String[]{"10.1.2.3", "172.16.5.6", "192.168.1.5"}) {
            assertEquals(nat, NetworkType.UnknownNAT, typeAt(nat));
        }
        NATRouterType[] classes = {NATRouterType.OnCampusAutoConnectEnabled,
                NATRouterType.OnCampusAutoConnectDisabled, NATRouterType.OffCampus};
        NetworkType[] types = {NetworkType.TUNetNATAutoConnectEnabled,
                NetworkType.TUNetNATAutoConnectDisabled, NetworkType.OffCampus};
        for (int i = 0; i < classes.length; i++) {
            TUNetApplication.setNatRouterType("AA:BB:CC:DD:EE:02", classes[i]);
            assertEquals(types[i], typeAt("192.168.1.5"));
        }
    }
}

package mu.lab.tunet;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import campus.CampusServer;
import mu.lab.tunet.backend.NetworkManagerService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone does for the app: its ANDROID_ID, its security provider, its Wi-Fi, and running
 * the app's services (Robolectric records startService and stopService and leaves the rest).
 */
public class Host {
    static final Map<String, Service> services = new HashMap<>();
    static CampusServer server;
    static int startId = 0;

    /**
     * Before the Application starts: the device id (the credentials' salt) and BouncyCastle first,
     * which serves PBEWithMD5AndDES with that salt as Android does; the stand-in servers as new.
     */
    static void prepare(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        try {
            server().reset();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.clientAddress = "127.0.0.1";
    }

    /**
     * After the Application started: the network service is there for binding.
     */
    static void started(Application app) {
        services.clear();
        Service service = service(NetworkManagerService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetworkManagerService.class), service.onBind(null));
    }

    /**
     * The stand-in university servers, started once.
     */
    public static CampusServer server() {
        if (server == null) {
            try {
                server = new CampusServer("stubs/server/campus-data.txt");
                server.start("target/stub-keystore.p12", "changeit".toCharArray());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static Service service(String className) {
        Service service = services.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(className, service);
        }
        return service;
    }

    /**
     * Delivers the service starts and stops the app asked for since the last call.
     */
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            service(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++startId);
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            // the network service stays while the activities bind it
            if (!intent.getComponent().getClassName().equals(NetworkManagerService.class.getName())) {
                Service service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.onDestroy();
                }
            }
        }
    }

    /**
     * Connects the Wi-Fi: ip as dotted IPv4, the access point's BSSID and SSID.
     */
    public static void wifi(Context context, String ip, String bssid, String ssid) throws UnknownHostException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setInetAddress(InetAddress.getByName(ip));
        server().clientAddress = ip;
        shadow.setBSSID(bssid);
        shadow.setSSID(ssid);
        shadow.setMacAddress("00:11:22:33:44:55");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /**
     * Lets the main thread and the services run their pending work.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app work until done holds, for at most twenty seconds.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        settle();
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            settle();
        }
    }

    /**
     * Starts the activity that from asked for, as the system would.
     */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}

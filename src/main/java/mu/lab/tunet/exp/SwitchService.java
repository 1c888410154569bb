/*
 * Runs background rounds that scan for the Tsinghua Wi-Fi SSIDs, send the scan, recent switch
 * attempts and connections to the age server, and switch the device to the BSSID the server names.
 * Device-status broadcasts from the bound NetworkManagerService post considerNewRound to a worker
 * thread. If it starts a scan, the scan-results broadcast or a 60 second timeout posts
 * checkScanResults, which filters the results, calls requestTargetBssid and then switchTo.
 * Connection broadcasts post WifiConnected, which records whether the connected BSSID is the one
 * switchTo aimed at. The two volatile flags tie these together: isAgeRunning blocks overlapping
 * rounds, and isWaitingScanResults lets only the first checkScanResults of a round do any work.
 */
package mu.lab.tunet.exp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import logging.Logger;
import mu.lab.tunet.MissingPlatformFeatureError;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.UserCredentialNotFoundError;
import mu.lab.tunet.backend.NetworkManagerService;
import mu.lab.tunet.exp.records.WifiInfoPlain;
import mu.lab.tunet.protocol.LocalDeviceInfo;
import mu.lab.tunet.util.ConnectionInfo;
import mu.lab.tunet.util.HTTPConnectionError;
import mu.lab.tunet.util.HTTPUtilities;
import mu.lab.tunet.util.Utilities;
import mu.lab.tunet.util.Utilities.NetworkType;
import mu.lab.tunet.util.WifiManagerAccess;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchService extends Service {

    static final String LOG_TAG = SwitchService.class.getName();
    /**
     * Exact, case-sensitive SSID names that isTsinghuaSsid accepts; only scan results and networks
     * with these names are reported or configured.
     */
    static final String[] TsinghuaSsids = {"Tsinghua", "Tsinghua-5G"};
    /**
     * The age server's address; the system property tunet.age.address points it elsewhere.
     */
    static final String AGE_ADDRESS = System.getProperty("tunet.age.address", "203.0.113.10");

    /**
     * Handler on the worker thread; checkScanResults, considerNewRound and WifiConnected are all
     * posted here, so results and both history lists are touched from that one thread.
     */
    Handler handler;
    WifiManagerAccess managerWrapper;
    /**
     * Started in onCreate and quit in onDestroy.
     */
    private HandlerThread worker;

    /**
     * True while an age round is in progress.
     */
    volatile boolean isAgeRunning = false;

    /**
     * If a round of scanning is running, this is true.
     * Otherwise, this should be false.
     */
    volatile boolean isWaitingScanResults = false;

    /**
     * List of scan results after Tsinghua SSID filtering.
     */
    private List<EapScanResult> results = new LinkedList<>();

    /**
     * List of requested switching of current round.
     */
    private List<History> switchHistory = new LinkedList<>();

    /**
     * List of connection details since last round.
     */
    List<History> connectedHistory = new LinkedList<>();

    /**
     * BSSID a switch was started to, until its connection is seen.
     */
    String switchingToBssid = null;

    /**
     * Processes the scan results of the current round, asks the age server for a target BSSID
     * and switches to it.
     */
    final Runnable checkScanResults = new Runnable() {
        @Override
        public void run() {
            // A round can post this twice, from the scan broadcast and from the 60 second timeout;
            // the flag, cleared just below, turns every later run into a no-op.
            if (!isWaitingScanResults) {
                return;
            }

            // Finishes waiting scan results.
            WifiManager manager = managerWrapper.getWifiManager();
            isWaitingScanResults = false;

            String targetBssid;
            try {
                // Replaces the results field with the filtered list that requestTargetBssid
                // serializes and findResult searches.
                filterScanResults(manager.getScanResults());

                // And tries to connect specific AP.
                if (Utilities.isOnline(SwitchService.this) && (targetBssid = requestTargetBssid()) != null) {
                    // Looks the target up in the results field, which the RSSI_FILTER branch of
                    // requestTargetBssid may have refreshed from a newer scan list.
                    EapScanResult result = findResult(targetBssid);
                    if (result != null) switchTo(result);
                    else addHistory(targetBssid, "BSSID not found!");
                }
            } catch (NullPointerException e) {
                // A null WifiManager or connection info hitting a dereference ends here, and the
                // round is still finished below.
                Logger.debug(LOG_TAG, "Failed to get scan results and switch.", e);
            }

            // Reached after a switch attempt and after a caught NullPointerException alike, so
            // considerNewRound can start later rounds.
            isAgeRunning = false;
        }
    };

    private EapScanResult findResult(String BSSID) {
        // Null, empty and all-zero targets never match; the comparison is exact, so callers pass
        // upper-case BSSIDs to match the upper-casing in EapScanResult.
        if (BSSID == null || BSSID.isEmpty() || BSSID.equals("00:00:00:00:00:00")) return null;
        for (EapScanResult result : results) {
            if (result.BSSID.equals(BSSID)) return result;
        }
        return null;
    }

    final boolean isTsinghuaSsid(String SSID) {
        boolean isKnown = false;
        for (String knownSsid : TsinghuaSsids) {
            if (knownSsid.equals(SSID)) {
                isKnown = true;
                break;
            }
        }
        return isKnown;
    }

    private List<EapScanResult> filterScanResults(List<ScanResult> rawResults) {
        // A new list on every call: the previous results are replaced, not merged.
        List<EapScanResult> results = new LinkedList<>();
        if (rawResults != null) {
            // Records elapsed time for age use.
            long elapsed = SystemClock.elapsedRealtime();

            for (ScanResult rawResult : rawResults) {
                if (isTsinghuaSsid(rawResult.SSID)) results.add(new EapScanResult(rawResult, elapsed));
            }
        }
        // Returns the same list it stores in the field.
        return SwitchService.this.results = results;
    }

    final String requestTargetBssid() {
        String BSSID = null, userId;

        try {
            userId = TUNetApplication.getUsername();
        } catch (UserCredentialNotFoundError e) {
            // Without stored credentials the request still goes out, with username NA.
            userId = "NA";
        }

        String response, requestResults, requestSwitchHistory, requestConnectedHistory, requestWifiInfo;
        try {
            ConnectionInfo connectionInfo = managerWrapper.getConnectionInfo();
            // Gson writes each object's fields under their field names, so renaming fields of
            // EapScanResult or History changes the keys the server receives.
            requestResults = gson.toJson(results);
            requestSwitchHistory = gson.toJson(switchHistory);
            requestConnectedHistory = gson.toJson(connectedHistory);
            requestWifiInfo = gson.toJson(new WifiInfoPlain(connectionInfo.getWifiInfo()));
            Logger.debug(LOG_TAG, "Age request: " + requestResults);
            Logger.debug(LOG_TAG, "Age switch history: " + requestSwitchHistory);
            Logger.debug(LOG_TAG, "Age connection history: " + requestConnectedHistory);
            Logger.debug(LOG_TAG, "Age wifiInfo: " + requestWifiInfo);

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("username", userId);
            // epoch is wall-clock time, while elapsed uses the same boot-based clock as the
            // elapsed values inside the lists.
            arguments.put("epoch", Long.toString(System.currentTimeMillis()));
            arguments.put("elapsed", Long.toString(SystemClock.elapsedRealtime()));
            arguments.put("results", requestResults);
            arguments.put("switchHistory", requestSwitchHistory);
            arguments.put("connectedHistory", requestConnectedHistory);
            arguments.put("wifiInfo", requestWifiInfo);

            String requestEncoded = HTTPUtilities.buildQuery(null, arguments, "UTF-8");
            // The deadline argument is a System.nanoTime value ten seconds ahead of now.
            response = HTTPUtilities.sendRequest("http://" + AGE_ADDRESS + "/age_online/01.age.1.arg.php",
                    System.nanoTime() + 10 * 1000000000L /* 10 sec */, requestEncoded, "UTF-8");
            // The histories are cleared only after a request got through; on a connection error
            // they are kept and sent with the next round.
            switchHistory.clear();
            connectedHistory.clear();
        } catch (MissingPlatformFeatureError | HTTPConnectionError e) {
            // BSSID is still null here, so no switch happens this round.
            return BSSID;
        }

        Logger.debug(LOG_TAG, "Age server response: " + response);
        try {
            JSONObject data = new JSONObject(response);
            // Starts from the stored option; a server-sent option replaces it and is saved for
            // later rounds.
            ExpPreferences.AgeOption option = ExpPreferences.getAgeOption();

            if (data.has("option")) {
                // The server sends an ordinal into AgeOption; an out-of-range number throws and is
                // caught below, leaving BSSID null and the stored option unchanged.
                option = ExpPreferences.AgeOption.values()[data.getInt("option")];
                ExpPreferences.setAgeOption(option);
            }

            switch (option) {
                case RSSI_FILTER:
                    // Accepts the server's BSSID only if a fresh scan list has it at or above
                    // rssiMin; e.g. with rssiMin -70, a result at -75 is rejected and logged as
                    // "Low RSSI: -75<-70!". A missing key throws and is caught below.
                    int rssiMin = data.getInt("rssiMin");
                    BSSID = data.getString("bssid").toUpperCase();

                    // Upper-casing first lets lower-case hex from the server pass, e.g.
                    // aa:bb:cc:dd:ee:ff becomes AA:BB:CC:DD:EE:FF and matches.
                    if (BSSID.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")) {
                        // Reloads the current scan list, which also replaces the results field
                        // that checkScanResults searches afterwards.
                        filterScanResults(managerWrapper.getWifiManager().getScanResults());
                        EapScanResult result = findResult(BSSID);
                        if (result == null) {
                            addHistory(BSSID, "BSSID not found!");
                            BSSID = null;
                        } else if (result.level < rssiMin){
                            addHistory(BSSID, "Low RSSI: " + result.level + "<" + rssiMin + "!");
                            BSSID = null;
                        }
                    } else {
                        BSSID = null;
                    }
                    break;

                // Only the BSSID format is checked here; whether the scan list has it is left to
                // findResult in checkScanResults.
                case DIRECT_SWITCH:
                    BSSID = data.getString("bssid").toUpperCase();
                    if (!BSSID.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")) BSSID = null;
                // DIRECT_SWITCH falls through into this empty default, so its BSSID stands; any
                // other option returns null.
                default: // Do not switch
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            // An answer not understood, such as an unknown option, switches nowhere.
        }

        return BSSID;
    }

    private boolean switchTo(@NonNull EapScanResult result) {
        Logger.debug(LOG_TAG, "Try to switch to " + result.SSID + " " + result.BSSID);

        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes, and the result's SSID had
        // its quotes stripped.
        config.SSID = "\"" + result.SSID + "\"";
        // Setting BSSID ties the configuration to this one access point rather than to any AP with
        // the SSID.
        config.BSSID = result.BSSID;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        WifiManager manager = managerWrapper.getWifiManager();
        if (manager == null) {
            Logger.debug(LOG_TAG, "Manager is null!");
            addHistory(result.BSSID, "WifiManager is null.");
            return false;
        }

        String currentBssid = managerWrapper.getConnectionInfo().getBssid();
        // Compared as exact strings against the upper-cased target; only an equal current BSSID
        // skips the switch.
        if (config.BSSID.equals(currentBssid)) {
            Logger.debug(LOG_TAG, "No need to switch: " + config.BSSID);
            addHistory(result.BSSID, "No need to switch.");
            return false;
        }

        // Disconnects before adding the network; each later failure path calls reconnect so the
        // device is not left offline.
        Logger.debug(LOG_TAG, "Disconnect: " + manager.disconnect());

        int networkId = manager.addNetwork(config);
        // addNetwork returns -1 when the configuration is rejected.
        if (networkId == -1) {
            Logger.error(LOG_TAG, "Add network failed!");
            addHistory(result.BSSID, "Add network failed.");
            manager.reconnect();
            return false;
        }

        Logger.debug(LOG_TAG, "Start to switch to " + config.SSID + " (" + config.BSSID
                + ") with networkID: " + networkId);
        // Passing true asks the system to connect to this network and disable the others.
        if (!manager.enableNetwork(networkId, true)) {
            Logger.error(LOG_TAG, "Enable network failed!");
            addHistory(result.BSSID, "Enable network failed.");
            manager.reconnect();
            return false;
        }

        // Remembered so WifiConnected can label the next connection to this BSSID as SUCCESS.
        switchingToBssid = result.BSSID;
        addHistory(result.BSSID, "Enable network succeeded :]");
        return true;
    }

    final void addHistory(String BSSID, String explain) {
        // Entries stay until requestTargetBssid sends them; each carries the boot-based time of
        // the event.
        switchHistory.add(new History(BSSID, SystemClock.elapsedRealtime(), explain));
    }

    private boolean addTsinghuaNetworks(boolean enable) {
        WifiManager manager = managerWrapper.getWifiManager();
        // Returns false only when no WifiManager is available; failures for single SSIDs are only
        // logged and still return true.
        if (manager == null) return false;

        WifiConfiguration config;
        int networkID;
        for (String ssid : TsinghuaSsids) {
            config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            networkID = manager.addNetwork(config);

            if (networkID != -1) {
                if (enable && !manager.enableNetwork(networkID, false)) {
                    Logger.error(LOG_TAG, "Enable network failed! " + ssid);
                }
            } else {
                Logger.error(LOG_TAG, "Add network failed! " + ssid);
            }
        }
        return true;
    }

    /**
     * If 1) the screen is on and it has past 5 min since the last age round or 2) it has past 17
     * min, a new round starts at this moment.
     */
    final Runnable considerNewRound = new Runnable() {

        // Starts at -1, so the first round needs only the time since boot to pass the 5 or 17
        // minute threshold.
        private long lastRoundTimeMillis = -1;

        @Override
        public void run() {
            // No new round while the previous one is still scanning or waiting on the server.
            if (isAgeRunning) return;

            Pair<NetworkType, ConnectionInfo> currentState = Utilities.getNetworkTypeAndInfo(SwitchService.this);
            String ssid = currentState.second == null ? null : Utilities.stripQuotes(currentState.second.getSsid());

            // Only starts a round on Tsinghua Direct.
            if (currentState.first != NetworkType.TUNetDirect || !isTsinghuaSsid(ssid)) return;

            long currentTime = SystemClock.elapsedRealtime();
            // Example: last round at 1,000,000 ms; at 1,300,001 ms a round starts only with the
            // screen on (gap over 300,000), while with the screen off it waits until after
            // 2,020,000 ms (gap over 1,020,000).
            if (!((Utilities.isScreenOn(SwitchService.this) && currentTime - lastRoundTimeMillis > 5 * 60 * 1000)
                    || currentTime - lastRoundTimeMillis > 17 * 60 * 1000)) {
                return;
            }

            // Now a new round starts.
            isAgeRunning = true;
            // Updated as soon as the round starts, so even a failed startScan makes the next
            // attempt wait out the interval.
            lastRoundTimeMillis = currentTime;

            // Makes sure the Tsinghua networks are configured.
            addTsinghuaNetworks(false);

            if (managerWrapper.getWifiManager().startScan()) {
                // Lets the scan-results broadcast hand this round to checkScanResults.
                isWaitingScanResults = true;
                // Ends the round with the results there are if the scan never reports.
                handler.postDelayed(checkScanResults, 60 * 1000 /* 60 sec */);
                Logger.debug(LOG_TAG, "A new round started, startScan succeeded.");
            } else {
                // Releases the round at once, since no scan broadcast will come to finish it.
                isWaitingScanResults = false;
                isAgeRunning = false;
                Logger.debug(LOG_TAG, "New round not started, startScan failed.");
            }
        }
    };

    private final BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs on the main thread; the actual work is posted to the worker handler.
            switch (intent.getAction()) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION: {
                    // Processes results of the current round after a delay.
                    if (isWaitingScanResults) {
                        // Each broadcast during the wait posts another delayed check; only the
                        // first to run acts, because it clears isWaitingScanResults.
                        handler.postDelayed(checkScanResults, 15 * 1000 /* 15 sec*/);
                    }
                    break;
                }

                case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                    // Network connected
                    long elapsedTime = SystemClock.elapsedRealtime();
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Only connected states that carry a BSSID are recorded; disconnects and other
                    // state changes are ignored.
                    if (networkInfo.isConnected() && intent.hasExtra(WifiManager.EXTRA_BSSID)) {
                        String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID).toUpperCase();

                        // Records the connection on the worker thread.
                        handler.post(new WifiConnected(SwitchService.this, bssid, elapsedTime));
                    }
                    break;
                }
                default:
                    // Unfiltered intent, do nothing.
            }
        }
    };

    /**
     * To decide whether to start a new round as early as possible, we listen events of device
     * status change.
     */
    NetworkManagerService service = null;
    /**
     * Registered only after the binding has set service, and unregistered before service is
     * nulled, so the dereference below has a bound service.
     */
    final BroadcastReceiver serviceEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any status other than NotUsingWifi asks for a round check; considerNewRound itself
            // decides whether one starts.
            if (intent.getAction().equals("mu.lab.tunet.backend.LocalDeviceStatusChanged")
                    && service.getLocalDeviceInfo().getStatus() != LocalDeviceInfo.Status.NotUsingWifi) {

                handler.post(considerNewRound);
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((NetworkManagerService.TrivialBinder)binder).getService();

            IntentFilter filter = new IntentFilter();
            filter.addAction("mu.lab.tunet.backend.LocalDeviceStatusChanged");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(serviceEventReceiver, filter);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(serviceEventReceiver);
            service = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(LOG_TAG, "> SwitchService onCreate >");

        worker = new HandlerThread("AGE Switch");
        worker.start();
        // Uses the looper of the dedicated thread, so rounds, HTTP requests and history updates
        // stay off the main thread.
        handler = new Handler(worker.getLooper());

        managerWrapper = TUNetApplication.getInstance().getWifiManager(this);

        IntentFilter filter;
        filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(systemEventReceiver, filter);

        // BIND_AUTO_CREATE creates NetworkManagerService if needed; the status receiver is
        // registered once the connection callback runs.
        bindService(new Intent(getApplicationContext(), NetworkManagerService.class),
                connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Bindings and receivers are released before the worker is quit, so no new work gets
        // posted to a dead handler.
        unbindService(connection);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(serviceEventReceiver);

        unregisterReceiver(systemEventReceiver);
        // Adds the Tsinghua configurations again without enabling them.
        addTsinghuaNetworks(false);

        // quit discards round checks and WifiConnected tasks still queued.
        worker.quit(); /* quit immediately */
        Logger.debug(LOG_TAG, "< SwitchService onDestroy <");

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    /**
     * Copy of a scan result sent to the age server, with its field names used as JSON keys.
     */
    public static class EapScanResult {

        String SSID;
        String BSSID;
        int frequency = -1;
        /**
         * The defaults stay only for fields the constructor does not fill; timestamp stays -1
         * below API 17.
         */
        int level = -200;
        long timestamp = -1;
        /**
         * Shared boot-based time at which filterScanResults built the list.
         */
        long elapsed = -1;

        /**
         * Converts Android's ScanResult into Age's EapScanResult.
         * @param source raw ScanResult
         * @param elapsed result receiving moment expressed in elapsedRealtime
         */
        EapScanResult(ScanResult source, long elapsed) {
            SSID = Utilities.stripQuotes(source.SSID);
            BSSID = source.BSSID.toUpperCase();
            frequency = source.frequency;
            level = source.level;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                timestamp = source.timestamp;
            this.elapsed = elapsed;
        }
    }

    /**
     * 无线AP切换状态
     * 对信息进行了再次精简
     */
    public static class History {
        String BSSID;
        long elapsed = -1;
        /**
         * Stays null when the two-argument constructor is used.
         */
        String explain = null;

        public History(String BSSID, long elapsed) {
            this.BSSID = BSSID;
            this.elapsed = elapsed;
        }
        public History(String BSSID, long elapsed, String explain) {
            this(BSSID, elapsed);
            this.explain = explain;
        }
    }

    /**
     * Shared serializer for the request lists and connection info.
     */
    static private Gson gson = new Gson();

    /**
     * Posted to the worker for each connection event, so it reads and writes switchingToBssid and
     * connectedHistory on the same thread as switchTo and requestTargetBssid.
     */
    static class WifiConnected implements Runnable {
        final SwitchService owner;
        String BSSID;
        long elapsedTime = -1;

        public WifiConnected(SwitchService switchService, String BSSID, long elapsedTime) {
            owner = switchService;
            this.BSSID = BSSID;
            this.elapsedTime = elapsedTime;
        }

        @Override
        public void run() {
            // A match labels the entry SUCCESS and clears the pending target, so a later reconnect
            // to the same AP is labelled UNKNOWN.
            if (owner.switchingToBssid != null && owner.switchingToBssid.equals(BSSID)) {
                owner.connectedHistory.add(new History(BSSID, elapsedTime, "SUCCESS"));
                owner.switchingToBssid = null;
            } else {
                owner.connectedHistory.add(new History(BSSID, elapsedTime, "UNKNOWN"));
            }
        }
    }
}

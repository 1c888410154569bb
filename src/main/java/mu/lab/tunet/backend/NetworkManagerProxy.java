/*
 * Client-side handle to NetworkManagerService. It binds on construction, sends each request as a
 * startService intent tagged with a TaskConfiguration serial, and routes the service's local
 * broadcasts back to per-request listeners and to registered state callbacks. When the bind
 * completes, it copies the service's device and account info, notifies callbacks, and only then
 * registers its receiver. Request listeners stay in a serial-keyed map until a completion
 * broadcast removes them; progress reports leave them in place. unbindService undoes both the
 * receiver registration and the bind.
 */
package mu.lab.tunet.backend;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;

import java.util.LinkedList;
import java.util.List;

import logging.Logger;
import mu.lab.tunet.backend.NetworkManagerService.ProgressReportType;
import mu.lab.tunet.protocol.AccountInfo;
import mu.lab.tunet.protocol.LocalDeviceInfo;

public class NetworkManagerProxy {
    public static final String LogTag = NetworkManagerProxy.class.getName();
    Context context;
    NetworkManagerService service = null;

    /**
     * Cached snapshots. localDeviceInfo starts from the current network status, while accountInfo
     * stays null until the service connects. Both are replaced from the service on connect and on
     * their change broadcasts.
     */
    LocalDeviceInfo localDeviceInfo = null;
    AccountInfo accountInfo = null;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public LocalDeviceInfo getLocalDeviceInfo() {
        return localDeviceInfo;
    }


    /**
     * onServiceDisconnected only clears the service reference. The receiver stays registered and
     * the cached info keeps its last values.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.
            NetworkManagerService.TrivialBinder binder = (NetworkManagerService.TrivialBinder) service;
            // The cast works only with the service's own local TrivialBinder, which hands back the
            // service instance for direct calls.
            NetworkManagerProxy.this.service = binder.getService();
            NetworkManagerProxy.this.localDeviceInfo = NetworkManagerProxy.this.service.getLocalDeviceInfo();
            NetworkManagerProxy.this.accountInfo = NetworkManagerProxy.this.service.getAccountInfo();

            // Callbacks run after the cache is refreshed, so they can call getLocalDeviceInfo and
            // getAccountInfo at once.
            for (ServiceCallbacks client : stateChangeListeners) {
                client.onServiceConnected();
            }
            // These six actions are exactly the cases ResponseReceiver handles, so a new broadcast
            // needs both an addAction here and a case there.
            IntentFilter intentFilter = new IntentFilter("mu.lab.tunet.backend.RequestCompleted");
            intentFilter.addAction("mu.lab.tunet.backend.LocalDeviceStatusChanged");
            intentFilter.addAction("mu.lab.tunet.backend.AccountInfoChanged");
            intentFilter.addAction("mu.lab.tunet.backend.ProgressReport");
            intentFilter.addAction("mu.lab.tunet.backend.WifiConnected");
            intentFilter.addAction("mu.lab.tunet.backend.WifiDisconnected");
            LocalBroadcastManager.getInstance(NetworkManagerProxy.this.context).registerReceiver(NetworkManagerProxy.this.responseReceiver, intentFilter);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            NetworkManagerProxy.this.service = null;
        }
    };

    /**
     * A plain list with no duplicate check: a callback added twice fires twice, and remove drops
     * only its first occurrence.
     */
    List<ServiceCallbacks> stateChangeListeners = new LinkedList<>();

    public NetworkManagerProxy(Context context) {
        this.context = context;
        // Gives callers device status before the asynchronous bind finishes; BIND_AUTO_CREATE
        // creates the service if it is not running.
        this.localDeviceInfo = LocalDeviceInfo.currentNetworkStatus(context);
        this.bindToService();
    }

    private void bindToService() {
        Intent intent = new Intent(context, NetworkManagerService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(responseReceiver);
        context.unbindService(connection);
    }

    public void addStateChangeListener(ServiceCallbacks listener) {
        stateChangeListeners.add(listener);
    }

    public void removeStateChangeListener(ServiceCallbacks listener) {
        stateChangeListeners.remove(listener);
    }

    /**
     * Pending request listeners keyed by serial; put replaces any listener already stored under
     * the same serial.
     */
    LongSparseArray<ServiceListener> progressListeners = new LongSparseArray<>();

    /**
     * The listener is stored and told onRequestSent before startService, so even an immediate
     * broadcast finds it. With a null listener, the request's broadcasts are logged as unknown
     * serials.
     */
    private long sendRequest(Intent intent, TaskConfiguration taskConfiguration, ServiceListener listener) {
        intent.putExtra("mu.lab.tunet.backend.TaskConfiguration", taskConfiguration);
        if (listener != null) {
            progressListeners.put(taskConfiguration.getSerial(), listener);
            listener.onRequestSent();
        }
        Logger.info(LogTag, String.format("sending service request #%d action = %s", taskConfiguration.getSerial(), intent.getAction()));
        context.startService(intent);
        // The serial is the key that later progress and completion broadcasts carry.
        return taskConfiguration.getSerial();
    }

    /**
     * Each request method builds an explicit intent for the service with an action and extras
     * under fixed key strings the service must read, then hands it to sendRequest.
     */
    public long requestConnect(String username, String passwordMD5, String mac, boolean autoDropStale, TaskConfiguration taskConfiguration, ConnectProgressListener listener) {
        Intent intent = new Intent(context, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.Connect");
        intent.putExtra("mu.lab.tunet.backend.Username", username);
        intent.putExtra("mu.lab.tunet.backend.PasswordMD5", passwordMD5);
        intent.putExtra("mu.lab.tunet.backend.MacAddress", mac);
        intent.putExtra("mu.lab.tunet.backend.AutoDropStale", autoDropStale);
        return sendRequest(intent, taskConfiguration, listener);
    }

    public long requestDisconnect(String username, String disabledBssid, TaskConfiguration taskConfiguration, DisconnectListener listener) {
        Intent intent = new Intent(context, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.Disconnect");
        intent.putExtra("mu.lab.tunet.backend.Username", username);
        intent.putExtra("mu.lab.tunet.backend.DisabledBSSID", disabledBssid);
        return sendRequest(intent, taskConfiguration, listener);
    }

    /**
     * The session object goes into the intent as an extra, so AccountInfo.OnlineSession must be
     * Serializable or Parcelable.
     */
    public long requestDisconnectThroughUsereg(AccountInfo.OnlineSession onlineSession, String username, String passwordMd5, String disabledBssid, TaskConfiguration taskConfiguration, UseregDisconnectListener listener) {
        Intent intent = new Intent(context, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.DisconnectThroughUsereg");
        intent.putExtra("mu.lab.tunet.backend.Session", onlineSession);
        intent.putExtra("mu.lab.tunet.backend.Username", username);
        intent.putExtra("mu.lab.tunet.backend.PasswordMD5", passwordMd5);
        intent.putExtra("mu.lab.tunet.backend.DisabledBSSID", disabledBssid);
        return sendRequest(intent, taskConfiguration, listener);
    }

    public long requestRefreshStatus(String username, TaskConfiguration taskConfiguration, RefreshStatusListener listener) {
        Intent intent = new Intent(context, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.RefreshStatus");
        intent.putExtra("mu.lab.tunet.backend.Username", username);
        return sendRequest(intent, taskConfiguration, listener);
    }

    public long requestRefreshAccountInfo(String username, String passwordMd5, TaskConfiguration taskConfiguration, RefreshAccountListener listener) {
        Intent intent = new Intent(context, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.RefreshAccountInfo");
        intent.putExtra("mu.lab.tunet.backend.Username", username);
        intent.putExtra("mu.lab.tunet.backend.PasswordMD5", passwordMd5);
        return sendRequest(intent, taskConfiguration, listener);
    }

    ResponseReceiver responseReceiver = new ResponseReceiver();

    private class ResponseReceiver extends BroadcastReceiver {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions without a case here are ignored.
            switch (intent.getAction()) {
                // The listener receives the original request action and all extras, then is
                // removed, so a repeat completion for the same serial only logs a warning. A
                // missing serial or action is logged and leaves the listener registered.
                case "mu.lab.tunet.backend.RequestCompleted":
                    if (intent.hasExtra("mu.lab.tunet.backend.RequestSerial")) {
                        long requestSerial = intent.getLongExtra("mu.lab.tunet.backend.RequestSerial", -1);
                        ServiceListener listener = progressListeners.get(requestSerial);
                        if (listener != null) {
                            if (intent.hasExtra("mu.lab.tunet.backend.RequestCompletedOriginalAction")) {
                                listener.onEvent(intent.getStringExtra("mu.lab.tunet.backend.RequestCompletedOriginalAction"), intent.getExtras());
                                Logger.info(LogTag, String.format("listener.requestCompleted called for request #%d", requestSerial));
                                progressListeners.remove(requestSerial);
                            } else {
                                Logger.warn(LogTag, "requestCompleted broadcast without original action: " + intent);
                            }
                        } else {
                            Logger.warn(LogTag, "requestCompleted broadcast with an nonexist serial " + requestSerial);
                        }
                    } else {
                        Logger.warn(LogTag, "requestCompleted broadcast without request serial: " + intent);
                    }
                    break;
                case "mu.lab.tunet.backend.LocalDeviceStatusChanged":
                    // The cache is re-read from the bound service before callbacks run, so they
                    // see the new state.
                    NetworkManagerProxy.this.localDeviceInfo = NetworkManagerProxy.this.service.getLocalDeviceInfo();
                    for (ServiceCallbacks client : NetworkManagerProxy.this.stateChangeListeners)
                        client.onLocalDeviceStatusChanged();
                    break;
                case "mu.lab.tunet.backend.AccountInfoChanged":
                    NetworkManagerProxy.this.accountInfo = NetworkManagerProxy.this.service.getAccountInfo();
                    for (ServiceCallbacks client : stateChangeListeners)
                        client.onAccountInfoChanged();
                    break;
                case "mu.lab.tunet.backend.ProgressReport":
                    if (intent.hasExtra("mu.lab.tunet.backend.RequestSerial")) {
                        long requestSerial = intent.getLongExtra("mu.lab.tunet.backend.RequestSerial", -1);
                        ServiceListener listener = progressListeners.get(requestSerial);
                        if (listener != null) {
                            // The report type travels as an enum ordinal and is decoded with
                            // values()[ordinal], so sender and receiver must share the same
                            // constant order.
                            if (intent.hasExtra("mu.lab.tunet.backend.ProgressReportType"))
                                listener.onProgress(ProgressReportType.values()[intent.getIntExtra("mu.lab.tunet.backend.ProgressReportType", ProgressReportType.LoginFirstAttempFinished.ordinal())], intent.getExtras());
                            else {
                                Logger.warn(LogTag, "progressReport broadcast without report type: " + intent);
                            }
                        } else {
                            Logger.warn(LogTag, "progressReport broadcast with an nonexist serial " + requestSerial);
                        }
                    } else {
                        Logger.warn(LogTag, "progressReport broadcast without request serial:" + intent);
                    }
                    break;
                case "mu.lab.tunet.backend.WifiConnected":
                    // Wifi events only call onWifiStateChanged on every listener; cached info is
                    // untouched.
                    for (ServiceCallbacks callbacks : stateChangeListeners)
                        callbacks.onWifiStateChanged(true);
                    break;
                case "mu.lab.tunet.backend.WifiDisconnected":
                    for (ServiceCallbacks callbacks : stateChangeListeners)
                        callbacks.onWifiStateChanged(false);
                    break;
            }
        }
    }
}

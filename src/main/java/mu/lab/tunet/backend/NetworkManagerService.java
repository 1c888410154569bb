/*
 * Runs the network login logic as a long-lived Android service. Outside intents arrive in
 * onStartCommand, and internal requests are built by the schedule methods. Both become messages on
 * one background HandlerThread, whose handler passes each intent to dispatchAction, which calls
 * the matching NetworkStateMachine method. The state machine answers through the report methods,
 * which refresh the foreground notification and send local broadcasts to the UI; per-request
 * replies go out only for user requests carrying a serial. Preference changes reconfigure the
 * state machine and notification, screen and network events come in through a registered receiver,
 * and account details are pushed to the feedback and push agents.
 */
package mu.lab.tunet.backend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetException;
import mu.lab.tunet.TUNetUncaughtExceptionHandler;
import mu.lab.tunet.protocol.AccountInfo;
import mu.lab.tunet.protocol.LocalDeviceInfo;
import mu.lab.tunet.protocol.UseregUtilities;
import mu.lab.tunet.ui.TUNetActivity;
import mu.lab.tunet.util.Utilities;

/**
 * Acts as the TaskScheduler handed to the state machine, so the state machine's schedule and
 * report calls come back into this object.
 */
public class NetworkManagerService extends Service implements TaskScheduler {
    static final String LogTag = NetworkManagerService.class.getName();
    /**
     * Assigned in onCreate and cleared in onDestroy, so getInstance returns null whenever no
     * service object is alive.
     */
    private static NetworkManagerService instance;
    /**
     * Written once in onCreate and read later from other threads; volatile makes the assignment
     * visible to them.
     */
    private volatile Looper serviceLooper;
    /**
     * Every task message goes through this handler, so dispatchAction runs on the HandlerThread
     * one intent at a time, never two at once.
     */
    private volatile ServiceHandler serviceHandler;
    private LocalBroadcastManager broadcastManager;
    private PendingIntent notificationIntent;
    /**
     * Created with the service, registered in onCreate for screen and network actions, and
     * unregistered in onDestroy.
     */
    private SystemEventReceiver systemEventReceiver = new SystemEventReceiver();
    /**
     * Shared between threads: dispatchAction calls it on the handler thread, while the preference
     * listener and the getters call it from their own callers' threads.
     */
    NetworkStateMachine stateMachine;
    FeedbackAgent feedbackAgent;
    PushAgent mPushAgent;

    /**
     * Sent as an ordinal in ProgressReport broadcasts, so receivers identify the type by position;
     * reordering or inserting constants changes what they read.
     */
    enum ProgressReportType {
        LoginFirstAttempFinished,
        LoginAutoDropFinished
    }

    /**
     * Its strings serve both as keys in the feedback contact map and as alias types for the push
     * agent, so renaming one changes both.
     */
    enum UmengAliasTypeSID {
        Username,
        RealName,
        CampusNumber;

        public String getUmengAliasTypeSID() {
            switch (this) {
                case Username:
                    return "username";
                case RealName:
                    return "real_name";
                case CampusNumber:
                    return "campus_number";
                // Unreachable for the three current constants; null would come back only for a
                // constant added without a case.
                default:
                    return null;
            }
        }
    }

    /**
     * Keys are matched exactly except "type:", which is a prefix covering a whole family of keys;
     * any other key is ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (key.equals("uidBASE64")) {
                        stateMachine.onAccountPreferenceChanged();
                    } else if (key.startsWith("type:")) {
                        stateMachine.onNatTypePreferenceChanged();
                    } else if (key.equals("startconfig")) {
                        if (TUNetApplication.isAutoServiceEnabled()) {
                            // Reads the current device and account info, so the notification shows
                            // the present state the moment foreground mode starts.
                            startForegroundNotification(getLocalDeviceInfo(), getAccountInfo());
                        } else {
                            // Passing true also removes the notification.
                            stopForeground(true);
                        }
                        stateMachine.onAutoServicePreferenceChanged();
                    } else if (key.equals("notification_style")) {
                        if (TUNetApplication.isAutoServiceEnabled()) {
                            // Only rebuilt while auto service is on, because otherwise no
                            // foreground notification is showing to restyle.
                            Notification notification = buildNotification(getLocalDeviceInfo(), getAccountInfo());
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Uses id 1, the same as startForeground, so the existing notification
                            // is replaced in place rather than a second one appearing.
                            notificationManager.notify(1, notification);
                        }
                    }
                }
            };


    /**
     * Null before onCreate and after onDestroy, so callers must check the result.
     */
    public static NetworkManagerService getInstance() {
        return instance;
    }

    /**
     * Comes straight from the state machine and may be null; buildNotification and
     * syncUmengUserInfo both treat null as "no account data".
     */
    public AccountInfo getAccountInfo() {
        return stateMachine.getAccountInfo();
    }

    public LocalDeviceInfo getLocalDeviceInfo() {
        return stateMachine.getLocalDeviceInfo();
    }

    /**
     * Only intents carrying a TaskConfiguration are queued; its order picks front or back. The
     * startId travels in the message so the handler can later call stopSelf(startId).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart a killed service and deliver a null intent,
        // which is only logged here.
        if (intent != null) {
            Logger.debug(LogTag, "External request (" + intent.getAction() + ") received.");
            if (intent.hasExtra("mu.lab.tunet.backend.TaskConfiguration")) {
                TaskConfiguration taskConfig = intent.getParcelableExtra("mu.lab.tunet.backend.TaskConfiguration");
                switch (taskConfig.getOrder()) {
                    case PutAtFront:
                        // Front insertion lets this request run before every task already waiting,
                        // internal ones included.
                        if (!serviceHandler.enqueueExternalTaskAtFront(intent, startId)) {
                            Logger.warn(LogTag, "scheduleExternalMessageAtFront failed!");
                        }
                        break;
                    case WaitAtEnd:
                        if (!serviceHandler.enqueueExternalTask(intent, startId)) {
                            Logger.warn(LogTag, "scheduleExternalMessage failed!");
                        }
                        break;
                }
            } else {
                Logger.debug(LogTag, "Service received intent with NO TaskConfig!");
            }
        } else {
            Logger.debug(LogTag, "Service received NULL intent!");
        }

        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // The handler, its thread and the state machine are all built here. The state machine is
        // created after the handler because this service is passed to it as its scheduler.
        super.onCreate();

        new TUNetUncaughtExceptionHandler();
        UseregUtilities.register();
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        HandlerThread thread = new HandlerThread("NetworkManagerService");
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(this, serviceLooper);

        // The activity opens with its declared parent stack behind it, so Back from the
        // notification's target walks up those parents.
        Intent notificationIntent = new Intent(this, TUNetActivity.class);
        // Pending intent for notification.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(TUNetActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras.
        this.notificationIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        stateMachine = new NetworkStateMachine(this, this);
        // Must run before the notification below, since getLocalDeviceInfo and getAccountInfo read
        // from the state machine.
        stateMachine.onCreate();

        if (TUNetApplication.isAutoServiceEnabled()) {
            startForegroundNotification(getLocalDeviceInfo(), getAccountInfo());
        }

        // The listener is kept in a final field so the very same object can be unregistered in
        // onDestroy.
        TUNetApplication.registerPreferenceListener(preferenceChangeListener);
        // register
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Screen on and off broadcasts reach only receivers registered at run time, which is why
        // these actions are registered here in code.
        registerReceiver(systemEventReceiver, filter);

        //umeng feedback
        feedbackAgent = new FeedbackAgent(this);
        //umeng push notification
        mPushAgent = PushAgent.getInstance(this);
        // The push agent is enabled only if it is not already on.
        if (!mPushAgent.isEnabled()) {
            mPushAgent.enable();
        }
    }

    @Override
    public void onDestroy() {
        // Event sources are removed first so no new work arrives, then the looper is stopped.
        unregisterReceiver(systemEventReceiver);
        TUNetApplication.unregisterPreferenceListener(preferenceChangeListener);
        // Quitting the looper discards every queued message, delayed ones included, without
        // running them.
        serviceLooper.quit();
        instance = null;
        UseregUtilities.unregister();
        Logger.debug(LogTag, "< NetworkManagerService onDestroy <");
        super.onDestroy();
    }

    /**
     * Returns a new binder on each call; it gives in-process clients direct access to this service
     * object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Simple trivial binding
        return new TrivialBinder(this);
    }

    /**
     * Runs on the handler thread. The action string picks the state machine method, and the
     * TaskConfiguration read back from the intent is passed along to it. An action matching no
     * case does nothing.
     */
    protected void dispatchAction(Intent intent) {
        String action = intent.getAction();

        TaskConfiguration taskConfig = intent.getParcelableExtra("mu.lab.tunet.backend.TaskConfiguration");

        // A switch on strings compares with equals, so actions must match exactly, including the
        // package prefix.
        switch (action) {
            case "mu.lab.tunet.backend.UserPresent": {
                stateMachine.onUserPresent(taskConfig);
                break;
            }
            case "mu.lab.tunet.backend.UserLeft": {
                stateMachine.onUserLeft(taskConfig);
                break;
            }
            case "mu.lab.tunet.backend.PossibleWifiChanges": {
                stateMachine.onPossibleWifiChanges(taskConfig);
                break;
            }
            case "mu.lab.tunet.backend.Connect": {
                // Credentials and MAC address travel as plain string extras set by scheduleConnect
                // or by an outside sender.
                String username = intent.getStringExtra("mu.lab.tunet.backend.Username");
                String passwordMD5 = intent.getStringExtra("mu.lab.tunet.backend.PasswordMD5");
                String macAddress = intent.getStringExtra("mu.lab.tunet.backend.MacAddress");
                // Stale-session auto drop defaults to true when the extra is absent. scheduleConnect
                // never sets it.
                boolean autoDrop = intent.getBooleanExtra("mu.lab.tunet.backend.AutoDropStale", true);
                stateMachine.onLoginAction(username, passwordMD5, macAddress, autoDrop, taskConfig);
                break;
            }
            case "mu.lab.tunet.backend.Disconnect": {
                String disabledBSSID = intent.getStringExtra("mu.lab.tunet.backend.DisabledBSSID");
                stateMachine.onLogoutAction(disabledBSSID, taskConfig);
                break;
            }
            case "mu.lab.tunet.backend.DisconnectThroughUsereg": {
                // Passes the session to end along with the credentials and the BSSID to the state
                // machine's usereg logout path.
                AccountInfo.OnlineSession session = intent.getParcelableExtra("mu.lab.tunet.backend.Session");
                String username = intent.getStringExtra("mu.lab.tunet.backend.Username");
                String password = intent.getStringExtra("mu.lab.tunet.backend.PasswordMD5");
                String disabledBSSID = intent.getStringExtra("mu.lab.tunet.backend.DisabledBSSID");
                stateMachine.onLogoutThroughUseregAction(session, username, password, disabledBSSID, taskConfig);
                break;
            }
            case "mu.lab.tunet.backend.RefreshStatus": {
                String username = intent.getStringExtra("mu.lab.tunet.backend.Username");
                // Only the username is needed to refresh local device status; account refresh and
                // stale drop also need the password hash.
                stateMachine.onRefreshLocalDeviceInfoAction(username, taskConfig);
                break;
            }
            case "mu.lab.tunet.backend.RefreshAccountInfo": {
                String username = intent.getStringExtra("mu.lab.tunet.backend.Username");
                String password = intent.getStringExtra("mu.lab.tunet.backend.PasswordMD5");
                stateMachine.onRefreshAccountInfoAction(username, password, taskConfig);
                break;
            }
            case "mu.lab.tunet.backend.DropStaleSessions": {
                String username = intent.getStringExtra("mu.lab.tunet.backend.Username");
                String password = intent.getStringExtra("mu.lab.tunet.backend.PasswordMD5");
                stateMachine.onDropStaleSessionsAction(username, password, taskConfig);
                break;
            }
        }
    }

    /**
     * Removes only internal messages; external ones stay queued so each one still reaches its
     * stopSelf(startId) check.
     */
    @Override
    public void cancelPendingTasks() {
        serviceHandler.cancelPendingTasks();
    }

    /**
     * Stores the configuration in the intent so dispatchAction can read it back. A positive delay
     * wins over order: delay 3000 with PutAtFront is appended 3000 ms later, not put at the front.
     * With no delay, PutAtFront jumps the queue and anything else is appended. Returns false if
     * the handler's looper is quitting.
     */
    private boolean scheduleTask(Intent intent, TaskConfiguration taskConfiguration) {
        intent.putExtra("mu.lab.tunet.backend.TaskConfiguration", taskConfiguration);
        if (taskConfiguration.getDelayMillis() > 0) {
            return serviceHandler.enqueueTaskDelayed(intent, taskConfiguration.getDelayMillis());
        } else if (taskConfiguration.getOrder() == TaskConfiguration.TaskOrder.PutAtFront) {
            return serviceHandler.enqueueTaskAtFront(intent);
        } else {
            return serviceHandler.enqueueTask(intent);
        }
    }

    /**
     * Each schedule method builds an explicit intent for this class but never calls startService;
     * the intent goes straight into the handler as an internal message, so finishing it never
     * calls stopSelf.
     */
    @Override
    public boolean scheduleRefreshStatus(String username, TaskConfiguration taskConfiguration) {
        Intent intent = new Intent(this, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.RefreshStatus");
        intent.putExtra("mu.lab.tunet.backend.Username", username);
        return scheduleTask(intent, taskConfiguration);
    }

    @Override
    public boolean scheduleRefreshAccountInfo(String username, String passwordMD5, TaskConfiguration taskConfiguration) {
        Intent intent = new Intent(this, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.RefreshAccountInfo");
        intent.putExtra("mu.lab.tunet.backend.Username", username);
        intent.putExtra("mu.lab.tunet.backend.PasswordMD5", passwordMD5);
        return scheduleTask(intent, taskConfiguration);
    }

    @Override
    public boolean scheduleDropStaleSessions(String username, String passwordMD5, TaskConfiguration taskConfiguration) {
        Intent intent = new Intent(this, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.DropStaleSessions");
        intent.putExtra("mu.lab.tunet.backend.Username", username);
        intent.putExtra("mu.lab.tunet.backend.PasswordMD5", passwordMD5);
        return scheduleTask(intent, taskConfiguration);
    }

    @Override
    public boolean scheduleConnect(String username, String passwordMD5, String macAddress, TaskConfiguration taskConfiguration) {
        Intent intent = new Intent(this, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.Connect");
        intent.putExtra("mu.lab.tunet.backend.Username", username);
        intent.putExtra("mu.lab.tunet.backend.PasswordMD5", passwordMD5);
        intent.putExtra("mu.lab.tunet.backend.MacAddress", macAddress);
        return scheduleTask(intent, taskConfiguration);
    }

    @Override
    public boolean scheduleDisconnect(String disabledBSSID, TaskConfiguration taskConfiguration) {
        Intent intent = new Intent(this, NetworkManagerService.class);
        intent.setAction("mu.lab.tunet.backend.Disconnect");
        intent.putExtra("mu.lab.tunet.backend.Username", disabledBSSID);
        return scheduleTask(intent, taskConfiguration);
    }


    /**
     * Looks up the status's style attribute inside the style chosen by the notification icon
     * setting. It yields 0 when the attribute is absent. The TypedArray must be recycled once
     * read.
     */
    private int getStatusStyleResId(LocalDeviceInfo.Status status) {
        TypedArray array = obtainStyledAttributes(TUNetApplication.getNotificationIconRes(), new int[]{status.getStyle()});
        int id = array.getResourceId(0, 0);
        array.recycle();
        return id;
    }

    /**
     * Maps each listed status to a color resource; any other status gets dark gray.
     */
    private int getStatusColor(LocalDeviceInfo.Status status) {
        int color;
        switch (status) {
            case Online:
                color = getResources().getColor(2131492940);
                break;
            case ConnectedToOffCampusNetwork:
                color = getResources().getColor(2131492952);
                break;
            case ConnectedUnknownNATNetwork:
                color = getResources().getColor(2131492942);
                break;
            case NotUsingWifi:
                color = getResources().getColor(2131492941);
                break;
            case Hitchhiking:
                color = getResources().getColor(2131492953);
                break;
            case Error:
                color = getResources().getColor(2131492956);
                break;
            case Offline:
                color = getResources().getColor(2131492957);
                break;
            default:
                color = Color.DKGRAY;
                break;
        }
        return color;
    }

    /**
     * Byte counts of -1 mean unknown, and a null accountInfo counts as unknown. Both unknown gives
     * an empty summary. Local 500 bytes with account -1 gives the label, "≥" and the formatted 500
     * bytes. Local 100 with account 800 gives "=" and 800.
     */
    private Notification buildNotification(LocalDeviceInfo localDeviceInfo, AccountInfo accountInfo) {
        String title = String.format("TUNet - %s", localDeviceInfo.getSummary(this));
        long localTrafficBytes = localDeviceInfo.getTotalBytesReceived();
        long accountTrafficBytes = (accountInfo == null) ? -1 : accountInfo.getTotalBytesReceived();

        String trafficSummary;
        if (localTrafficBytes == -1 && accountTrafficBytes == -1) {
            trafficSummary = "";
        } else if (localTrafficBytes > accountTrafficBytes || localDeviceInfo.getStatus() == LocalDeviceInfo.Status.Hitchhiking) {
            trafficSummary = getString(2131099936) +
                    "≥" + Utilities.formatTraffic(localTrafficBytes);
        } else {
            trafficSummary = getString(2131099936) +
                    "=" + Utilities.formatTraffic(accountTrafficBytes);
        }

        String content = null;

        // The session count is appended only when account data exists and the device is not
        // hitchhiking; the "; " separator is dropped if the traffic summary is empty.
        if (accountInfo != null && localDeviceInfo.getStatus() != LocalDeviceInfo.Status.Hitchhiking) {
            content = (trafficSummary.isEmpty() ? "" : trafficSummary + "; ")
                    + String.format(getString(2131099866), accountInfo.getCurrentSessions().size());
        } else {
            content = trafficSummary;
        }

        int color = Color.DKGRAY;
        // Per-status colors apply only to this one icon resource; every other icon setting keeps
        // dark gray.
        if (TUNetApplication.getNotificationIconRes() == 2131230980) {
            color = getStatusColor(localDeviceInfo.getStatus());
        }

        return NotificationBuilder.create(title,
                content,
                getStatusStyleResId(localDeviceInfo.getStatus()),
                color,
                notificationIntent, getApplicationContext());
    }

    private void startForegroundNotification(LocalDeviceInfo localDeviceInfo, AccountInfo accountInfo) {
        // Checked here as well, so callers such as reportLocalDeviceStatusChanged and
        // reportAccountInfoChanged refresh the notification only while auto service is on.
        if (TUNetApplication.isAutoServiceEnabled()) {
            startForeground(1, buildNotification(localDeviceInfo, accountInfo));
        }
    }

    @Override
    public boolean reportWifiConnected(boolean connected) {
        boolean result;
        if (connected) {
            Intent toMainActivity = new Intent("mu.lab.tunet.backend.WifiConnected");
            result = broadcastManager.sendBroadcast(toMainActivity);
        } else {
            Intent toMainActivity = new Intent("mu.lab.tunet.backend.WifiDisconnected");
            result = broadcastManager.sendBroadcast(toMainActivity);
        }
        return result;
    }


    @Override
    public boolean reportLocalDeviceStatusChanged() {
        // The notification is refreshed before the broadcast, so the UI and the notification
        // reflect the same state.
        startForegroundNotification(getLocalDeviceInfo(), getAccountInfo());

        Intent toMainActivity = new Intent("mu.lab.tunet.backend.LocalDeviceStatusChanged");
        return broadcastManager.sendBroadcast(toMainActivity);
    }

    @Override
    public boolean reportAccountInfoChanged() {
        // The feedback and push agents are updated on every account change, before the
        // notification and broadcast.
        syncUmengUserInfo();

        startForegroundNotification(getLocalDeviceInfo(), getAccountInfo());
        Intent toMainActivity = new Intent("mu.lab.tunet.backend.AccountInfoChanged");
        return broadcastManager.sendBroadcast(toMainActivity);
    }

    @Override
    public boolean reportLoginFirstAttemptFinished(TaskConfiguration taskConfiguration, LocalDeviceInfo localDeviceInfo, boolean thereIsAStaleSession, boolean retry) {
        // Every request report shares one pattern: only requests from the User source that carry a
        // serial produce a broadcast. The result is false for other requests, or when no receiver
        // is registered. The serial lets the UI match each reply to its request.
        long reqSerial;
        boolean result = false;
        if (taskConfiguration.getRequestSource() == TaskConfiguration.RequestSource.User &&
                taskConfiguration.hasSerial()) {
            reqSerial = taskConfiguration.getSerial();
            Intent toMainActivity = new Intent("mu.lab.tunet.backend.ProgressReport");
            toMainActivity.putExtra("mu.lab.tunet.backend.ProgressReportType", ProgressReportType.LoginFirstAttempFinished.ordinal());
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestSerial", reqSerial);
            toMainActivity.putExtra("mu.lab.tunet.backend.LocalDeviceInfo", localDeviceInfo);

            toMainActivity.putExtra("mu.lab.tunet.backend.WillStartAutoDrop", thereIsAStaleSession);
            toMainActivity.putExtra("mu.lab.tunet.backend.WillRetryAfterDelay", retry);
            Logger.debug(LogTag, "FirstAttemptFinishedProgressReport generated.");
            result = broadcastManager.sendBroadcast(toMainActivity);
        }
        return result;
    }

    @Override
    public boolean reportLoginAutoDropFinished(TaskConfiguration taskConfiguration, boolean staleDropped, boolean retry) {
        long reqSerial;
        boolean result = false;
        if (taskConfiguration.getRequestSource() == TaskConfiguration.RequestSource.User &&
                taskConfiguration.hasSerial()) {
            reqSerial = taskConfiguration.getSerial();
            Intent toMainActivity = new Intent("mu.lab.tunet.backend.ProgressReport");
            toMainActivity.putExtra("mu.lab.tunet.backend.ProgressReportType", ProgressReportType.LoginAutoDropFinished.ordinal());
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestSerial", reqSerial);
            toMainActivity.putExtra("mu.lab.tunet.backend.StaleDropped", staleDropped);
            toMainActivity.putExtra("mu.lab.tunet.backend.WillStartRetry", retry);
            result = broadcastManager.sendBroadcast(toMainActivity);
        }
        return result;
    }

    @Override
    public boolean reportConnectCompleted(TaskConfiguration taskConfiguration, LocalDeviceInfo localDeviceInfo, boolean retry) {
        long reqSerial;
        boolean result = false;
        if (taskConfiguration.getRequestSource() == TaskConfiguration.RequestSource.User &&
                taskConfiguration.hasSerial()) {
            reqSerial = taskConfiguration.getSerial();
            Intent toMainActivity = new Intent("mu.lab.tunet.backend.RequestCompleted");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestCompletedOriginalAction", "mu.lab.tunet.backend.Connect");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestSerial", reqSerial);
            toMainActivity.putExtra("mu.lab.tunet.backend.LocalDeviceInfo", localDeviceInfo);
            toMainActivity.putExtra("mu.lab.tunet.backend.WillRetryAfterDelay", retry);
            result = broadcastManager.sendBroadcast(toMainActivity);
        }
        return result;
    }

    @Override
    public boolean reportDisconnectCompleted(TaskConfiguration taskConfiguration, LocalDeviceInfo localDeviceInfo) {
        long reqSerial;
        boolean result = false;
        if (taskConfiguration.getRequestSource() == TaskConfiguration.RequestSource.User &&
                taskConfiguration.hasSerial()) {
            reqSerial = taskConfiguration.getSerial();
            Intent toMainActivity = new Intent("mu.lab.tunet.backend.RequestCompleted");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestCompletedOriginalAction", "mu.lab.tunet.backend.Disconnect");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestSerial", reqSerial);
            toMainActivity.putExtra("mu.lab.tunet.backend.LocalDeviceInfo", localDeviceInfo);
            result = broadcastManager.sendBroadcast(toMainActivity);
        }
        return result;
    }

    /**
     * The boolean and the exception are attached as extras, so the UI can report whether the
     * session ended and why.
     */
    @Override
    public boolean reportDisconnectThroughUseregCompleted(TaskConfiguration taskConfiguration,
                                                          boolean sessionCertainlyDied,
                                                          TUNetException e) {
        long reqSerial;
        boolean result = false;
        if (taskConfiguration.getRequestSource() == TaskConfiguration.RequestSource.User &&
                taskConfiguration.hasSerial()) {
            reqSerial = taskConfiguration.getSerial();
            Intent toMainActivity = new Intent("mu.lab.tunet.backend.RequestCompleted");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestCompletedOriginalAction", "mu.lab.tunet.backend.DisconnectThroughUsereg");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestSerial", reqSerial);
            toMainActivity.putExtra("mu.lab.tunet.backend.SessionCertainlyDied", sessionCertainlyDied);
            toMainActivity.putExtra("mu.lab.tunet.backedn.Exception", e);
            result = broadcastManager.sendBroadcast(toMainActivity);
        }
        return result;
    }

    @Override
    public boolean reportRefreshStatusCompleted(TaskConfiguration taskConfiguration) {
        long reqSerial;
        boolean result = false;
        if (taskConfiguration.getRequestSource() == TaskConfiguration.RequestSource.User &&
                taskConfiguration.hasSerial()) {
            reqSerial = taskConfiguration.getSerial();
            Intent toMainActivity = new Intent("mu.lab.tunet.backend.RequestCompleted");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestCompletedOriginalAction", "mu.lab.tunet.backend.RefreshStatus");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestSerial", reqSerial);
            result = broadcastManager.sendBroadcast(toMainActivity);
        }
        return result;
    }

    @Override
    public boolean reportRefreshAccountInfoCompleted(TaskConfiguration taskConfiguration, TUNetException e) {
        long reqSerial;
        boolean result = false;
        if (taskConfiguration.getRequestSource() == TaskConfiguration.RequestSource.User &&
                taskConfiguration.hasSerial()) {
            reqSerial = taskConfiguration.getSerial();
            Intent toMainActivity = new Intent("mu.lab.tunet.backend.RequestCompleted");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestCompletedOriginalAction", "mu.lab.tunet.backend.RefreshAccountInfo");
            toMainActivity.putExtra("mu.lab.tunet.backend.RequestSerial", reqSerial);
            toMainActivity.putExtra("mu.lab.tunet.backedn.Exception", e);
            result = broadcastManager.sendBroadcast(toMainActivity);
        }
        return result;
    }

    /**
     * Returns early when no account data exists. Compares the account's three fields with the
     * contact map stored in the feedback user info and replaces only entries that differ. Only
     * when something changed does it save the info and upload it on a new thread. Aliases are
     * re-added on every call.
     */
    public void syncUmengUserInfo() {
        Logger.debug(LogTag, "umeng update tasks start.");
        final AccountInfo accountInfo = getAccountInfo();
        if (accountInfo == null) {
            Logger.debug(LogTag, "accountInfo is null!");
            return;
        }
        Logger.debug(LogTag, "accountInfo exist.");
        UserInfo myInfo = feedbackAgent.getUserInfo();
        final String realName = accountInfo.getUserRealName();
        final String username = accountInfo.getUsername();
        final String campusNumber = accountInfo.getCampusNumber();
        final String USERNAME_SID_TYPE = UmengAliasTypeSID.Username.getUmengAliasTypeSID();
        final String REALNAME_SID_TYPE = UmengAliasTypeSID.RealName.getUmengAliasTypeSID();
        final String CAMPUSNUMBER_SID_TYPE = UmengAliasTypeSID.CampusNumber.getUmengAliasTypeSID();
        // Logs lengths rather than values, so names and numbers stay out of the log.
        Logger.debug(LogTag, String.format("username length: %d, realName length: %d, campusNumber length: %d",
                username.length(),
                realName.length(),
                campusNumber.length()));
        // umeng feedback profile
        if (myInfo == null) {
            // On first use neither info nor contact exists yet, so all three stored values are
            // null, every comparison below fails, and an upload follows.
            myInfo = new UserInfo();
        }
        Map<String, String> contact = myInfo.getContact();
        if (contact == null) {
            contact = new HashMap<>();
        }
        String umeng_realName = contact.get(REALNAME_SID_TYPE);
        String umeng_username = contact.get(USERNAME_SID_TYPE);
        String umeng_campusNumber = contact.get(CAMPUSNUMBER_SID_TYPE);
        if (umeng_username == null || !umeng_username.equals(username)) {
            contact.put(USERNAME_SID_TYPE, username);
        }
        if (umeng_realName == null || !umeng_realName.equals(realName)) {
            contact.put(REALNAME_SID_TYPE, realName);
        }
        if (umeng_campusNumber == null || !umeng_campusNumber.equals(campusNumber)) {
            contact.put(CAMPUSNUMBER_SID_TYPE, campusNumber);
        }

        // flush local and umeng server user info
        if (!username.equals(umeng_username)
                || !realName.equals(umeng_realName)
                || !campusNumber.equals(umeng_campusNumber)) {
            myInfo.setContact(contact);
            feedbackAgent.setUserInfo(myInfo);
            // Runs off the calling thread, which may be the handler thread, so other tasks are not
            // held up.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    feedbackAgent.updateUserInfo();
                }
            }).start();
        }

        // umeng pushagent alias
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result1 = mPushAgent.addAlias(username, USERNAME_SID_TYPE);
                    boolean result2 = mPushAgent.addAlias(realName, REALNAME_SID_TYPE);
                    boolean result3 = mPushAgent.addAlias(campusNumber, CAMPUSNUMBER_SID_TYPE);

                    Logger.debug(LogTag, String.format("addAlias results: " +
                                    "add username(%s) is %b, " +
                                    "add real name(%s) is %b, " +
                                    "add campus number(%s) is %b",
                            username, result1,
                            realName, result2,
                            campusNumber, result3));
                } catch (Exception e) {
                    Logger.debug(LogTag, "addAlias failed!", e);
                }

            }
        }).start();
    }


    /**
     * Holds the service weakly, so queued messages do not keep a destroyed service reachable; a
     * message arriving after it is gone is dropped.
     */
    static final class ServiceHandler extends Handler {
        private final WeakReference<NetworkManagerService> service;


        public ServiceHandler(NetworkManagerService service, Looper looper) {
            super(looper);
            this.service = new WeakReference<NetworkManagerService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            NetworkManagerService service = this.service.get();
            if (service != null) {
                service.dispatchAction((Intent) msg.obj);
                // A what of 0 is EXTERNAL_MESSAGE, the only kind carrying a startId in arg1. When
                // auto service is off, stopSelf(startId) stops the service only if no newer start
                // has arrived since. When it is on, the service never stops itself here.
                if (!TUNetApplication.isAutoServiceEnabled() && msg.what == 0) {
                    service.stopSelf(msg.arg1);
                }
            }
        }

        boolean enqueueTask(Intent task) {
            // Internal messages carry 0 in arg1 because they have no startId.
            return sendMessage(obtainMessage(INTERNAL_MESSAGE, 0, 0, task));
        }

        boolean enqueueTaskAtFront(Intent task) {
            return sendMessageAtFrontOfQueue(obtainMessage(INTERNAL_MESSAGE, 0, 0, task));
        }

        boolean enqueueTaskDelayed(Intent task, long delayMillis) {
            return sendMessageDelayed(obtainMessage(INTERNAL_MESSAGE, 0, 0, task), delayMillis);
        }

        boolean enqueueExternalTask(Intent task, int startId) {
            return sendMessage(obtainMessage(EXTERNAL_MESSAGE, startId, 0, task));
        }

        boolean enqueueExternalTaskAtFront(Intent task, int startId) {
            return sendMessageAtFrontOfQueue(obtainMessage(EXTERNAL_MESSAGE, startId, 0, task));
        }

        void cancelPendingTasks() {
            removeMessages(INTERNAL_MESSAGE);
        }

        /**
         * Must stay 0 to match the literal check in handleMessage; changing it would stop external
         * tasks from triggering stopSelf.
         */
        private final static int EXTERNAL_MESSAGE = 0;
        private final static int INTERNAL_MESSAGE = 1;
    }

    /**
     * Lets bound clients in the same process reach the service object through getService.
     */
    public static class TrivialBinder extends Binder {
        final NetworkManagerService service;

        public TrivialBinder(NetworkManagerService service) {
            this.service = service;
        }

        public NetworkManagerService getService() {
            return service;
        }
    }

}

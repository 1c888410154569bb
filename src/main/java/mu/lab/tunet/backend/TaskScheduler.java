package mu.lab.tunet.backend;

import mu.lab.tunet.TUNetException;
import mu.lab.tunet.protocol.LocalDeviceInfo;

/**
 * This interface provides the API for a background task scheduler to get requests.
 */
public interface TaskScheduler
{
    /**
     * The schedule calls queue a task for the service; the report calls tell the app's screens
     * what a task found. Every task carries a TaskConfiguration, which fixes its deadline, queue
     * order, source, priority and automation level.
     */
    boolean scheduleConnect(String username, String passwordMD5, String macAddress, TaskConfiguration taskConfig);
    boolean scheduleRefreshAccountInfo(String username, String passwordMD5, TaskConfiguration taskConfig);
    boolean scheduleRefreshStatus(String username, TaskConfiguration taskConfig);
    boolean reportRefreshStatusCompleted(TaskConfiguration taskConfig);
    boolean reportDisconnectCompleted(TaskConfiguration taskConfig, LocalDeviceInfo clientInfo);
    boolean reportConnectCompleted(TaskConfiguration taskConfig, LocalDeviceInfo clientInfo, boolean retry);
    boolean reportLoginFirstAttemptFinished(TaskConfiguration taskConfig, LocalDeviceInfo clientInfo, boolean autoDrop, boolean retry);
    boolean reportRefreshAccountInfoCompleted(TaskConfiguration taskConfig, TUNetException error);
    boolean reportDisconnectThroughUseregCompleted(TaskConfiguration taskConfig, boolean sessionCertainlyDied, TUNetException error);
    boolean reportLoginAutoDropFinished(TaskConfiguration taskConfig, boolean staleDropped, boolean retry);
    boolean reportWifiConnected(boolean connected);
    boolean scheduleDropStaleSessions(String username, String passwordMD5, TaskConfiguration taskConfig);
    boolean scheduleDisconnect(String disabledBSSID, TaskConfiguration taskConfig);
    void cancelPendingTasks();

    /**
     * Unlike the calls above, they take no TaskConfiguration: they tell the screens and the
     * notification that the device or the account changed.
     */
    boolean reportLocalDeviceStatusChanged();
    boolean reportAccountInfoChanged();
}

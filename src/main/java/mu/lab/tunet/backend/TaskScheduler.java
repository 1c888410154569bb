package mu.lab.tunet.backend;

import mu.lab.tunet.TUNetException;
import mu.lab.tunet.protocol.LocalDeviceInfo;

/**
 * This interface provides the API for a background task scheduler to get requests.
 */
public interface TaskScheduler
{
    /**
     * Every request carries a TaskConfiguration, which fixes its deadline, queue order, source,
     * priority and automation level.
     */
    boolean requestLogin(String username, String passDigest, String passCrypto, TaskConfiguration taskConfig);
    boolean requestLoginWithoutSecret(String username, String passDigest, TaskConfiguration taskConfig);
    boolean requestLoginByName(String backendName, TaskConfiguration taskConfig);
    boolean requestDefault(TaskConfiguration taskConfig);
    boolean connectDevice(TaskConfiguration taskConfig, LocalDeviceInfo clientInfo);
    boolean connectDeviceWithDrop(TaskConfiguration taskConfig, LocalDeviceInfo clientInfo, boolean autoDrop);
    boolean connectDeviceWithRetry(TaskConfiguration taskConfig, LocalDeviceInfo clientInfo, boolean autoDrop, boolean onlyOnce);
    boolean reportFailure(TaskConfiguration taskConfig, TUNetException error);
    boolean finishWithError(TaskConfiguration taskConfig, boolean dataNeedCleared, TUNetException error);
    boolean finishWithFlags(TaskConfiguration taskConfig, boolean anyChanges, boolean tryAgain);
    boolean setAutoDrop(boolean allow);
    boolean disconnectWithUser(String userName, String password, TaskConfiguration taskConfig);
    boolean disconnectDefault(String password, TaskConfiguration taskConfig);
    void shutdown();

    /**
     * Queries only; unlike the requests, they take no TaskConfiguration and return state rather
     * than scheduling anything.
     */
    boolean isConnected();
    boolean isBusy();
}

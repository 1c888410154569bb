/*
 * Adapts the service's generic progress and event callbacks into three typed hooks for a connect
 * request, unpacking Bundle extras and passing them to onConnect, onLoginFirstAttemptFinished or
 * onAutoDropFinished. onProgress handles the two intermediate reports of a login, and onEvent
 * handles the final result. Subclasses still have to implement onRequestSent from ServiceListener.
 */
package mu.lab.tunet.backend;

import android.os.Bundle;

import logging.Logger;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.protocol.LocalDeviceInfo;

public abstract class ConnectProgressListener implements ServiceListener
{
    public abstract void onConnect(LocalDeviceInfo deviceInfo, boolean attemptMade);
    public abstract void onLoginFirstAttemptFinished(LocalDeviceInfo statusBeforeAttempt,
                                                     boolean attemptMade, boolean deviceWillRetryAfterDelay);
    public abstract void onAutoDropFinished(boolean staleDropped, boolean deviceWillRetryAfterDelay);

    /**
     * Final, so subclasses can react only through the typed hooks. Each report type needs its two
     * flag keys up front; when either is missing, the report is logged and dropped.
     */
    public final void onProgress(NetworkManagerService.ProgressReportType type, Bundle extra)
    {
        if (type == NetworkManagerService.ProgressReportType.LoginFirstAttempFinished)
        {
            if (!extra.containsKey("mu.lab.tunet.backend.LocalDeviceInfo")
             || !extra.containsKey("mu.lab.tunet.backend.WillStartAutoDrop"))
            {
                Logger.error(NetworkManagerProxy.LogTag,
                         "Login first attempt finished without required extra data");
                return;
            }
            // The second argument, passed as attemptMade, is the WillStartAutoDrop flag.
            // WillRetryAfterDelay is not checked above, so it reads as false when absent.
            onLoginFirstAttemptFinished((LocalDeviceInfo) extra.getParcelable(
                "mu.lab.tunet.backend.LocalDeviceInfo"),
                                        extra.getBoolean("mu.lab.tunet.backend.WillStartAutoDrop", false),
                                        extra.getBoolean("mu.lab.tunet.backend.WillRetryAfterDelay", false));
        }
        else if (type == NetworkManagerService.ProgressReportType.LoginAutoDropFinished)
        {
            if (!extra.containsKey("mu.lab.tunet.backend.StaleDropped")
             || !extra.containsKey("mu.lab.tunet.backend.WillStartRetry"))
            {
                Logger.error(NetworkManagerProxy.LogTag,
                         "Login auto-drop finished without required extra data");
                return;
            }
            onAutoDropFinished(extra.getBoolean("mu.lab.tunet.backend.StaleDropped"),
                               extra.getBoolean("mu.lab.tunet.backend.WillStartRetry", false));
        }
        else
        {
            Logger.error(NetworkManagerProxy.LogTag, "UNKNOWN report type for ConnectProgressListener.");
        }
    }

    /**
     * A Connect result carries its device info. Any other callback ID still ends in onConnect,
     * with the status read fresh from the application context and false as the flag. getBoolean
     * without a default yields false when the key is absent.
     */
    public final void onEvent(String callbackID, Bundle extra)
    {
        if ("mu.lab.tunet.backend.Connect".equals(callbackID))
            onConnect((LocalDeviceInfo) extra.getParcelable("mu.lab.tunet.backend.LocalDeviceInfo"),
                      extra.getBoolean("mu.lab.tunet.backend.WillRetryAfterDelay"));
        else
            onConnect(LocalDeviceInfo.currentNetworkStatus(TUNetApplication.getInstance()), false);
    }
}

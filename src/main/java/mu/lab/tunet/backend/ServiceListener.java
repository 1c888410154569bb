package mu.lab.tunet.backend;

import android.os.Bundle;

/**
 * This interface provides a provider/listener mechanism for the user's part of service.
 */
interface ServiceListener
{
    void onRequestSent();
    void onProgress(NetworkManagerService.ProgressReportType type, Bundle extra);
    /**
     * Implementations choose how to read extra based on callbackID.
     */
    void onEvent(String callbackID, Bundle extra);
}

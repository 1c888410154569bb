/*
 * Calls onRefreshStatus for every service event, whatever the callback ID, and ignores progress
 * reports. The Bundle is never read.
 */
package mu.lab.tunet.backend;

import android.os.Bundle;

public abstract class RefreshStatusListener implements ServiceListener
{
    public abstract void onRefreshStatus();

    public void onProgress(NetworkManagerService.ProgressReportType type, Bundle extra) {}

    public void onEvent(String callbackID, Bundle extra)
    {
        if ("mu.lab.tunet.backend.RefreshStatus".equals(callbackID))
            onRefreshStatus();
        else
            onRefreshStatus();
    }
}

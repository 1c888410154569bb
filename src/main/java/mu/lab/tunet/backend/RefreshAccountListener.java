package mu.lab.tunet.backend;

import android.os.Bundle;

public abstract class RefreshAccountListener implements ServiceListener
{
    public abstract void onRefreshAccountInfo();

    public void onProgress(NetworkManagerService.ProgressReportType type, Bundle extra) {}

    public void onEvent(String callbackID, Bundle extra)
    {
        // Both branches call the same hook, so every callback ID triggers a refresh.
        if ("mu.lab.tunet.backend.RefreshAccountInfo".equals(callbackID))
            onRefreshAccountInfo();
        else
            onRefreshAccountInfo();
    }
}

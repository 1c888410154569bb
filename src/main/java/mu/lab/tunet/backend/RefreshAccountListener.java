package mu.lab.tunet.backend;

import android.os.Bundle;

import mu.lab.tunet.TUNetException;

public abstract class RefreshAccountListener implements ServiceListener
{
    /**
     * exception is null when the refresh succeeded.
     */
    public abstract void onRefreshAccountInfo(TUNetException exception);

    public void onProgress(NetworkManagerService.ProgressReportType type, Bundle extra) {}

    public void onEvent(String callbackID, Bundle extra)
    {
        // Every callback ID calls the hook; a RefreshAccountInfo completion carries its exception.
        if ("mu.lab.tunet.backend.RefreshAccountInfo".equals(callbackID))
            onRefreshAccountInfo((TUNetException) extra.getSerializable("mu.lab.tunet.backedn.Exception"));
        else
            onRefreshAccountInfo(null);
    }
}

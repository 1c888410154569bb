/*
 * Unpacks the DisconnectThroughUsereg result into onDisconnectUsereg: whether the session
 * certainly ended, and the error if there was one. A missing flag reads as false and a missing
 * error as null. Any other callback ID reports false and null, and progress reports are ignored.
 */
package mu.lab.tunet.backend;

import android.os.Bundle;

import mu.lab.tunet.TUNetException;

public abstract class UseregDisconnectListener implements ServiceListener
{
    public abstract void onDisconnectUsereg(boolean sessionCertainlyDied, TUNetException exception);

    public void onProgress(NetworkManagerService.ProgressReportType type, Bundle extra) {}

    public void onEvent(String callbackID, Bundle extra)
    {
        if ("mu.lab.tunet.backend.DisconnectThroughUsereg".equals(callbackID))
            onDisconnectUsereg(extra.getBoolean("mu.lab.tunet.backend.SessionCertainlyDied"),
                               (TUNetException) extra.getSerializable("mu.lab.tunet.backedn.Exception"));
        else
            onDisconnectUsereg(false, null);
    }
}

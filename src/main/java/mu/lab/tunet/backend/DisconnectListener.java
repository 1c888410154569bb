/*
 * Turns a service event into onDisconnect. The device info comes from a Disconnect result, and any
 * other callback ID passes null. Progress reports are ignored.
 */
package mu.lab.tunet.backend;

import android.os.Bundle;

import mu.lab.tunet.protocol.LocalDeviceInfo;

public abstract class DisconnectListener implements ServiceListener
{
    public abstract void onDisconnect(LocalDeviceInfo clientStatus);

    public void onProgress(NetworkManagerService.ProgressReportType type, Bundle extra) {}

    public void onEvent(String callbackID, Bundle extra)
    {
        if ("mu.lab.tunet.backend.Disconnect".equals(callbackID))
            onDisconnect((LocalDeviceInfo) extra.getParcelable("mu.lab.tunet.backend.LocalDeviceInfo"));
        else
            onDisconnect(null);
    }
}

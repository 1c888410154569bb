/*
 * Starts NetworkManagerService after the device boots, but only when the application's start
 * configuration is AutoStart_AutoService; otherwise it just logs that auto-start is off.
 */
package mu.lab.tunet.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetApplication.StartConfig;

public class BootCompleteReceiver extends BroadcastReceiver {
    public static final String LogTag = BootCompleteReceiver.class.getName();

    public BootCompleteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(LogTag, "Boot Complete Received!");
        // Any exception from reading the start configuration or starting the service is caught and
        // logged instead of propagating out of onReceive.
        try {
            if (TUNetApplication.getStartConfig().equals(StartConfig.AutoStart_AutoService)) {
                Logger.info(LogTag, "Auto starting Service...");
                Intent serviceIntent = new Intent(context, NetworkManagerService.class);
                context.startService(serviceIntent);
            } else {
                Logger.info(LogTag, "Auto-start disabled.");
            }
        } catch (Exception e) {
            Logger.info(LogTag, "Exception in onReceive().", e);
        }
    }
}

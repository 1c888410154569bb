/*
 * Maps system broadcasts about unlocking, the screen, Wi-Fi and connectivity onto the service's
 * own actions and forwards them as start-service intents. Each forwarded intent carries a
 * system-event TaskConfiguration, so the service queues it behind earlier work with no deadline.
 * Nothing is forwarded while the service has no live instance.
 */
package mu.lab.tunet.backend;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import logging.Logger;

/**
 * Receive system events (broadcasts), and forward NetworkManagerService related events.
 */
public class SystemEventReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        Intent forwardIntent = new Intent(context, NetworkManagerService.class);

        String action = intent.getAction();
        Logger.debug(LogTag, "received system event " + action);
        switch (action)
        {
        case Intent.ACTION_USER_PRESENT:
            forwardIntent.setAction("mu.lab.tunet.backend.UserPresent");
            break;
        case Intent.ACTION_SCREEN_ON:
            KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // A screen-on while the lock screen is still shown is dropped. The user-present
            // broadcast, sent once the keyguard is dismissed, produces the same UserPresent
            // action.
            if (mKeyguardManager.inKeyguardRestrictedInputMode())
            {
                /* Ignore ACTION_SCREEN_ON if the keyguard is still present. */
                return;
            }
            forwardIntent.setAction("mu.lab.tunet.backend.UserPresent");
            break;
        case WifiManager.NETWORK_STATE_CHANGED_ACTION:
        // Wi-Fi state changes and general connectivity changes both become one action, and the
        // service checks what actually changed.
        case ConnectivityManager.CONNECTIVITY_ACTION:
            forwardIntent.setAction("mu.lab.tunet.backend.PossibleWifiChanges");
            break;
        case Intent.ACTION_SCREEN_OFF:
            forwardIntent.setAction("mu.lab.tunet.backend.UserLeft");
            break;
        default: return;
        }

        // Checking the instance keeps a broadcast from starting a stopped service. On a running
        // service, startService only delivers the intent.
        if (NetworkManagerService.getInstance() != null)
        {
            forwardIntent.putExtra("mu.lab.tunet.backend.TaskConfiguration",
                                   TaskConfiguration.createSystemEventRequest());
            context.startService(forwardIntent);
        }
    }

    public static final String LogTag = SystemEventReceiver.class.getName();
}

/*
 * Captures one Wi-Fi supplicant state change from a broadcast Intent. It keeps the time the
 * broadcast was received, the new SupplicantState extra and a text tag for the supplicant error
 * code.
 */
package mu.lab.tunet.exp.records;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

public class WifiSupplicantStateRecord extends WifiRecord {
    Record.Timestamps receivedTime;
    SupplicantState newState;
    String supplicantError;

    public WifiSupplicantStateRecord(Context context, Record.Timestamps receivedTime,
                                     @NonNull Intent intent) {
        super(context, WifiDataType.SupplicantState, null);
        this.receivedTime = receivedTime;
        newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        // A missing error extra reads as -1. Only ERROR_AUTHENTICATING gets a name, so
        // supplicantError stays null for every other code.
        switch (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)) {
            case WifiManager.ERROR_AUTHENTICATING:
                supplicantError = "ERROR_AUTHENTICATING";
                break;
            default:
                break;
        }
    }
}

/*
 * A started, unbound service that writes one record for each supplicant state broadcast and starts
 * or stops SwitchService to follow the age control setting. onCreate registers the receiver and
 * the preferences listener, then applies the current setting once. onDestroy removes both
 * registrations.
 */
package mu.lab.tunet.exp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import mu.lab.tunet.exp.records.Record;
import mu.lab.tunet.exp.records.WifiSupplicantStateRecord;

/**
 * The research part's service: records each Wi-Fi supplicant state change and keeps SwitchService
 * running while the age switch is on.
 */
public class MonitorService extends Service
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final BroadcastReceiver supplicantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so each database insert happens there. The broadcast intent
            // is handed to the record.
            ExpOperations.store(context, new WifiSupplicantStateRecord(context, new Record.Timestamps(), intent));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(supplicantReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        ExpPreferences.preferences().registerOnSharedPreferenceChangeListener(this);
        updateSwitchService();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Fires for any key in the research preferences file, not only age_control. Stopping a
        // stopped service does nothing, and starting a running one only delivers another start
        // request.
        updateSwitchService();
    }

    private void updateSwitchService() {
        Intent intent = new Intent(this, SwitchService.class);
        if (ExpPreferences.getAgeControl() == ExpPreferences.AgeControl.ENABLED_ON) {
            startService(intent);
        } else {
            stopService(intent);
        }
    }

    @Override
    public void onDestroy() {
        ExpPreferences.preferences().unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(supplicantReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Debug screen that gathers several test tools. A checkbox and a spinner write their values into
 * ExpPreferences as soon as they change. Buttons start a Wi-Fi scan, ping a host on a background
 * task that streams its output, force a course refresh with the stored credentials, log nearby and
 * configured "Tsinghua" networks, and connect to an open network from a typed SSID and BSSID. The
 * options menu shares or clears the log file. All widgets are found and wired once in onCreate.
 */
package mu.lab.tunet.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.Logger;
import mu.lab.thulib.learndb.CourseFetcher;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.UserCredentialNotFoundError;
import mu.lab.tunet.exp.ExpPreferences;
import mu.lab.tunet.util.WifiManagerAccess;

public class DebugActivity extends TUNetAppCompatActivity {
    static final String LOG_TAG = DebugActivity.class.getName();

    /**
     * Looked up once in onCreate; PingTask writes to pingResult through its activity reference.
     */
    Button learnHelperBtn;
    Button scanButton;
    Button pingButton;
    TextView pingResult;
    EditText pingURLText;
    Button connectBtn;
    CheckBox crazyScanCheckBox;
    Button scanConfigBtn;


    /**
     * Assigned in onCreateOptionsMenu; the share menu item reuses it, so the menu must have been
     * created first.
     */
    private ShareActionProvider mShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_main);
        Logger.info(LOG_TAG, "Enter debug activity.");
        crazyScanCheckBox = (CheckBox) findViewById(R.id.crazyScanCheckBox);
        // The initial state is set before the listener is attached, so restoring it does not write
        // the preference back.
        crazyScanCheckBox.setChecked(ExpPreferences.isCrazyScan());
        crazyScanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ExpPreferences.setCrazyScan(isChecked);
            }
        });

        scanButton = (Button) findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                // startScan only reports whether the scan request was accepted; the results are
                // read later by the scan-config button.
                boolean res = wm.startScan();
                SnackbarManager.show(Snackbar.with(DebugActivity.this)
                                .text(res ? "Scan was initiated" : "Scan was NOT initiated")
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                );
            }
        });

        pingURLText = (EditText) findViewById(R.id.pingURLText);
        pingButton = (Button) findViewById(R.id.pingButton);
        pingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                // A new task for each click, since an AsyncTask instance can be executed only
                // once.
                new PingTask(DebugActivity.this).execute(pingURLText.getText().toString());
            }
        });
        pingResult = (TextView) findViewById(R.id.pingResult);
        PushAgent.getInstance(this).onAppStart();

        learnHelperBtn = (Button) findViewById(R.id.learnHelperBtn);
        learnHelperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                try {
                    // Uses the stored credentials; when none exist, the failure is only logged and
                    // nothing is refreshed.
                    CourseFetcher.forceRefreshCourses(
                            DebugActivity.this,
                            TUNetApplication.getUsername(),
                            TUNetApplication.getPassword()
                    );
                } catch (UserCredentialNotFoundError e) {
                    Logger.debug(LOG_TAG, "Failed to get credential", e);
                }
            }
        });

        scanConfigBtn = (Button) findViewById(R.id.scanConfigBtn);
        scanConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                // Log the Tsinghua access points in range and the matching configured networks.
                WifiManagerAccess wifiAccess = TUNetApplication.getInstance()
                        .getWifiManager(DebugActivity.this);
                // Without a Wi-Fi manager wrapper the whole dump is skipped.
                if (wifiAccess != null) {
                    Gson gson = new GsonBuilder().create();
                    Logger.debug(LOG_TAG, gson.toJson(wifiAccess.getConnectionInfo()));

                    // Collects BSSIDs of in-range access points whose SSID contains "Tsinghua", so
                    // saved networks with the same BSSID match even under another SSID.
                    Set<String> tsinghuaBSSIDs = new HashSet<String>();

                    List<ScanResult> results = wifiAccess.getWifiManager().getScanResults();
                    for (ScanResult result : results) {
                        // The null check guards contains() on scan results that lack an SSID.
                        if (result.SSID != null && result.SSID.contains("Tsinghua")) {
                            Logger.debug(LOG_TAG, result.toString());
                            tsinghuaBSSIDs.add(result.BSSID);
                        }
                    }

                    // null while Wi-Fi is off
                    List<WifiConfiguration> configs = wifiAccess.getWifiManager().getConfiguredNetworks();
                    if (configs != null) {
                        for (WifiConfiguration config : configs) {
                            // A saved network is logged if its SSID contains the word (quotes
                            // around saved SSIDs do not affect contains) or if its BSSID was seen
                            // in the scan.
                            if ((config.SSID != null && config.SSID.contains("Tsinghua")) ||
                                    tsinghuaBSSIDs.contains(config.BSSID)) {
                                Logger.debug(LOG_TAG, config.toString());
                            }
                        }
                    }
                }
            }
        });

        final EditText ssidText = (EditText) findViewById(R.id.txtSSID);
        final EditText bssidText = (EditText) findViewById(R.id.txtBSSID);
        connectBtn = (Button) findViewById(R.id.connectBtn);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                // Android expects a plain SSID wrapped in double quotes, so typing eduroam gives
                // "\"eduroam\"".
                String ssid = "\"" + ssidText.getText().toString() + "\"";
                String bssid = bssidText.getText().toString();

                WifiConfiguration conf = new WifiConfiguration();
                conf.SSID = ssid;
                conf.BSSID = bssid;
                // KeyMgmt.NONE describes an open network with no password.
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                // Connecting to the testing AP.
                WifiManagerAccess wifiAccess = TUNetApplication.getInstance()
                        .getWifiManager(DebugActivity.this);
                WifiManager wm = wifiAccess.getWifiManager();
                // Steps run only when a WifiManager is available.
                if (wm != null) {
                    // Disconnects only when the current BSSID differs from the typed one, and logs
                    // whether the disconnect was accepted.
                    if (!wifiAccess.getConnectionInfo().getBssid().equals(bssid)) {
                        // Currently not connected to the AP of interest
                        Logger.debug(LOG_TAG, "Disconnect: " + wm.disconnect());
                    }
                    // addNetwork returns -1 on failure, otherwise the new network id;
                    // enableNetwork with true disables the other networks so the device tries this
                    // one.
                    int idx = wm.addNetwork(conf);
                    if (idx != -1) {
                        Logger.debug(LOG_TAG, "Start to switch to networkID: " + idx);
                        wm.enableNetwork(idx, true);
                    } else {
                        Logger.debug(LOG_TAG, "Add network failed!");
                        // Asks the device to reconnect, which may follow the disconnect above.
                        wm.reconnect();
                    }
                }
            }
        });

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(getApplicationContext(), R.array.age_options, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        Spinner spinner = (Spinner) findViewById(R.id.ageOption);
        spinner.setAdapter(adapter);
        // The spinner position is the enum ordinal, so the entries of R.array.age_options must be
        // in AgeOption order.
        spinner.setSelection(ExpPreferences.getAgeOption().ordinal(), true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position back to the enum by index; more array entries than enum values
                // would index past values().
                ExpPreferences.setAgeOption(ExpPreferences.AgeOption.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.share_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_item_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Share the log file
        Intent shareIntent = createShareIntent();
        // Gives the provider a share intent at once; selecting the item sets a fresh one.
        mShareActionProvider.setShareIntent(shareIntent);

        return super.onCreateOptionsMenu(menu);
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        Uri uri = Uri.fromFile(Logger.getLogFile());
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);// uri为文件路径的Uri
        return shareIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here; everything else is passed to the
        // superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                mShareActionProvider.setShareIntent(createShareIntent());
                break;
            case R.id.cleansing_log:
                Logger.clearLog();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    /**
     * Runs ping off the UI thread. onPreExecute clears the result view; doInBackground reads the
     * process output line by line and publishes each line, which onProgressUpdate appends.
     * onPostExecute then replaces the view with the full collected text, or "IOException".
     */
    final class PingTask extends AsyncTask<String, String, String> {
        final DebugActivity activity;

        PingTask(DebugActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            activity.pingResult.setText("");
        }

        @Override
        protected String doInBackground(String... uris) {
            return doPing(uris);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            appendResult(values);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String doPing(String... uris) {
            BufferedReader reader = null;
            try {
                final String uri = uris[0];
                // Sends 10 packets of 16 payload bytes, 0.2 s apart, with a 1 s reply timeout;
                // exec splits the string on whitespace, so the typed text becomes one or more
                // extra arguments.
                String cmd = "ping -s 16 -c 10 -i 0.2 -W 1 " + uri;
                final Process p = Runtime.getRuntime().exec(cmd);
                reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Reads standard output until the process closes it; standard error is not read.
                while ((line = reader.readLine()) != null) {
                    // readLine strips the line break, so it is added back for both the live view
                    // and the final text.
                    line += "\n";
                    publishProgress(line);
                    sb.append(line);
                }
                return sb.toString();
            } catch (IOException e) {
                // This text replaces the output shown in the result view.
                return "IOException";
            } finally {
                // Closing in finally releases the stream on both the success and the error path.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignore) {

                    }
                }
            }
        }

        protected void appendResult(String... results) {
            // Appends each published line to what is already shown, so output builds up in order.
            activity.pingResult.setText(activity.pingResult.getText() + results[0]);
        }

        protected void showResult(String result) {
            // On success this repeats the appended lines as one final text.
            activity.pingResult.setText(result);
        }
    }

}

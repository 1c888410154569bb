/*
 * Builds the main screen and connects its four action buttons and the account line to requests
 * sent through a NetworkManagerProxy. It redraws status and account whenever the proxy reports a
 * change through the ServiceCallbacks methods. Each request reads the stored credentials first and
 * shows a credential prompt when none are stored. On a network of unknown NAT type, connect and
 * disconnect first open RouterClassificationActivity and continue from onActivityResult. While a
 * request runs, startOperation and endOperation bracket it; the remaining open methods launch
 * other screens, dialogs, feedback and the update check.
 */
package mu.lab.tunet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateStatus;

import mu.lab.now.curriculum.CurriculumActivity;
import mu.lab.now.learnHelperUi.LearnHelperActivity;
import mu.lab.now.ui.GPACalculatorActivity;
import mu.lab.thulib.learndb.CourseFetcher;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetException;
import mu.lab.tunet.UserCredentialNotFoundError;
import mu.lab.tunet.backend.ConnectProgressListener;
import mu.lab.tunet.backend.DisconnectListener;
import mu.lab.tunet.backend.NetworkManagerProxy;
import mu.lab.tunet.backend.RefreshAccountListener;
import mu.lab.tunet.backend.RefreshStatusListener;
import mu.lab.tunet.backend.ServiceCallbacks;
import mu.lab.tunet.backend.TaskConfiguration;
import mu.lab.tunet.protocol.AccountInfo;
import mu.lab.tunet.protocol.LocalDeviceInfo;
import mu.lab.tunet.util.Utilities;

/**
 * The main screen: this device's status with connect, disconnect and refresh, the account with its
 * online sessions, and the drawer to the other screens.
 */
public class TUNetActivity extends TUNetAppCompatActivity implements ServiceCallbacks {
    /**
     * 15 seconds in nanoseconds (15 × 10^9), passed to createUserRequest for every request started
     * from this screen.
     */
    static final long USER_REQUEST_NANOS = 15000000000L;

    DrawerLayout mDrawerLayout;
    TextView feedbackLabel;

    NetworkManagerProxy proxy;
    OnlineSessionsAdapter sessionsAdapter;
    TextView statusSummary, statusDetails, accountText;
    View[] actionButtons;
    /**
     * Set by startOperation from a request's onRequestSent and cleared by endOperation; read
     * through isOperationInProgress.
     */
    boolean operationInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tunet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Calling syncState after adding the toggle makes the toolbar icon match the drawer's
        // current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new DrawerListAdapter(this));

        statusSummary = (TextView) findViewById(R.id.status_summary);
        statusDetails = (TextView) findViewById(R.id.status_details);
        accountText = (TextView) findViewById(R.id.account_info);
        // All four buttons share one listener that dispatches on view id. startOperation and
        // endOperation enable or disable them together.
        actionButtons = new View[]{findViewById(R.id.connect_button), findViewById(R.id.disconnect_button),
                findViewById(R.id.refresh_status_button), findViewById(R.id.refresh_account_button)};
        View.OnClickListener actions = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.connect_button) {
                    requestConnect();
                } else if (id == R.id.disconnect_button) {
                    requestDisconnect();
                } else if (id == R.id.refresh_status_button) {
                    requestRefreshStatus();
                } else if (id == R.id.refresh_account_button) {
                    requestRefreshAccountInfo();
                } else {
                    // Reached only from accountText, the one view with this listener that is not
                    // in actionButtons. Tapping the account line therefore opens a cancelable
                    // credential prompt.
                    showCredentialPrompt(true);
                }
            }
        };
        for (View button : actionButtons) {
            button.setOnClickListener(actions);
        }
        accountText.setOnClickListener(actions);

        // The proxy is created before the adapter because the adapter receives the proxy and its
        // current account info. Registering this activity for state changes is what makes the
        // ServiceCallbacks methods below run.
        proxy = new NetworkManagerProxy(this);
        proxy.addStateChangeListener(this);
        sessionsAdapter = new OnlineSessionsAdapter(proxy.getAccountInfo(), proxy, this);
        RecyclerView sessionsList = (RecyclerView) findViewById(R.id.sessions_list);
        sessionsList.setLayoutManager(new LinearLayoutManager(this));
        sessionsList.setAdapter(sessionsAdapter);
        // Shows whatever status the proxy has now; onServiceConnected draws it again once the
        // service connects.
        showStatus();

        // With no stored credentials the prompt is shown with cancelable set to false.
        if (!TUNetApplication.hasStoredCredentials()) {
            showCredentialPrompt(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Account info is redrawn on every resume, which picks up credentials changed while the
        // screen was hidden.
        showAccount();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener and unbinds the proxy's service, undoing what onCreate set up.
        proxy.removeStateChangeListener(this);
        proxy.unbindService();
        super.onDestroy();
    }

    void showStatus() {
        LocalDeviceInfo info = proxy.getLocalDeviceInfo();
        statusSummary.setText(info.getSummary(this));
        statusDetails.setText(info.getDetails(this));
    }

    void showAccount() {
        AccountInfo info = proxy.getAccountInfo();
        // Missing credentials take precedence even when info exists. Credentials without info show
        // the stored username. Full info shows the balance divided by 100.0, so a stored 1234
        // shows as 12.34.
        if (!TUNetApplication.hasStoredCredentials()) {
            accountText.setText(R.string.account_missing);
        } else if (info == null) {
            try {
                accountText.setText(getString(R.string.account_unknown, TUNetApplication.getUsername()));
            } catch (UserCredentialNotFoundError e) {
                accountText.setText(R.string.account_missing);
            }
        } else {
            accountText.setText(getString(R.string.account_summary, info.getUsername(), info.getUserRealName(),
                    info.getBalance() / 100.0, Utilities.formatTraffic(info.getTotalBytesReceived())));
        }
        // The adapter gets the info even when it is null or hidden behind the missing-credentials
        // text.
        sessionsAdapter.setAccountInfo(info);
    }

    void startRouterClassification(RouterClassificationActivity.ActionType actionType) {
        Intent intent = new Intent(this, RouterClassificationActivity.class);
        // Sends the current BSSID and SSID plus the action to continue with. Request code 2 sends
        // the result to the router branch of onActivityResult.
        intent.putExtra("BSSID", Utilities.getBssid(this));
        intent.putExtra("SSID", Utilities.getSsid(this));
        intent.putExtra("ActionTypeKey", actionType);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, is ignored, so the connect or disconnect that
        // needed classification does not run.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1 && data.hasExtra("SESSION_RESULT")) {
            AccountInfo.OnlineSession session = data.getParcelableExtra("SESSION_RESULT");
            try {
                Pair<String, String> credentials = TUNetApplication.getCredentials();
                // The session counts as wireless only when this device is online and the chosen
                // session is this device's own. In that case the current BSSID is sent with the
                // request, otherwise null.
                boolean isWireless = proxy.getLocalDeviceInfo().getStatus() == LocalDeviceInfo.Status.Online
                        && session.isCurrentDevice(proxy.getAccountInfo(), this);
                proxy.requestDisconnectThroughUsereg(session, credentials.first, credentials.second,
                        isWireless ? Utilities.getBssid(this) : null,
                        TaskConfiguration.createUserRequest(USER_REQUEST_NANOS),
                        new OnlineSessionsAdapter.SessionLogoutProgress(sessionsAdapter));
            } catch (UserCredentialNotFoundError e) {
                showCredentialPrompt(true);
            }
        } else if (requestCode == 2) {
            // Stores the router type for the returned BSSID first, then repeats the action named
            // in the result. Login connects, Logout disconnects, and anything else only shows a
            // toast.
            TUNetApplication.setNatRouterType(data.getStringExtra("BSSID"),
                    (TUNetApplication.NATRouterType) data.getSerializableExtra("RouterResult"));
            switch ((RouterClassificationActivity.ActionType) data.getSerializableExtra("ActionTypeKey")) {
                case Login:
                    requestConnect();
                    break;
                case Logout:
                    requestDisconnect();
                    break;
                default:
                    Toast.makeText(this, R.string.NAT_classify_only_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    void requestConnect() {
        // An unknown NAT type sends the user to classification first; onActivityResult calls this
        // method again afterwards.
        if (Utilities.getNetworkType(this) == Utilities.NetworkType.UnknownNAT) {
            startRouterClassification(RouterClassificationActivity.ActionType.Login);
            return;
        }
        try {
            Pair<String, String> credentials = TUNetApplication.getCredentials();
            // Only onRequestSent and onConnect matter here; the first-attempt and auto-drop
            // callbacks are left empty.
            proxy.requestConnect(credentials.first, credentials.second, Utilities.getNetworkAddress(this), true,
                    TaskConfiguration.createUserRequest(USER_REQUEST_NANOS), new ConnectProgressListener() {
                        @Override
                        public void onRequestSent() {
                            startOperation(true);
                        }

                        @Override
                        public void onConnect(LocalDeviceInfo deviceInfo, boolean attemptMade) {
                            endOperation();
                        }

                        @Override
                        public void onLoginFirstAttemptFinished(LocalDeviceInfo statusBeforeAttempt,
                                                                boolean attemptMade, boolean deviceWillRetryAfterDelay) {
                        }

                        @Override
                        public void onAutoDropFinished(boolean staleDropped, boolean deviceWillRetryAfterDelay) {
                        }
                    });
        } catch (UserCredentialNotFoundError e) {
            showCredentialPrompt(true);
        }
    }

    void requestDisconnect() {
        if (Utilities.getNetworkType(this) == Utilities.NetworkType.UnknownNAT) {
            startRouterClassification(RouterClassificationActivity.ActionType.Logout);
            return;
        }
        try {
            // Disconnect needs only the username and the current BSSID, not the password.
            proxy.requestDisconnect(TUNetApplication.getUsername(), Utilities.getBssid(this),
                    TaskConfiguration.createUserRequest(USER_REQUEST_NANOS), new DisconnectListener() {
                        @Override
                        public void onRequestSent() {
                            startOperation(true);
                        }

                        @Override
                        public void onDisconnect(LocalDeviceInfo clientStatus) {
                            endOperation();
                        }
                    });
        } catch (UserCredentialNotFoundError e) {
            showCredentialPrompt(true);
        }
    }

    void requestRefreshStatus() {
        try {
            proxy.requestRefreshStatus(TUNetApplication.getUsername(),
                    TaskConfiguration.createUserRequest(USER_REQUEST_NANOS), new RefreshStatusListener() {
                        @Override
                        public void onRequestSent() {
                            startOperation(true);
                        }

                        @Override
                        public void onRefreshStatus() {
                            endOperation();
                        }
                    });
        } catch (UserCredentialNotFoundError e) {
            showCredentialPrompt(true);
        }
    }

    void requestRefreshAccountInfo() {
        try {
            Pair<String, String> credentials = TUNetApplication.getCredentials();
            proxy.requestRefreshAccountInfo(credentials.first, credentials.second,
                    TaskConfiguration.createUserRequest(USER_REQUEST_NANOS), new RefreshAccountListener() {
                        @Override
                        public void onRequestSent() {
                            startOperation(true);
                        }

                        @Override
                        public void onRefreshAccountInfo(TUNetException exception) {
                            // The failure text replaces the account line until the next
                            // showAccount, from onResume or onAccountInfoChanged.
                            endOperation();
                            if (exception != null) {
                                accountText.setText(getString(R.string.account_refresh_failed,
                                        exception.getErrorAbstract(TUNetActivity.this)));
                            }
                        }
                    });
        } catch (UserCredentialNotFoundError e) {
            showCredentialPrompt(true);
        }
    }

    boolean isOperationInProgress() {
        return operationInProgress;
    }

    /**
     * Marks an operation as running; a blocking one also disables the screen's own actions.
     */
    void startOperation(boolean blocking) {
        operationInProgress = true;
        for (View button : actionButtons) {
            // Every caller in this class passes true, so the buttons stay disabled for the whole
            // request.
            button.setEnabled(!blocking);
        }
        // Redraws the session rows so they reflect the changed operation state.
        sessionsAdapter.notifyDataSetChanged();
    }

    void endOperation() {
        // A single flag rather than a count: the first request to finish clears the in-progress
        // state and re-enables every button, even if other requests are still running.
        operationInProgress = false;
        for (View button : actionButtons) {
            button.setEnabled(true);
        }
        sessionsAdapter.notifyDataSetChanged();
    }

    void showCredentialPrompt(boolean cancelable) {
        // Every prompt uses the same tag under the support fragment manager.
        CredentialChangeDialogFragment.newInstance(getString(R.string.credential_prompt_title), cancelable)
                .show(getSupportFragmentManager(), "credentialDialogFragment");
    }

    void showTitleDetailDialog(String title, String detail, FragmentManager fragmentManager) {
        TitleDetailDialogFragment.newInstance(title, detail).show(fragmentManager, "titleDetailDialogFragment");
    }

    void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    void openHelp() {
        RecyclerView helpList = new RecyclerView(this);
        helpList.setLayoutManager(new LinearLayoutManager(this));
        // The manager wraps HelpListAdapter to give the list expandable groups and is then
        // attached to that list. The list becomes the dialog's custom view, with false so it is
        // not wrapped in a scroll view.
        RecyclerViewExpandableItemManager manager = new RecyclerViewExpandableItemManager(null);
        helpList.setAdapter(manager.createWrappedAdapter(new HelpListAdapter(this)));
        manager.attachRecyclerView(helpList);
        new MaterialDialog.Builder(this)
                .title(R.string.help_title)
                .customView(helpList, false)
                .positiveText(android.R.string.ok)
                .show();
    }

    void openFeedback() {
        new FeedbackAgent(this).startFeedbackActivity();
    }

    void checkForUpdate() {
        // The listener is set before forceUpdate so the result reaches it. Any status other than
        // No shows the update-available toast.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus) {
                Toast.makeText(TUNetActivity.this, updateStatus == UpdateStatus.No
                        ? R.string.already_up_to_date : R.string.update_available, Toast.LENGTH_SHORT).show();
            }
        });
        UmengUpdateAgent.forceUpdate(this);
    }

    void openLearnHelper() {
        try {
            // The course refresh is tried only with stored credentials, but the helper screen
            // opens either way, after the prompt if credentials are missing.
            CourseFetcher.refreshCourses(this, TUNetApplication.getUsername(), TUNetApplication.getPassword());
        } catch (UserCredentialNotFoundError e) {
            showCredentialPrompt(true);
        }
        startActivity(new Intent(this, LearnHelperActivity.class));
    }

    void openCurriculum() {
        startActivity(new Intent(this, CurriculumActivity.class));
    }

    void openGpaCalculator() {
        startActivity(new Intent(this, GPACalculatorActivity.class));
    }

    void openDebug() {
        startActivity(new Intent(this, DebugActivity.class));
    }

    @Override
    public void onServiceConnected() {
        // Redraws both status and account once the proxy's service connects.
        showStatus();
        showAccount();
    }

    @Override
    public void onWifiStateChanged(boolean wifiConnected) {
        // The Wi-Fi flag is not used; the status is read again from the proxy.
        showStatus();
    }

    @Override
    public void onLocalDeviceStatusChanged() {
        showStatus();
    }

    @Override
    public void onAccountInfoChanged() {
        showAccount();
    }
}

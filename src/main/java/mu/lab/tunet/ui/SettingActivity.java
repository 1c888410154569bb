/*
 * Settings screen that loads the stored start configuration, notification style and login method
 * from TUNetApplication into a switch, a checkbox and two spinners, then writes every user change
 * straight back through the TUNetApplication setters. The service switch and the auto-start
 * checkbox together set a single StartConfig: the checkbox is usable only while the service switch
 * is on, and each handler derives the new StartConfig from both. onCreate puts the stored values
 * into the widgets before it attaches any listener. A NetworkManagerProxy lives from onCreate to
 * onDestroy. The exit button opens at most one ExitDialogFragment, found again by its fragment
 * tag.
 */
package mu.lab.tunet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.Snackbar.SnackbarDuration;
import com.nispok.snackbar.SnackbarManager;

import logging.Logger;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetApplication.LoginMethod;
import mu.lab.tunet.TUNetApplication.NotificationStyle;
import mu.lab.tunet.TUNetApplication.StartConfig;
import mu.lab.tunet.backend.NetworkManagerProxy;
import mu.lab.tunet.exp.ExpPreferences;
import mu.lab.tunet.exp.ExpPreferences.AgeControl;

/**
 * Settings page.
 */
public class SettingActivity extends TUNetAppCompatActivity {
    /**
     * Tag built from the fully qualified class name, used for every Logger call in this class.
     */
    public static final String LogTag = SettingActivity.class.getName();

    /**
     * Read and changed by both the service switch handler and the checkbox handler; it is assigned
     * in onCreate before either handler is attached.
     */
    CheckBox autoStartCheckbox = null;
    /**
     * Created in onCreate and unbound in onDestroy, so onDestroy relies on onCreate having run.
     */
    private NetworkManagerProxy serviceProxy = null;
    /**
     * Labels for the icon spinner; the item order must match NotificationStyle.values(), because a
     * spinner position is used as the enum index.
     */
    ArrayAdapter<CharSequence> adapter = null;
    ArrayAdapter<CharSequence> loginMethodAdapter = null;
    NotificationStyle iconStyle = null;
    LoginMethod loginMethod = null;

    private final OnItemSelectedListener switchIconSpinnerListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position maps directly to an ordinal, so position 1 selects
            // NotificationStyle.values()[1]; a resource array with more items than the enum would
            // throw ArrayIndexOutOfBoundsException here.
            iconStyle = NotificationStyle.values()[position];
            TUNetApplication.setNotificationStyle(iconStyle);
            // The confirmation fills the prompt's placeholder with the label shown at the chosen
            // position.
            SnackbarManager.show(Snackbar.with(SettingActivity.this)
                    .text(String.format(getString(R.string.prompt_switch_icon_succeed), (String) adapter.getItem(position)))
                    .duration(SnackbarDuration.LENGTH_SHORT));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private final OnItemSelectedListener switchLoginMethodSpinnerListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same position-to-ordinal mapping as the icon spinner, so R.array.login_methods must
            // list entries in LoginMethod order.
            loginMethod = LoginMethod.values()[position];
            TUNetApplication.setLoginMethod(loginMethod);
            SnackbarManager.show(Snackbar.with(SettingActivity.this)
                    .text(String.format(getString(R.string.prompt_switch_login_mode_succeed), (String) loginMethodAdapter.getItem(position)))
                    .duration(SnackbarDuration.LENGTH_SHORT));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private final OnCheckedChangeListener serviceToggleBtnListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning the service on also checks and enables auto start. Turning it off stores
            // ManualStart_ManualService and unchecks, then disables, the box, so auto start cannot
            // stay on without the service. These setChecked calls do not reach
            // autoStartCheckboxListener, because that one is a click listener.
            if (isChecked) {
                TUNetApplication.setStartConfig(StartConfig.AutoStart_AutoService);
                autoStartCheckbox.setEnabled(true);
                autoStartCheckbox.setChecked(true);
            } else {
                TUNetApplication.setStartConfig(StartConfig.ManualStart_ManualService);
                autoStartCheckbox.setChecked(false);
                autoStartCheckbox.setEnabled(false);
            }
        }
    };

    private final OnClickListener autoStartCheckboxListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked gives AutoStart_AutoService. Unchecked keeps the service automatic when the
            // current config says so (ManualStart_AutoService). Otherwise both are manual. The box
            // is disabled while the service is off, so a user uncheck normally lands in the middle
            // case.
            if (autoStartCheckbox.isChecked()) {
                TUNetApplication.setStartConfig(StartConfig.AutoStart_AutoService);
            } else if (TUNetApplication.getStartConfig().getAutoServiceConfig()){
                // Background service should still be started automatically
                TUNetApplication.setStartConfig(StartConfig.ManualStart_AutoService);
            } else {
                // Neither auto start or auto start service
                TUNetApplication.setStartConfig(StartConfig.ManualStart_ManualService);
            }
        }
    };

    private final OnClickListener reviewGuidePagesListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens GuideActivity on top, so this screen stays on the back stack.
            startActivity(new Intent().setClass(SettingActivity.this, GuideActivity.class));
        }
    };

    private final OnClickListener exitTUNetListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showExitDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Logger.info(LogTag, "Entered settings activity onCreate().");
        // Built with the application context so the proxy does not hold this activity.
        serviceProxy = new NetworkManagerProxy(getApplicationContext());

        adapter = ArrayAdapter.createFromResource(getApplicationContext(),
                                                    R.array.notify_styles, R.layout.custom_text_view);
        loginMethodAdapter = ArrayAdapter.createFromResource(getApplicationContext(),
                R.array.login_methods, R.layout.custom_text_view);
        // Initialize toggle button and corresponding services
        SwitchCompat svcToggleBtn = (SwitchCompat) findViewById(R.id.svcToggleBtn);
        autoStartCheckbox = (CheckBox)findViewById(R.id.autoStartCheckbox);
        // The switch shows the auto-service flag, the box shows the auto-start flag, and the box
        // is enabled only when auto service is on, matching what serviceToggleBtnListener
        // enforces.
        StartConfig runtimeConfig = TUNetApplication.getStartConfig();
        svcToggleBtn.setChecked(runtimeConfig.getAutoServiceConfig());
        autoStartCheckbox.setChecked(runtimeConfig.getAutoStartConfig());
        autoStartCheckbox.setEnabled(runtimeConfig.getAutoServiceConfig());

        // Whether the age control layout should be displayed
        if (!ExpPreferences.isAgeDisabled()) {
            LinearLayout ageControlLayout = (LinearLayout)findViewById(R.id.layoutParentCtrlOption);
            ageControlLayout.setVisibility(View.VISIBLE);
            SwitchCompat ageSwitch = (SwitchCompat)findViewById(R.id.parentCtrlSwitch);
            // Only ENABLED_ON shows as checked; any other AgeControl value shows the switch off,
            // and toggling it then writes only ENABLED_ON or ENABLED_OFF.
            ageSwitch.setChecked(ExpPreferences.getAgeControl() == AgeControl.ENABLED_ON);
            ageSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Turn age control ON
                        ExpPreferences.setAgeControl(AgeControl.ENABLED_ON);
                    } else {
                        // Turn age control OFF
                        ExpPreferences.setAgeControl(AgeControl.ENABLED_OFF);
                    }
                }
            });

            TextView rationaleText = (TextView)findViewById(R.id.parentCtrlRationale);
            rationaleText.setVisibility(View.VISIBLE);
        }

        Spinner switchIconSpinner = (Spinner)findViewById(R.id.switchIconSpinner);
        adapter.setDropDownViewResource(R.layout.custom_spinner_item);
        iconStyle = TUNetApplication.getNotificationStyle();
        switchIconSpinner.setAdapter(adapter);
        // The stored enum's ordinal is used as the position, which is the inverse of the
        // listener's values()[position] lookup.
        switchIconSpinner.setSelection(iconStyle.ordinal(), true);

        Spinner switchLoginMethodSpinner = (Spinner)findViewById(R.id.switchLoginMethodSpinner);
        loginMethodAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        loginMethod = TUNetApplication.getLoginMethod();
        switchLoginMethodSpinner.setAdapter(loginMethodAdapter);
        switchLoginMethodSpinner.setSelection(loginMethod.ordinal(), true);

        // Listeners are attached only now, so the setChecked calls above do not run
        // serviceToggleBtnListener and rewrite the StartConfig that was just read.
        autoStartCheckbox.setOnClickListener(autoStartCheckboxListener);
        svcToggleBtn.setOnCheckedChangeListener(serviceToggleBtnListener);
        switchIconSpinner.setOnItemSelectedListener(switchIconSpinnerListener);
        switchLoginMethodSpinner.setOnItemSelectedListener(switchLoginMethodSpinnerListener);

        // Guide reviewing button
        TextView reviewGuideBtn = (TextView)findViewById(R.id.reviewGuidePagesButton);
        reviewGuideBtn.setOnClickListener(reviewGuidePagesListener);

        // Exit button
        TextView exitTUNetBtn = (TextView)findViewById(R.id.exitTUNetBtn);
        exitTUNetBtn.setOnClickListener(exitTUNetListener);

    }

    @Override
    public void onDestroy() {
        // Releases the service binding made through the proxy before the activity is torn down.
        serviceProxy.unbindService();
        super.onDestroy();
    }


    /**
     * Shows an exit dialog for exiting TUNet.
     *
     * @return true if the {@link ExitDialogFragment} is successfully displayed.
     */
    final boolean showExitDialog() {

        // Both strings are resolved up front and passed into the fragment's arguments by
        // newInstance.
        String title = getString(R.string.prompt_exit_app_title);
        String detail = getString(R.string.prompt_exit_app);

        final FragmentManager fm = getSupportFragmentManager();

        // Without a fragment manager nothing is shown and the method reports false.
        if (fm != null) {
            final String tag = "exitDialogFragment";
            // One already there is shown; no second one goes on top of it.
            if (fm.findFragmentByTag(tag) != null) {
                // Returns true because a fragment with this tag is already added, for example
                // after a second tap on the exit button.
                return true;
            }

            final DialogFragment exitDialogFragment =
                    ExitDialogFragment.newInstance(title, detail);

            // show adds the fragment under the tag, which is what the findFragmentByTag check
            // above looks up on the next call.
            exitDialogFragment.show(fm, tag);

            Logger.debug(LogTag, "exit dialog shown");

            return true;
        } else {
            Logger.debug(LogTag, "exit dialog NOT shown");
            return false;
        }

    }
}

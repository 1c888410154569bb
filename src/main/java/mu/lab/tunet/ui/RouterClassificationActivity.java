/*
 * Lets the user classify the Wi-Fi router named by the BSSID extra as off campus, or on campus
 * with or without auto login, and returns the choice to the caller. onCreate reads the BSSID, SSID
 * and ActionTypeKey extras, sets both switches from the stored NATRouterType and picks a prompt by
 * action type. The shared buttonListener turns the switch states into a NATRouterType result. The
 * on-campus switch controls the auto-login option by hiding it and clearing it when turned off.
 */
package mu.lab.tunet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import mu.lab.JellyBeanSpanFixTextView;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetApplication.NATRouterType;

public class RouterClassificationActivity extends TUNetAppCompatActivity {

    /**
     * Why the screen was opened; it selects the prompt text and is put back into the result intent
     * on confirm.
     */
    public enum ActionType{
        Login,
        Logout,
        ClassifyOnly
    }

    View mRouterAutoServiceView;
    SwitchCompat mRouterOnCampusSwitch;
    SwitchCompat mRouterAutoLoginSwitch;
    String bssid;

    /**
     * Replaced in onCreate by the ActionTypeKey extra, which must hold an ActionType for the cast
     * to succeed.
     */
    ActionType actionType = ActionType.ClassifyOnly;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_router_classification);

        Intent intent = getIntent();
        bssid = intent.getStringExtra("BSSID");
        String ssid = intent.getStringExtra("SSID");
        actionType = (ActionType)intent.getExtras().get("ActionTypeKey");


        mRouterAutoServiceView = findViewById(R.id.routerAutoService);
        mRouterOnCampusSwitch = (SwitchCompat)findViewById(R.id.on_campus_switch);
        // The stored-type presets below run only after the auto-login switch has been looked up,
        // since the unchecked branch here writes to that switch.
        mRouterOnCampusSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (compoundButton.isChecked())
                            mRouterAutoServiceView.setVisibility(View.VISIBLE);
                        else {
                            mRouterAutoServiceView.setVisibility(View.GONE);
                            // Clearing auto login whenever on-campus is turned off keeps an
                            // off-campus router from showing auto login as enabled.
                            mRouterAutoLoginSwitch.setChecked(false);
                        }
                    }

                }
        );

        mRouterAutoLoginSwitch = (SwitchCompat)findViewById(R.id.auto_login_switch);

        // Unknown routers start as on campus without auto login, the same as
        // OnCampusAutoConnectDisabled.
        switch (TUNetApplication.getNatRouterType(bssid)) {
            case OffCampus:
                mRouterOnCampusSwitch.setChecked(false);
                break;
            case OnCampusAutoConnectEnabled:
                mRouterOnCampusSwitch.setChecked(true);
                mRouterAutoLoginSwitch.setChecked(true);
                break;
            case OnCampusAutoConnectDisabled:
            case Unknown:
                mRouterOnCampusSwitch.setChecked(true);
                mRouterAutoLoginSwitch.setChecked(false);
                break;
            default:
                break;
        }

        Button buttonConfirm = (Button)findViewById(R.id.button_confirm);
        Button buttonCancel = (Button)findViewById(R.id.button_cancel);

        buttonConfirm.setOnClickListener(buttonListener);
        buttonCancel.setOnClickListener(buttonListener);

        JellyBeanSpanFixTextView view = (JellyBeanSpanFixTextView)findViewById(R.id.text_prompt);
        String prompt = null;
        switch (actionType) {
            case Login:
                prompt = getString(R.string.text_connect_prompt);
                break;
            case Logout:
                prompt = getString(R.string.text_logout_prompt);
                break;
            case ClassifyOnly:
                prompt = getString(R.string.text_router_classification_prompt);
                break;
            default:
                break;
        }

        // Each prompt is a format string filled with the SSID and then parsed as HTML, so its
        // markup is kept.
        view.setText(Html.fromHtml(String.format(prompt, ssid)));
        view = (JellyBeanSpanFixTextView)findViewById(R.id.text_on_campus_opt);
        view.setText(Html.fromHtml(getString(R.string.text_on_campus_opt)));
        view = (JellyBeanSpanFixTextView)findViewById(R.id.text_auto_login_opt);
        view.setText(Html.fromHtml(getString(R.string.text_auto_login_opt)));
        view = (JellyBeanSpanFixTextView)findViewById(R.id.text_go_login);
        view.setText(Html.fromHtml(getString(R.string.text_go_help_topic_login)));
        view = (JellyBeanSpanFixTextView)findViewById(R.id.text_go_logout);
        view.setText(Html.fromHtml(getString(R.string.text_go_help_topic_logout)));
        view = (JellyBeanSpanFixTextView)findViewById(R.id.text_go_new_router);
        view.setText(Html.fromHtml(getString(R.string.text_go_help_topic_new_router)));
        view = (JellyBeanSpanFixTextView)findViewById(R.id.text_go_help_index);
        view.setText(Html.fromHtml(getString(R.string.text_go_help_topic_index)));


    }

    /**
     * One listener serves both buttons and tells them apart by view id; every click ends the
     * activity.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Intent intent = new Intent();
            intent.putExtra("ActionTypeKey", actionType);
            if (id == R.id.button_confirm) {
                // The starting Unknown is always replaced: off campus gives OffCampus, on campus
                // with auto login gives OnCampusAutoConnectEnabled, and on campus without it gives
                // OnCampusAutoConnectDisabled.
                NATRouterType result = NATRouterType.Unknown;
                if (mRouterOnCampusSwitch.isChecked() == false) {
                    result = NATRouterType.OffCampus;
                } else {
                    if (mRouterAutoLoginSwitch.isChecked())
                        result = NATRouterType.OnCampusAutoConnectEnabled;
                    else
                        result = NATRouterType.OnCampusAutoConnectDisabled;
                }
                intent.putExtra("RouterResult", result);
                intent.putExtra("BSSID", bssid);
                setResult(RESULT_OK, intent);
            } else if (id == R.id.button_cancel) {
                // Cancel returns no intent, so the caller gets no BSSID, result or action type.
                setResult(RESULT_CANCELED);
            }

            finish();
        }

    };

}

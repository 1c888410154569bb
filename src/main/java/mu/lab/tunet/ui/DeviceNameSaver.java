/*
 * Stores, clears and undoes a user-chosen name for the device behind one online session, keyed by
 * the session's MAC address in the application-wide store, and suggests a default label for that
 * device. A saver is built per UI event from a fragment and reads and updates that fragment's edit
 * field, hint, activity and input manager. Those fields are set in the fragment's onCreateView, so
 * a saver can only be used once the fragment's view exists.
 */
package mu.lab.tunet.ui;

import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.Snackbar.SnackbarDuration;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.protocol.AccountInfo;
import mu.lab.tunet.protocol.AccountInfo.OnlineSession;
import mu.lab.tunet.util.Utilities;

/**
 * Saves or clears the custom name of a session's device, with an undo action.
 */
class DeviceNameSaver{

    /**
     * The session supplies the MAC address that keys the stored name, the account info is used
     * only to classify the session, and the fragment owns the field and keyboard being driven.
     */
    final OnlineSession session;
    final AccountInfo info;
    final SessionPagerFragment fragment;

    DeviceNameSaver(SessionPagerFragment fragment, OnlineSession session, AccountInfo info) {
        this.fragment=fragment;
        this.session=session;
        this.info=info;
    }

    /**
     * Takes the field's text, with each newline turned into a space, as the new name, so
     * "My\nPhone" is saved as "My Phone". Empty text clears the stored name and any other text
     * replaces it. In both branches the old name and the MAC are captured before the store changes
     * so the snackbar's undo action can put them back. The view argument is not read.
     */
    public void saveDeviceName(View v) {
        String name = fragment.deviceEditText.getText().toString().replace('\n', ' ');
        if(name.equals("")) {
            final String previousName = TUNetApplication.getDeviceName(session.getMacAddress());
            final String mac = session.getMacAddress();
            TUNetApplication.removeDeviceName(session.getMacAddress());
            // The field is empty after a clear, so the hint is refreshed from the session now that
            // the stored name is gone.
            fragment.deviceEditText.setHint(session.getDeviceName(fragment.activity));
            SnackbarManager.show(
                    Snackbar.with(fragment.activity)
                            .text(R.string.device_hint_clear_successfully)
                            .duration(SnackbarDuration.LENGTH_LONG)
                            .actionLabel(R.string.undo_button)
                            .actionColorResource(R.color.colorLightLightGrey)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // Undo writes the captured name back under the captured MAC
                                    // and shows it in the field.
                                    TUNetApplication.setDeviceName(mac, previousName);
                                    fragment.deviceEditText.setText(previousName);
                                    snackbar.dismiss();
                                }
                            })
            );
        }
        else  {
            final String previousName = TUNetApplication.getDeviceName(session.getMacAddress());
            final String mac = session.getMacAddress();
            TUNetApplication.setDeviceName(session.getMacAddress(), name);
            fragment.deviceEditText.setHint(session.getDeviceName(fragment.activity));
            SnackbarManager.show(
                    Snackbar.with(fragment.activity)
                            .text(R.string.device_hint_save_successfully)
                            .duration(SnackbarDuration.LENGTH_LONG)
                            .actionLabel(R.string.undo_button)
                            .actionColorResource(R.color.colorLightLightGrey)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // If no name was stored before, undo removes the new entry
                                    // instead of storing null. It then empties the field and
                                    // restores the session's device name as the hint.
                                    if(previousName != null) {
                                        TUNetApplication.setDeviceName(mac, previousName);
                                        fragment.deviceEditText.setText(previousName);
                                    } else {
                                        TUNetApplication.removeDeviceName(mac);
                                        fragment.deviceEditText.setText(null);
                                        fragment.deviceEditText.setHint(session.getDeviceName(fragment.activity));
                                    }
                                    snackbar.dismiss();
                                }
                            })
            );
        }
        // Hiding the keyboard and dropping focus end the edit the same way whether the save came
        // from the button, the Enter key or a touch outside the field.
        fragment.inputMethodManager.hideSoftInputFromWindow(
                fragment.deviceEditText.
                        getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS
        );
        fragment.deviceEditText.clearFocus();
    }

    /**
     * Builds the suggested label. The three local-device classes get this handset's brand and
     * model, for example "brand model". The current router gets the current Wi-Fi SSID. Every
     * other class falls through the switch and gets the empty string.
     */
    public String getDeviceLabel() {
        String label = "";
        switch (session.classify(info, fragment.activity)) {
            case LocalDeviceCurrent:
            case LocalDeviceOther:
            case LocalDeviceStale:    // label as device brand and model
                label = Build.BRAND + " " + Build.MODEL;
                break;
            case RouterCurrent:      // if current router, label as ssid
                label = Utilities.getSsid(fragment.activity);
                break;
        }
        return label;
    }
}

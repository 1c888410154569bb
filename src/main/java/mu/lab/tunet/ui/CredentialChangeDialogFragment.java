/*
 * Dialog for entering and saving a username and password. onCreateDialog loads stored credentials
 * to prefill the username, or forces the dialog to be non-cancelable when loading fails. It then
 * builds a MaterialDialog around a custom view with auto-dismiss turned off, so the Save button
 * runs saveCredential. saveCredential validates both fields, then either stores them and dismisses
 * the dialog, or keeps the dialog open and shows messages. The input views are found in
 * onCreateDialog, so saveCredential depends on that having run first.
 */
package mu.lab.tunet.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import logging.Logger;
import mu.lab.tunet.MissingPlatformFeatureError;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.UserCredentialNotFoundError;
import mu.lab.tunet.util.Utilities;

public class CredentialChangeDialogFragment extends DialogFragment {
    public static final String LogTag = CredentialChangeDialogFragment.class.getName();
    private EditText usernameEditText = null;
    private EditText passwordEditText = null;
    private TextView alertText = null;

    /**
     * Empty defaults keep setSelection(username.length()) valid when no stored credential was
     * loaded.
     */
    private String password = "";
    private String passwordMD5 = "";
    private String username = "";
    /**
     * Assigned in onCreateDialog by casting the host activity; used as the context for the toast
     * and the shake animations.
     */
    private TUNetActivity mainActivity;
    private View controlView = null;
    private String title = null;
    private boolean cancelable = true;

    /**
     * onCreateDialog can still switch cancelable off when no credential is stored.
     */
    public static CredentialChangeDialogFragment newInstance(String title, boolean cancelable){
        CredentialChangeDialogFragment newFragment = new CredentialChangeDialogFragment();
        newFragment.title = title;
        newFragment.cancelable = cancelable;
        return newFragment;
    }

    /**
     * Username must pass Utilities.isValidUsername and the password must be printable ASCII; only
     * when both hold is anything stored.
     */
    final void saveCredential(){
        username = usernameEditText.getEditableText().toString();
        password = passwordEditText.getEditableText().toString();
        boolean isUsernameCorrect = Utilities.isValidUsername(username);
        boolean isPasswordCorrect = Utilities.isPrintableAscii(password);
        if (isUsernameCorrect && isPasswordCorrect){
            // Want to Save
            alertText.setText(null);
            try {
                TUNetApplication.setCredentials(username,password);
                Logger.debug(LogTag, "account successfully saved!");
            }
            catch (MissingPlatformFeatureError e){
                Logger.debug(LogTag, "MissingPlatformFeature MD5");
                Toast toast = Toast.makeText(mainActivity.getApplicationContext(),
                        getResources().getString(R.string.password_hashing_algorithm_unavailable), Toast.LENGTH_SHORT);
                toast.show();

            }
               
            // Needed because autoDismiss is off; without it the dialog would stay open after a
            // successful save.
            dismiss();      
                            
        }
        else {
            // Both checks run independently, so a bad username and a bad password give two lines
            // of text and shake both fields.
            String toastText = "";
            if (!isUsernameCorrect){

                toastText = getString(R.string.non_alphanumeric_username_text);
                Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.shake);
                usernameEditText.startAnimation(animation);

            }
            if (!isPasswordCorrect){
                // The newline goes in only when the username message is already present.
                if (!toastText.isEmpty()) toastText += "\n";
                toastText += getString(R.string.non_ascii_text);
                Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.shake);
                passwordEditText.startAnimation(animation);
            }
            alertText.setText(toastText);

        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without stored credentials the dialog cannot be cancelled
        try{
            loadCredential();
        }
        catch (Exception e){
            cancelable = false;
        }
        // The cast fails with a ClassCastException unless the host is a TUNetActivity.
        mainActivity = (TUNetActivity)getActivity();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.DialogStyle);
        // Cloning the inflater with the DialogStyle wrapper makes the custom view inflate with
        // that theme.
        controlView = getActivity().getLayoutInflater().cloneInContext(wrapper).inflate(R.layout.input_username_password, null);
        builder.customView(controlView, false);
        builder.theme(Theme.LIGHT);
        builder.positiveText(R.string.save);
        // Keeps the dialog open on invalid input; each button callback dismisses it explicitly
        // instead.
        builder.autoDismiss(false);
        // Without a cancel button, Save is the only way to close the dialog.
        if (cancelable)
            builder.negativeText(R.string.cancel);

        builder.callback(new MaterialDialog.ButtonCallback(){
            @Override
            public void onPositive(MaterialDialog dialog){
                saveCredential();
            }
            @Override
            public void onNegative(MaterialDialog dialog) {
                dismiss();
            }
        });
        if (title != null)
            builder.title(title);

        // These fields are read later by saveCredential.
        usernameEditText = (EditText) controlView.findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) controlView.findViewById(R.id.passwordEditText);
        alertText = (TextView) controlView.findViewById(R.id.textViewAlert);
        usernameEditText.setText(username);
        // Places the cursor after the prefilled username.
        usernameEditText.setSelection(username.length());
        Dialog dialog = builder.build();
        // Touching outside closes the dialog only when it is cancelable.
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /**
     * The pair's first value becomes the username and its second goes into passwordMD5; a missing
     * credential surfaces as UserCredentialNotFoundError.
     */
    private void loadCredential() throws UserCredentialNotFoundError {
        Pair<String, String> credential = TUNetApplication.getCredentials();
        username = credential.first;
        passwordMD5 = credential.second;
    }
}

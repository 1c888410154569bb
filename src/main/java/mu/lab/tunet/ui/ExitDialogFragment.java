/*
 * Shows a confirm dialog whose title and HTML body come from fragment arguments. Confirming stops
 * the app's background services, records a manual start mode and sends the user to the home
 * screen, while Cancel only dismisses. newInstance stores the two strings, and onCreateDialog
 * reads them back to build the dialog.
 */
package mu.lab.tunet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.umeng.message.UmengService;

import logging.Logger;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.backend.NetworkManagerService;
import mu.lab.tunet.exp.MonitorService;
import mu.lab.tunet.exp.SwitchService;

public class ExitDialogFragment extends DialogFragment {
    public static final String LogTag = ExitDialogFragment.class.getName();
    private String title;
    private String detail;

    public static ExitDialogFragment newInstance(String title, String detail) {
        ExitDialogFragment exitDialogFragment = new ExitDialogFragment();
        // In the arguments, which a fragment rebuilt after a rotation gets back.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("detail", detail);
        exitDialogFragment.setArguments(arguments);
        return exitDialogFragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are reloaded from the arguments each time the dialog is built, so they always
        // match what newInstance stored and not some earlier state.
        title = getArguments().getString("title");
        detail = getArguments().getString("detail");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(title);
        // The detail string is parsed as HTML, so markup in it shows as styled text rather than
        // raw tags.
        builder.content(Html.fromHtml(detail));
        builder.theme(Theme.LIGHT);
        builder.positiveText(android.R.string.ok);
        builder.negativeText(android.R.string.cancel);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                exitApp();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dismiss();
            }
        });

        MaterialDialog dialog = builder.build();
        // Tapping outside cancels the dialog without reaching exitApp, so nothing is stopped.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Saves the start mode first, then stops each service, then opens the launcher. The app's
     * activities are not finished here; they are only moved behind the home screen.
     */
    final void exitApp() {
        //TODO 延展性：添加新服务需要在这里添加关闭代码
        TUNetApplication.saveStartConfig(TUNetApplication.StartConfig.ManualStart_ManualService);
        // stopService returns true only if a matching service was running and got stopped, so a
        // false in the log means that service was already stopped.
        boolean stopNMResult = getActivity().stopService(new Intent(getActivity(), NetworkManagerService.class));
        boolean stopMonitorResult = getActivity().stopService(new Intent(getActivity(), MonitorService.class));
        getActivity().stopService(new Intent(getActivity(), SwitchService.class));
        boolean stopPushServiceResult = getActivity().stopService(new Intent(getActivity(), UmengService.class));
        Logger.log(LogTag, String.format("results of stop NetworkManagerService and MonitorService and TUNetPushService is %b, %b, %b.", stopNMResult, stopMonitorResult, stopPushServiceResult));


        // An ACTION_MAIN intent with the HOME category opens the device launcher, which sends the
        // app to the background.
        Intent launchHome = new Intent(Intent.ACTION_MAIN);
        launchHome.addCategory(Intent.CATEGORY_HOME);
        startActivity(launchHome);
    }
}

/*
 * Checks that the settings screen writes TUNetApplication's preferences and starts or stops
 * NetworkManagerService to match. Each test begins on campus Wi-Fi with a fresh SettingActivity.
 * Its controller is kept so the exit test can recreate the activity. StartConfig pairs a start
 * mode with a service mode. The tests trace how the service switch, the auto-start box, the exit
 * dialog and a new BootActivity move between these values.
 */
package mu.lab.tunet.ui;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import mu.lab.tunet.Host;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetApplication.StartConfig;
import mu.lab.tunet.backend.NetworkManagerService;
import mu.lab.tunet.exp.MonitorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so the exit test can recreate the activity the way a rotation would.
     */
    ActivityController<SettingActivity> controller;
    SettingActivity settings;

    @Before
    public void open() throws Exception {
        Host.wifi(app, "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
        Host.settle();
    }

    @Test
    public void serviceSwitchAndAutoStartSetTheStartConfig() {
        SwitchCompat service = (SwitchCompat) settings.findViewById(R.id.svcToggleBtn);
        CheckBox autoStart = (CheckBox) settings.findViewById(R.id.autoStartCheckbox);
        // Turning the service off stores ManualStart_ManualService, disables auto start and takes
        // the service out of the foreground.
        service.setChecked(false);
        Host.settle();
        assertEquals(StartConfig.ManualStart_ManualService, TUNetApplication.getStartConfig());
        assertFalse(autoStart.isEnabled());
        assertTrue(shadowOf(NetworkManagerService.getInstance()).isForegroundStopped());
        // A newly built screen also shows the box disabled, so the state comes from the stored
        // config and not from the old view.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(reopened.findViewById(R.id.autoStartCheckbox).isEnabled());

        // Switching the service back on gives AutoStart_AutoService. Clicking the box then clears
        // only the auto start, giving ManualStart_AutoService.
        service.setChecked(true);
        Host.settle();
        assertEquals(StartConfig.AutoStart_AutoService, TUNetApplication.getStartConfig());
        assertFalse(shadowOf(NetworkManagerService.getInstance()).isForegroundStopped());
        autoStart.performClick();
        assertEquals(StartConfig.ManualStart_AutoService, TUNetApplication.getStartConfig());
    }

    @Test
    public void spinnersChooseIconSetAndLoginMethod() {
        ((Spinner) settings.findViewById(R.id.switchIconSpinner)).setSelection(0);
        ((Spinner) settings.findViewById(R.id.switchLoginMethodSpinner)).setSelection(0);
        Host.settle();
        assertEquals(TUNetApplication.NotificationStyle.Hall, TUNetApplication.getNotificationStyle());
        assertEquals(TUNetApplication.LoginMethod.Web, TUNetApplication.getLoginMethod());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the settle, the notification with id 1 already uses an ic_stat_hall_ icon, so the
        // choice takes effect without a restart.
        int icon = shadowOf(notifications).getNotification(1).getSmallIcon().getResId();
        assertTrue(app.getResources().getResourceEntryName(icon).startsWith("ic_stat_hall_"));
    }

    @Test
    public void reviewGuide() {
        settings.findViewById(R.id.reviewGuidePagesButton).performClick();
        assertEquals(GuideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitStopsTheServicesUntilTheNextStart() {
        // ManualStart_AutoService is set first, so the test can show exit changing it and the next
        // boot bringing it back.
        TUNetApplication.setStartConfig(StartConfig.ManualStart_AutoService);
        settings.findViewById(R.id.exitTUNetBtn).performClick();
        Host.settle();
        // the dialog outlives a rotation
        settings = controller.recreate().get();
        Host.settle();
        // The exit dialog is looked up by tag in the recreated activity, so the button pressed
        // belongs to the restored fragment.
        DialogFragment exit = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("exitDialogFragment");
        ((MaterialDialog) exit.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Set<String> stopped = new HashSet<>();
        // The stop requests are drained straight from Robolectric's record without
        // Host.runServices. The test only needs the class names.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains(NetworkManagerService.class.getName()));
        assertTrue(stopped.contains(MonitorService.class.getName()));
        // Exit stores ManualStart_ManualService, so the services stay stopped for the rest of this
        // run.
        assertEquals(StartConfig.ManualStart_ManualService, TUNetApplication.getStartConfig());

        // A new boot restores ManualStart_AutoService, so exit lasts only until the next start.
        Robolectric.buildActivity(BootActivity.class).setup();
        assertEquals(StartConfig.ManualStart_AutoService, TUNetApplication.getStartConfig());
    }
}

/*
 * Builds its preference screen in code with a single TestDialogPreference, keeping the order in
 * which items are added. On each resume it syncs the app's start configuration and starts
 * analytics session tracking, which is paired with a pause call in onPause.
 */
package mu.lab.tunet.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import mu.lab.tunet.TUNetApplication;

/**
 * Simple setting screen built from preferences added in code.
 */
public class NATSettingActivity extends PreferenceActivity {

    PreferenceScreen mainPreferenceScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
        mainPreferenceScreen = getPreferenceScreen();
        // With ordering-as-added, preferences appear in insertion order instead of by their order
        // values.
        mainPreferenceScreen.setOrderingAsAdded(true);
        mainPreferenceScreen.addPreference(new TestDialogPreference(this, null));

        PushAgent.getInstance(this).onAppStart();


    }

    @Override
    protected void onResume() {
        super.onResume();
        TUNetApplication.syncStartConfig();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call so the analytics agent can measure how long the screen was
        // shown.
        MobclickAgent.onPause(this);
    }
}

/*
 * Reads and writes the research settings in the private TUNetExp preferences file, storing enums
 * by ordinal. Writes use apply, so they reach disk asynchronously. Listeners on this file, such as
 * MonitorService, are told of each change.
 */
package mu.lab.tunet.exp;

import android.content.Context;
import android.content.SharedPreferences;

import mu.lab.tunet.TUNetApplication;

/**
 * Settings of the research part, kept in their own preferences file.
 */
public final class ExpPreferences {

    /**
     * What SwitchService does with the age server's answer; the ordinal is the server's "option"
     * and the position in R.array.age_options.
     */
    public enum AgeOption {
        NO_SWITCH,
        RSSI_FILTER,
        DIRECT_SWITCH
    }

    public enum AgeControl {
        DISABLED,
        ENABLED_OFF,
        ENABLED_ON
    }

    /**
     * Goes through the application instance, so callers need no Context of their own.
     */
    static SharedPreferences preferences() {
        return TUNetApplication.getInstance().getSharedPreferences("TUNetExp", Context.MODE_PRIVATE);
    }

    public static boolean isCrazyScan() {
        return preferences().getBoolean("crazy_scan", false);
    }

    public static void setCrazyScan(boolean crazyScan) {
        preferences().edit().putBoolean("crazy_scan", crazyScan).apply();
    }

    public static AgeOption getAgeOption() {
        // The stored value is the ordinal, so reordering the constants changes what saved settings
        // mean. The default is NO_SWITCH.
        return AgeOption.values()[preferences().getInt("age_option", AgeOption.NO_SWITCH.ordinal())];
    }

    public static void setAgeOption(AgeOption option) {
        preferences().edit().putInt("age_option", option.ordinal()).apply();
    }

    public static boolean isAgeDisabled() {
        return getAgeControl() == AgeControl.DISABLED;
    }

    public static AgeControl getAgeControl() {
        // Defaults to ENABLED_OFF, so isAgeDisabled stays false until DISABLED is stored.
        return AgeControl.values()[preferences().getInt("age_control", AgeControl.ENABLED_OFF.ordinal())];
    }

    public static void setAgeControl(AgeControl control) {
        preferences().edit().putInt("age_control", control.ordinal()).apply();
    }
}

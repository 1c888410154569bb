/*
 * Three constants naming the general, NAT router and device-name preference stores.
 */
package mu.lab.tunet;

public enum TUNetPreferences$PreferenceFile {
    PREFERENCES, NAT_PREFERENCES, DEVICE_NAME_PREFERENCES
}

/*
 * Static settings store backed by three SharedPreferences files, TUNet, TUNetNAT and
 * TUNetDeviceName, plus the context that the Security class uses for its salt. initialize must run
 * first, because every accessor dereferences the static fields it assigns. Credentials are kept
 * encrypted under uidBASE64 and passwordBASE64, with an in-memory copy that loadCredential and
 * saveCredential keep in step. Enum settings are saved as ordinals and read back with a range
 * check that falls back to a default. Device names and NAT types missing from their own files are
 * read from TUNet and copied forward.
 */
package mu.lab.tunet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;
import java.util.UUID;

import mu.lab.logging.Logger;
import mu.lab.tunet.util.Utilities;

/**
 * TUNetPreferences
 *
 * <pre>TUNet uses the SharedPreferences file {@code TUNet} and
 * hosts sensitive information like user credentials in the file.
 *
 * {@link #encryptStoredCredential()} moves plain-text {@code uid} and {@code password}
 * entries to encrypted ones.
 * </pre>
 *
 * NAT data is stored in the preferences file {@code TUNetNAT}. Whenever you try to get nat data for certain
 * {@code BSSID}, this class will automatically transfer data saved in the old {@code "TUNet"} preferences
 * <em>(if any)</em>.
 */
public class TUNetPreferences {

    /**
     * Also used by the Security class as its log tag.
     */
    static final String LOG_TAG = TUNetPreferences.class.getName();

    private static SharedPreferences preferences = null;
    private static SharedPreferences natPreferences = null;
    private static SharedPreferences deviceNamePreferences = null;
    static Context mContext = null;

    /**
     * hasCredentialCache is true only while credentialCache holds a decrypted credential;
     * getCredential uses it to skip decrypting again.
     */
    private static UserCredential credentialCache = null;
    private static boolean hasCredentialCache = false;

    //========INTERNAL USE ONLY

    synchronized public static void initialize(Context context) {
        preferences = context.getSharedPreferences("TUNet", Context.MODE_PRIVATE);
        natPreferences = context.getSharedPreferences("TUNetNAT", Context.MODE_PRIVATE);
        deviceNamePreferences = context.getSharedPreferences("TUNetDeviceName", Context.MODE_PRIVATE);
        // Assigned before loadCredential, because decrypt reads mContext to get the salt.
        mContext = context;
        try {
            // A missing credential is only logged, which leaves the cache empty so that the first
            // getCredential tries loading again; a decryption failure is a RuntimeException and is
            // not caught here.
            loadCredential();
        } catch (UserCredentialNotFoundError ex) {
            Logger.error(LOG_TAG, "credential extract error");
        }
    }

    /**
     * strengthen the way of storing credential, saved BASE64 and ANDROID_ID salt encoded credential in preference file
     */
    synchronized public static void encryptStoredCredential() {
        // The plain values are read before the removal below, because the removal always runs; if
        // only one of uid and password is present, it is dropped without an encrypted copy.
        String un = preferences.getString("uid", null);
        String pwd = preferences.getString("password", null);
        preferences.edit()
                .remove("uid")
                .remove("password")
                .remove("passwordMD5")
                .remove("passwordMD5BASE64").apply();

        // The cache is left untouched here, so if it is empty the next getCredential decrypts the
        // newly written entries.
        if (un != null && pwd != null) {
            preferences.edit()
                    .putString("uidBASE64", TUNetPreferences$Security.encrypt(un))
                    .putString("passwordBASE64", TUNetPreferences$Security.encrypt(pwd))
                    .apply();
            Logger.info(LOG_TAG, "strengthen credential storing success...");
        } else Logger.info(LOG_TAG, "no need/failed to strengthen credential...");
    }

    /**
     * load credential from preference file, decrypt and store in cache
     *
     * @return UserCredential
     * @throws UserCredentialNotFoundError if no credential is stored
     */
    synchronized
    private static UserCredential loadCredential() throws UserCredentialNotFoundError {
        // A key that is absent yields null and leads to the throw below, while a value that is
        // present but cannot be decrypted throws a RuntimeException from decrypt instead.
        String username = TUNetPreferences$Security.decrypt(preferences.getString("uidBASE64", null));
        String password = TUNetPreferences$Security.decrypt(preferences.getString("passwordBASE64", null));
        if (username == null || password == null) {
            credentialCache = null;
            hasCredentialCache = false;
            throw new UserCredentialNotFoundError();
        } else {
            credentialCache = new UserCredential(username, password);
            hasCredentialCache = true;
        }
        return credentialCache;
    }

    synchronized public static boolean hasStoredCredential() {
        // Checks only that both keys exist, without decrypting them, so this can return true while
        // loadCredential still fails.
        return preferences.contains("uidBASE64") && preferences.contains("passwordBASE64");
    }


    //========USER CREDENTIAL

    synchronized public static UserCredential getCredential() throws UserCredentialNotFoundError {
        // A cache hit avoids decryption; a miss reloads from the file and throws if no credential
        // is stored.
        if (hasCredentialCache) return credentialCache;
        else return loadCredential();
    }

    synchronized public static String getUsername() throws UserCredentialNotFoundError {
        return getCredential().getUsername();
    }

    synchronized public static void saveCredential(String username, String password) {
        // The cache is set before encrypting, so if encrypt throws, the cache holds the new
        // credential while the file keeps the old one; apply writes to disk asynchronously.
        credentialCache = new UserCredential(username, password);
        hasCredentialCache = true;
        preferences.edit()
                .putString("uidBASE64", TUNetPreferences$Security.encrypt(username))
                .putString("passwordBASE64", TUNetPreferences$Security.encrypt(password))
                .apply();
    }

    //========GUIDE VERSION

    synchronized public static int getGuideVersion() {
        // Returns 0 when no guide version has been saved.
        return preferences.getInt("guideversion", 0);
    }

    synchronized public static void setGuideVersion(int guideVersion) {
        preferences.edit().putInt("guideversion", guideVersion).apply();
    }

    //========DEVICE NAME

    synchronized public static String getDeviceName(String macAddress) {
        // Looks in TUNetDeviceName first, then under the same MAC key in TUNet, and copies any
        // value it finds there into the new file.
        String dname = deviceNamePreferences.getString(macAddress, null);
        if (dname == null) {
            //transfer data from old preference file
            dname = preferences.getString(macAddress, null);
            if (dname != null) {
                setDeviceName(macAddress, dname);
                //the old data is kept
            }
        }
        return dname;
    }

    synchronized public static void setDeviceName(String macAddress, String name) {
        deviceNamePreferences.edit()
                .putString(macAddress, name)
                .apply();
    }

    synchronized public static void removeDeviceName(String name) {
        // Removes the entry whose key equals the argument; setDeviceName keys entries by MAC
        // address, so that is what must be passed here.
        deviceNamePreferences.edit().remove(name).apply();
    }

    //========Nat router type

    private static String natKey(@NonNull String BSSID) {
        // Example: "AA:BB:CC:DD:EE:FF" becomes "type:aa:bb:cc:dd:ee:ff", so BSSIDs that differ
        // only in letter case share one entry; the fixed locale keeps lowercasing independent of
        // the device locale.
        return String.format("type:%s", BSSID.toLowerCase(Locale.CHINA));
    }

    synchronized public static TUNetPreferences$NATRouterType getNatRouterType(@Nullable String BSSID) {
        if (null == BSSID) {
            return TUNetPreferences$NATRouterType.Unknown;
        } else {
            String key = natKey(BSSID);
            // Prefers TUNetNAT, then the legacy TUNet file; if neither holds the key, the result
            // is Unknown.
            SharedPreferences sp = natPreferences.contains(key) ? natPreferences :
                    (preferences.contains(key) ? preferences : null);
            if (null != sp) {
                int type = sp.getInt(key, TUNetPreferences$NATRouterType.Unknown.ordinal());
                // Only the upper bound is checked: with four constants, a stored 4 is logged and
                // reported as Unknown.
                if (type < TUNetPreferences$NATRouterType.values().length) {
                    // A value found only in TUNet is copied into TUNetNAT; the legacy entry is
                    // kept.
                    if (!natPreferences.contains(key)) {
                        //set new value
                        setNatRouterType(BSSID, TUNetPreferences$NATRouterType.values()[type]);
                    }
                    return TUNetPreferences$NATRouterType.values()[type];
                } else {
                    Logger.error(LOG_TAG, "unknown BSSIDType ordinal: " + type);
                    //just leave it
                    return TUNetPreferences$NATRouterType.Unknown;
                }
            } else return TUNetPreferences$NATRouterType.Unknown;
        }
    }

    synchronized public static void setNatRouterType(@Nullable String BSSID, TUNetPreferences$NATRouterType type) {
        if (null != BSSID) {
            String key = natKey(BSSID);
            // Stored as an ordinal under the lowercased key; a null BSSID writes nothing.
            natPreferences.edit().putInt(key, type.ordinal()).apply();
        }
    }

    //========PREFERENCE REGISTER and UNREGISTER

    public static void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // One listener receives changes from all three files; these methods are not synchronized.
        preferences.registerOnSharedPreferenceChangeListener(listener);
        natPreferences.registerOnSharedPreferenceChangeListener(listener);
        deviceNamePreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
        natPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        deviceNamePreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    //========START CONFIG

    synchronized public static TUNetPreferences$StartConfig getStartConfig() {
        // With no saved value the default is ordinal 0, AutoStart_AutoService, and out-of-range
        // codes fall back to the same value.
        int code = preferences.getInt("startconfig", TUNetPreferences$StartConfig.AutoStart_AutoService.ordinal());
        if (code < TUNetPreferences$StartConfig.values().length) return TUNetPreferences$StartConfig.values()[code];
        else return TUNetPreferences$StartConfig.AutoStart_AutoService;
    }

    synchronized public static void setStartConfig(TUNetPreferences$StartConfig config) {
        //synchronize value to both value
        preferences.edit()
                .putInt("startconfig", config.ordinal())
                .putInt("old_startconfig", config.ordinal())
                .apply();
    }

    synchronized public static void saveStartConfig(TUNetPreferences$StartConfig config) {
        preferences.edit().putInt("startconfig", config.ordinal()).apply();
    }

    /**
     * get  value of {@code old_startconfig} preference item
     * <p>Initial VALUE: inherited from getStartConfig</p>
     *
     * @return {@link TUNetPreferences$StartConfig}
     */
    synchronized private static TUNetPreferences$StartConfig getOldStartConfig() {
        // On first use old_startconfig is seeded from the current startconfig, so syncStartConfig
        // then finds the two equal.
        if (!preferences.contains("old_startconfig")) {
            //sync old to startconfig
            TUNetPreferences$StartConfig config = getStartConfig();
            setOldStartConfig(config);
            return config;
        } else {
            int code = preferences.getInt("old_startconfig", TUNetPreferences$StartConfig.AutoStart_AutoService.ordinal());
            if (code < TUNetPreferences$StartConfig.values().length) return TUNetPreferences$StartConfig.values()[code];
            else return TUNetPreferences$StartConfig.AutoStart_AutoService;
        }
    }

    synchronized public static void setOldStartConfig(TUNetPreferences$StartConfig config) {
        preferences.edit().putInt("old_startconfig", config.ordinal()).apply();
    }

    synchronized public static void syncStartConfig() {
        TUNetPreferences$StartConfig oldConfig = getOldStartConfig();
        TUNetPreferences$StartConfig currentConfig = getStartConfig();
        // Example: old ManualStart_ManualService and current AutoStart_AutoService leads to
        // startconfig being rewritten to ManualStart_ManualService; old_startconfig itself is
        // never changed here.
        if (!currentConfig.equals(oldConfig)) saveStartConfig(oldConfig);
    }

    public static boolean isAutoServiceEnabled() {
        // Not synchronized itself, but getStartConfig is.
        return TUNetPreferences.getStartConfig().getAutoServiceConfig();
    }

    //=========NOTIFICATION STYLE

    synchronized public static TUNetPreferences$NotificationStyle getNotificationStyle() {
        // Defaults to Meow when no style is saved or the ordinal is out of range.
        int style = preferences.getInt("notification_style", TUNetPreferences$NotificationStyle.Meow.ordinal());
        if (style < TUNetPreferences$NotificationStyle.values().length) {
            return TUNetPreferences$NotificationStyle.values()[style];
        } else {
            return TUNetPreferences$NotificationStyle.Meow;
        }
    }

    synchronized public static TUNetPreferences$LoginMethod getLoginMethod() {
        // Defaults to SRun when no method is saved or the ordinal is out of range.
        int method = preferences.getInt("login_mode", TUNetPreferences$LoginMethod.SRun.ordinal());
        if (method < TUNetPreferences$LoginMethod.values().length) {
            return TUNetPreferences$LoginMethod.values()[method];
        } else return TUNetPreferences$LoginMethod.SRun;
    }

    synchronized public static int getNotificationIcon() {
        switch (getNotificationStyle()) {
            case Hall:
                return R.drawable.tray_icon;
            case Meow:
            default:
                // The default branch covers Meow and any style without its own case; Lollipop and
                // newer get a separate icon.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.tray_lollipop_icon;
                } else return R.drawable.tray_meow_icon;
        }
    }

    synchronized public static void setNotificationStyle(TUNetPreferences$NotificationStyle style) {
        preferences.edit().putInt("notification_style", style.ordinal()).apply();
    }

    synchronized public static void setLoginMethod(TUNetPreferences$LoginMethod method) {
        preferences.edit().putInt("login_mode", method.ordinal()).apply();
    }
    //========MAC ADDRESS

    @Nullable
    synchronized public static String getMacAddress() {
        String saved = preferences.getString("macAddress", null);
        if (null != saved) {
            // A stored address that fails validation is deleted, so later calls return null
            // without checking it again; valid ones are returned in uppercase.
            if (Utilities.isValidMacAddress(saved)) {
                return saved.toUpperCase();
            } else {
                //remove invalid value
                preferences.edit().remove("macAddress").apply();
            }
        }
        return null;
    }

    synchronized public static String setMacAddress(@NonNull String macAddress) {
        preferences.edit().putString("macAddress", macAddress.toUpperCase()).apply();
        // The edit updates the in-memory preferences immediately, so this read sees the new value;
        // it returns null, and removes the entry again, if the address is invalid.
        return getMacAddress();
    }

    //========GUID

    synchronized
    private static String generateGuid() {
        // A random UUID is saved on first request; getGuid returns that same value until the
        // preferences are cleared.
        String guid = UUID.randomUUID().toString();
        preferences.edit().putString("GUID", guid).apply();
        return guid;
    }

    synchronized public static String getGuid() {
        String guid = preferences.getString("GUID", null);
        if (null == guid) {
            guid = generateGuid();
        }
        return guid;
    }
}

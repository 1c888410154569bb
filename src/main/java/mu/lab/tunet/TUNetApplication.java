/*
 * Application object that owns the app's settings and stored credentials. onCreate opens three
 * SharedPreferences files into static fields that the static settings accessors read and write, so
 * those accessors must not run before it. Credentials are encrypted with a password-based cipher
 * salted by the device's ANDROID_ID and are cached statically once loaded; promoteCredentials
 * converts plain-text keys. Enum settings are saved as ordinals, with a default for out-of-range
 * values, and NAT router types and device names move lazily from the main file to their own files.
 * Wi-Fi and network-status lookups go through an injector chosen for Flyme or other devices.
 */
package mu.lab.tunet;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Pair;

import com.umeng.fb.push.FeedbackPush;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import logging.Logger;
import mu.lab.thulib.curriculum.CurriculumInitializer;
import mu.lab.thulib.curriculum.TimetableSync;
import mu.lab.thulib.learndb.LearnDatabase;
import mu.lab.tunet.exp.MonitorService;
import mu.lab.tunet.util.DeviceUtilities;
import mu.lab.tunet.util.FlymeWifiManagerFactory;
import mu.lab.tunet.util.NetStatusProvider;
import mu.lab.tunet.util.ServiceProvider;
import mu.lab.tunet.util.Utilities;
import mu.lab.tunet.util.WifiInfoSource;
import mu.lab.tunet.util.WifiManagerAccess;

public class TUNetApplication extends Application implements AppHost, WifiInfoSource, ServiceProvider {
    /**
     * Stored by ordinal under "login_mode"; SRun is used when the key is unset or the value is out
     * of range.
     */
    public enum LoginMethod {
        Web,
        SRun
    }

    /**
     * Saved by ordinal under a per-router key built by buildNatKey; Unknown is returned when
     * nothing valid is stored.
     */
    public enum NATRouterType {
        OnCampusAutoConnectEnabled,
        OnCampusAutoConnectDisabled,
        OffCampus,
        Unknown
    }

    /**
     * Saved by ordinal under "notification_style" with Meow as the default; getNotificationIconRes
     * maps it to an icon resource.
     */
    public enum NotificationStyle {
        Hall,
        Meow
    }

    public enum PreferenceFile {
        PREFERENCES,
        NAT_PREFERENCES,
        DEVICE_NAME_PREFERENCES
    }

    /**
     * The ordinal is written under "startconfig" and "old_startconfig"; reading an ordinal past
     * the last constant yields AutoStart_AutoService.
     */
    public enum StartConfig {
        // ordinal is used, do not remove and revise

        /**
         * Auto Start, Auto Service
         */
        AutoStart_AutoService(true, true),
        /**
         * Manual Start, Auto Service
         */
        ManualStart_AutoService(false, true),
        /**
         * Manual Start, Manual Service
         */
        ManualStart_ManualService(false, false);
        /**
         * Whether the app starts automatically and whether the service runs automatically; both
         * are fixed per constant.
         */
        boolean autoStartConfig;
        boolean autoServiceConfig;

        StartConfig(boolean autoStartConfig, boolean autoServiceConfig) {
            this.autoStartConfig = autoStartConfig;
            this.autoServiceConfig = autoServiceConfig;
        }

        public boolean getAutoStartConfig() {
            return autoStartConfig;
        }

        public boolean getAutoServiceConfig() {
            return autoServiceConfig;
        }
    }

    public static final String LogTag = TUNetApplication.class.getName();

    private static SharedPreferences preferences = null;
    private static SharedPreferences natPreferences = null;
    private static SharedPreferences deviceNamePreferences = null;
    /**
     * Chosen once when the Application object is built: FlymeWifiManagerFactory on Flyme devices,
     * DefaultInjector otherwise. Both Wi-Fi and net-status lookups are delegated to it.
     */
    private Injector injector = DeviceUtilities.isFlyme() ? new FlymeWifiManagerFactory()
            : new DefaultInjector();
    /**
     * Set in onCreate and cleared in onTerminate. encryptValue and decryptValue reach the
     * ContentResolver through it, so they end in a RuntimeException while it is null.
     */
    private static TUNetApplication instance = null;
    /**
     * Written by the Flyme broadcast receiver and read through getWifiInfo; volatile so that
     * readers on other threads see the latest value. It stays null on other devices.
     */
    volatile WifiInfo flymeWifiInfo = null;

    /**
     * Decrypted credentials. Once hasAccountCache is true, getCredentials and getPassword return
     * these values instead of decrypting the preferences again.
     */
    private static String usernameCache = null;
    private static String passwordCache = null;
    private static String passwordMD5Cache = null;
    private static boolean hasAccountCache = false;

    /**
     * PBE password combined with the ANDROID_ID salt in encryptValue and decryptValue; changing it
     * leaves values already stored unreadable.
     */
    private static final char[] SECRET_PASSWORD = "ENCRYPTION_PASSWORD_PLACEHOLDER".toCharArray();

    @Override
    public WifiManagerAccess getWifiManager(Context context) {
        return injector.getWifiManager(context);
    }

    @Override
    public NetStatusProvider getNetStatusProvider(Context context) {
        return injector.getNetStatusProvider(context);
    }

    /**
     * Latest WifiInfo from a Flyme STATE_CHANGE broadcast, or null before one arrives or on other
     * devices.
     */
    @Override
    public WifiInfo getWifiInfo() {
        return flymeWifiInfo;
    }

    /**
     * Null before onCreate and after onTerminate.
     */
    public static TUNetApplication getInstance() {
        return instance;
    }

    /**
     * Fills the caches only when all three encrypted keys exist. If any key is missing, all three
     * caches are cleared and hasAccountCache keeps its value. A decryption failure propagates as a
     * RuntimeException.
     */
    private static void loadCredentials() {
        usernameCache = preferences.getString("uidBASE64", null);
        passwordCache = preferences.getString("passwordBASE64", null);
        passwordMD5Cache = preferences.getString("passwordMD5BASE64", null);

        if (usernameCache != null && passwordCache != null && passwordMD5Cache != null) {
            usernameCache = decryptValue(usernameCache);
            passwordCache = decryptValue(passwordCache);
            passwordMD5Cache = decryptValue(passwordMD5Cache);
            hasAccountCache = true;
        } else {
            usernameCache = passwordCache = passwordMD5Cache = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because credential decryption, reached through getUsername below, reads the
        // ContentResolver through instance.
        instance = this;

        initUncaughtHandler(true);

        // The preference fields must be assigned before any static accessor runs; the getUsername
        // call a few steps later already reads them.
        preferences = getSharedPreferences("TUNet", Context.MODE_PRIVATE);
        natPreferences = getSharedPreferences("TUNetNAT", Context.MODE_PRIVATE);
        deviceNamePreferences = getSharedPreferences("TUNetDeviceName", Context.MODE_PRIVATE);

        injector.attachHost(this);

        LearnDatabase.init(this);
        CurriculumInitializer.init(this);
        // Runs before loadCredentials, so hasAccountCache is still false and the values are
        // decrypted straight from preferences. With no stored account, getUsername throws and only
        // a debug line is logged.
        try {
            TimetableSync.loginAndSync(getUsername(), getPassword());
        } catch (UserCredentialNotFoundError userCredentialNotFoundError) {
            Logger.debug(LogTag, "fail to get username and password when initializing CurriculumUtilities", userCredentialNotFoundError);
        }

        // Caches the decrypted credentials so later getters skip decryption.
        loadCredentials();
        initLogger(true);
        Logger.info(LogTag, "Application started...");
        FeedbackPush.getInstance(this).init(false);

        // MonitorService is started on every process start, regardless of the start config.
        startService(new Intent(getApplicationContext(), MonitorService.class));

        // Flyme only: listens for Wi-Fi state broadcasts and keeps their WifiInfo extra so
        // getWifiInfo can return it.
        if (DeviceUtilities.isFlyme()) {
            final IntentFilter intentFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "android.net.wifi.STATE_CHANGE":
                            // The extra is read only on API 14 and above; on older versions
                            // flymeWifiInfo keeps its previous value.
                            if (Build.VERSION.SDK_INT >= 14) {
                                flymeWifiInfo = intent.getParcelableExtra("wifiInfo");
                            }
                            break;
                    }
                }
            }, intentFilter);
        }
    }

    private void initUncaughtHandler(boolean enabled) {
        if (enabled) {
            // The constructor registers the handler as the thread default, so the reference is not
            // kept.
            new TUNetUncaughtExceptionHandler();
        }
    }

    private void initLogger(boolean enabled) {
        if (enabled) {
            Logger.init(this);
        }
    }

    /**
     * After this runs, the accessors that use the main preference file or instance cannot be used.
     */
    @Override
    public void onTerminate() {
        Logger.info(LogTag, "Application terminated...");

        preferences = null;
        instance = null;
        super.onTerminate();
    }

    /**
     * Returns 0 when no guide version was ever saved.
     */
    public static synchronized int getGuideVersion() {
        return preferences.getInt("guideversion", 0);
    }

    public static synchronized void setGuideVersion(int version) {
        preferences.edit().putInt("guideversion", version).apply();
    }

    /**
     * Moves plain-text credentials stored under "uid", "password" and "passwordMD5" to encrypted
     * keys. The plain keys are removed on every call. The encrypted copies and the caches are
     * written only when all three were present, so a partial set is dropped. A second call finds
     * nothing and only logs.
     */
    public static synchronized void promoteCredentials() {
        String username = preferences.getString("uid", null);
        String password = preferences.getString("password", null);
        String passwordMD5 = preferences.getString("passwordMD5", null);
        preferences.edit().remove("uid").remove("password").remove("passwordMD5").apply();
        if (username != null && password != null && passwordMD5 != null) {
            preferences.edit()
                    .putString("uidBASE64", encryptValue(username))
                    .putString("passwordBASE64", encryptValue(password))
                    .putString("passwordMD5BASE64", encryptValue(passwordMD5))
                    .apply();
            usernameCache = username;
            passwordCache = password;
            passwordMD5Cache = passwordMD5;
            hasAccountCache = true;
            Logger.debug(LogTag, "promote credential storing success...");
        } else {
            Logger.debug(LogTag, "credential has been promoted...");
        }
    }

    /**
     * Checks only that the keys are present, not that they decrypt; the encrypted plain-password
     * key is not required.
     */
    public static synchronized boolean hasStoredCredentials() {
        return preferences.contains("uidBASE64") && preferences.contains("passwordMD5BASE64");
    }

    /**
     * Throws UserCredentialNotFoundError when the username or the password hash is missing.
     */
    public static synchronized String getUsername() throws UserCredentialNotFoundError {
        return getCredentials().first;
    }

    /**
     * Returns the plain password. Without the cache it decrypts the stored value on each call,
     * gives null when none is stored, and does not set hasAccountCache.
     */
    public static synchronized String getPassword() {
        if (hasAccountCache) {
            return passwordCache;
        } else {
            passwordCache = decryptValue(preferences.getString("passwordBASE64", null));
            return passwordCache;
        }
    }

    /**
     * Returns the username paired with the MD5 hex of the password, not the plain password.
     * Without the cache it decrypts both stored values on each call and throws when either is
     * absent.
     */
    public static synchronized Pair<String, String> getCredentials() throws UserCredentialNotFoundError {
        if (hasAccountCache) {
            return new Pair<>(usernameCache, passwordMD5Cache);
        } else {
            String username = decryptValue(preferences.getString("uidBASE64", null));
            String passwordMD5;
            if (preferences.contains("passwordMD5BASE64")) {
                passwordMD5 = preferences.getString("passwordMD5BASE64", null);
            } else {
                passwordMD5 = null;
            }
            passwordMD5 = decryptValue(passwordMD5);
            if (username == null || passwordMD5 == null) {
                throw new UserCredentialNotFoundError();
            }
            return new Pair<>(username, passwordMD5);
        }
    }

    /**
     * Updates the caches first, then writes all three encrypted values in one asynchronous apply.
     * The MD5 hex is derived here so that it is stored alongside the password.
     */
    public static synchronized void setCredentials(String username, String password) throws MissingPlatformFeatureError {
        String passwordMD5 = Utilities.md5Hex(password);
        usernameCache = username;
        passwordCache = password;
        passwordMD5Cache = passwordMD5;
        hasAccountCache = true;
        preferences.edit()
                .putString("uidBASE64", encryptValue(username))
                .putString("passwordBASE64", encryptValue(password))
                .putString("passwordMD5BASE64", encryptValue(passwordMD5))
                .apply();
    }

    /**
     * Looks up a name by MAC string in the device-name file. On a miss it checks the main file and
     * copies any name found there into the device-name file, leaving the old entry in place.
     * Returns null if neither file has the name.
     */
    public static synchronized String getDeviceName(String macString) {
        String deviceName = deviceNamePreferences.getString(macString, null);
        if (deviceName == null) {
            deviceName = preferences.getString(macString, null);
            if (deviceName != null) {
                setDeviceName(macString, deviceName);
            }
        }
        return deviceName;
    }

    public static synchronized void setDeviceName(String macString, String deviceName) {
        deviceNamePreferences.edit().putString(macString, deviceName).apply();
    }

    public static synchronized void removeDeviceName(String macString) {
        deviceNamePreferences.edit().remove(macString).apply();
    }

    /**
     * Lower-cases with a fixed locale so keys match whatever the device language; for example
     * "MyRouter" becomes "type:myrouter".
     */
    private static String buildNatKey(@NonNull String routerName) {
        return String.format("type:%s", routerName.toLowerCase(Locale.CHINA));
    }

    /**
     * A null router name gives Unknown.
     */
    public static synchronized NATRouterType getNatRouterType(@Nullable String routerName) {
        if (routerName == null) {
            return NATRouterType.Unknown;
        }
        String key = buildNatKey(routerName);

        SharedPreferences SP;
        if (natPreferences.contains(key)) {
            SP = natPreferences;
        } else {
            // fall back to the main preference file for values stored there
            SP = preferences;
        }
        // For example, an ordinal 2 found only in the main file returns OffCampus and writes 2 to
        // the NAT file. An ordinal past the last constant is logged and gives Unknown without
        // migrating.
        if (SP.contains(key)) {
            int ord = SP.getInt(key, NATRouterType.Unknown.ordinal());
            if (ord < NATRouterType.values().length) {
                if (!natPreferences.contains(key)) {
                    // migrate to NAT_PREFERENCE
                    setNatRouterType(routerName, NATRouterType.values()[ord]);
                }
                return NATRouterType.values()[ord];
            } else {
                Logger.warn(LogTag, "unknown BSSIDType ordinal: " + ord);
                return NATRouterType.Unknown;
            }
        } else {
            return NATRouterType.Unknown;
        }
    }

    /**
     * A null router name is ignored and nothing is stored.
     */
    public static synchronized void setNatRouterType(@Nullable String routerName, NATRouterType type) {
        if (routerName != null) {
            String key = buildNatKey(routerName);
            natPreferences.edit().putInt(key, type.ordinal()).apply();
        }
    }

    /**
     * The same listener is registered on all three files, so it hears key changes from any of
     * them. Unlike the accessors, this method is not synchronized.
     */
    public static void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
        natPreferences.registerOnSharedPreferenceChangeListener(listener);
        deviceNamePreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
        natPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        deviceNamePreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * An unset or out-of-range ordinal gives AutoStart_AutoService.
     */
    public static synchronized StartConfig getStartConfig() {
        int ord = preferences.getInt("startconfig", StartConfig.AutoStart_AutoService.ordinal());
        if (ord < StartConfig.values().length) {
            return StartConfig.values()[ord];
        } else {
            return StartConfig.AutoStart_AutoService;
        }
    }

    /**
     * Sets both the current and the "old" value, unlike saveStartConfig, which changes only the
     * current one.
     */
    public static synchronized void setStartConfig(StartConfig config) {
        preferences.edit().putInt("startconfig", config.ordinal())
                .putInt("old_startconfig", config.ordinal())
                .apply();
    }

    /**
     * Writes only "startconfig", so syncStartConfig can later restore the value recorded by
     * setStartConfig.
     */
    public static synchronized void saveStartConfig(StartConfig config) {
        preferences.edit().putInt("startconfig", config.ordinal()).apply();
    }

    /**
     * If "old_startconfig" was never written, this seeds it from the current start config and
     * returns that. Otherwise it decodes the ordinal with the same fallback as getStartConfig.
     */
    private static synchronized StartConfig getOldStartConfig() {
        StartConfig oldStartConfig;
        if (!preferences.contains("old_startconfig")) {
            oldStartConfig = getStartConfig();
            setOldStartConfig(oldStartConfig);
        } else {
            int ord = preferences.getInt("old_startconfig", StartConfig.AutoStart_AutoService.ordinal());
            if (ord < StartConfig.values().length) {
                oldStartConfig = StartConfig.values()[ord];
            } else {
                oldStartConfig = StartConfig.AutoStart_AutoService;
            }
        }
        return oldStartConfig;
    }

    public static synchronized void setOldStartConfig(StartConfig oldStartConfig) {
        preferences.edit().putInt("old_startconfig", oldStartConfig.ordinal()).apply();
    }

    /**
     * Restores "startconfig" to the value last recorded as old. For example, after
     * setStartConfig(AutoStart_AutoService) and then saveStartConfig(ManualStart_ManualService),
     * this writes AutoStart_AutoService back.
     */
    public static synchronized void syncStartConfig() {
        StartConfig oldStartConfig = getOldStartConfig();
        if (!getStartConfig().equals(oldStartConfig)) {
            saveStartConfig(oldStartConfig);
        }
    }

    /**
     * Not synchronized itself, but getStartConfig is.
     */
    public static boolean isAutoServiceEnabled() {
        StartConfig startConfig = getStartConfig();
        return startConfig.getAutoServiceConfig();
    }

    /**
     * An unset or out-of-range ordinal gives Meow.
     */
    public static synchronized NotificationStyle getNotificationStyle() {
        int ord = preferences.getInt("notification_style", NotificationStyle.Meow.ordinal());
        if (ord < NotificationStyle.values().length) {
            return NotificationStyle.values()[ord];
        } else {
            return NotificationStyle.Meow;
        }
    }

    /**
     * An unset or out-of-range ordinal gives SRun.
     */
    public static synchronized LoginMethod getLoginMethod() {
        int ord = preferences.getInt("login_mode", LoginMethod.SRun.ordinal());
        if (ord < LoginMethod.values().length) {
            return LoginMethod.values()[ord];
        } else {
            return LoginMethod.SRun;
        }
    }

    /**
     * Hall maps to its own icon. Meow and any other value pick an icon by API level: the LOLLIPOP
     * one from API 21 up, the other one below that.
     */
    public static synchronized int getNotificationIconRes() {
        final int icon;
        switch (getNotificationStyle()) {
            case Hall:
                icon = R.style.ic_stat_tunet_hall;
                break;
            case Meow:
            default:
                icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? R.style.ic_stat_tunet_notification_lp
                        : R.style.ic_stat_tunet_notification_kk;
                break;
        }
        return icon;
    }

    public static synchronized void setNotificationStyle(NotificationStyle style) {
        preferences.edit().putInt("notification_style", style.ordinal()).apply();
    }

    public static synchronized void setLoginMethod(LoginMethod loginMethod) {
        preferences.edit().putInt("login_mode", loginMethod.ordinal()).apply();
    }

    /**
     * Encrypts the UTF-8 bytes with PBEWithMD5AndDES, using SECRET_PASSWORD as the password and
     * the device's ANDROID_ID bytes as the salt, with 10 iterations. It then Base64-encodes the
     * result without line breaks. Because the salt is per device, the output decrypts only where
     * the ANDROID_ID is the same. A null input encrypts an empty array, which decryptValue turns
     * back into an empty string rather than null. Any failure is logged and rethrown unchecked.
     */
    private static String encryptValue(String valuePlain) {
        try {
            byte[] valuePlainBytes = (valuePlain != null) ? valuePlain.getBytes("utf-8") : new byte[0];
            byte[] salt = Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8");
            PBEKeySpec keySpec = new PBEKeySpec(SECRET_PASSWORD, salt, 10);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            // Prepare the parameter to the ciphers
            cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(salt, 10));

            byte[] valueCipherBytes = cipher.doFinal(valuePlainBytes);
            return new String(Base64.encode(valueCipherBytes, Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            Logger.warn(LogTag, "cannot encrypt the value");
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses encryptValue with the same password, salt and iteration count; a null input returns
     * null without touching the cipher. Base64.DEFAULT also accepts the NO_WRAP text that
     * encryptValue produces. Any failure is logged and rethrown as a RuntimeException.
     */
    private static String decryptValue(String valueCipher) {
        if (valueCipher == null) {
            return null;
        } else {
            try {
                byte[] valueCipherBytes = Base64.decode(valueCipher, Base64.DEFAULT);
                byte[] salt = Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8");
                PBEKeySpec keySpec = new PBEKeySpec(SECRET_PASSWORD, salt, 10);
                SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
                Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
                // Prepare the parameter to the ciphers
                cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, 10));

                byte[] valuePlainBytes = cipher.doFinal(valueCipherBytes);
                return new String(valuePlainBytes, "utf-8");
            } catch (Exception e) {
                Logger.warn(LogTag, "cannot decrypt the value: " + valueCipher);
                throw new RuntimeException(e);
            }
        }
    }
}

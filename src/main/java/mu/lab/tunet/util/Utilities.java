/*
 * Static helpers for hashing, traffic and time formatting, IPv4 conversion, input checks and
 * network classification. The network helpers get a WifiManagerAccess and a NetStatusProvider from
 * TUNetApplication.getInstance(). Either of these may be null, and the helpers then answer null,
 * false or NotConnected instead of failing. getNetworkTypeAndInfo does the main work: it checks
 * the net status, then the wifi IPv4 address and BSSID, and maps them to a NetworkType.
 * getNetworkType, isConnectedToTunet and getNetworkAddress build on that result. IPv4 integers
 * keep the first octet in the low byte, the same order ipToInt and intToIp use.
 */
package mu.lab.tunet.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.Logger;
import mu.lab.tunet.MissingPlatformFeatureError;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;

public class Utilities {
    /**
     * Tag passed to Logger, the fully qualified class name.
     */
    public static final String LogTag = Utilities.class.getName();

    /**
     * Returns the 32-character lowercase hex MD5 of the text. getBytes() uses the platform default
     * charset, so the result for non-ASCII text depends on that charset.
     */
    public static String md5Hex(String message) throws MissingPlatformFeatureError {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] md5Sum = messageDigest.digest(message.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte aMd5Sum : md5Sum) {
                // OR-ing 0x100 forces three hex digits, and dropping the first one keeps a
                // zero-padded pair: byte 0x0a becomes 0x10a, then "10a", then "0a".
                stringBuilder.append(Integer.toHexString((aMd5Sum & 0xff) | 0x100).substring(1, 3));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new MissingPlatformFeatureError(e);
        }
    }

    /**
     * Same digest and hex encoding as the String overload, but over raw bytes with no charset
     * step.
     */
    public static String md5Hex(byte[] message) throws MissingPlatformFeatureError {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] md5Sum = messageDigest.digest(message);
            StringBuilder stringBuilder = new StringBuilder();
            for (byte aChar : md5Sum) {
                stringBuilder.append(Integer.toHexString((aChar & 0xff) | 0x100).substring(1, 3));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new MissingPlatformFeatureError(e);
        }
    }

    /**
     * Removes thousands separators and then applies a decimal multiplier for a K, M or G suffix.
     * For example, "1,234.5M" becomes "1234.5M" and then 1.2345e9. An empty string fails at
     * charAt, and a non-numeric body throws NumberFormatException.
     */
    public static double parseTrafficSize(String trafficText) {
        trafficText = trafficText.replaceAll(",", "");
        switch (trafficText.charAt(trafficText.length() - 1)) {
            case 'K':
                return Double.valueOf(trafficText.substring(0, trafficText.length() - 1)) * 1e3;
            case 'M':
                return Double.valueOf(trafficText.substring(0, trafficText.length() - 1)) * 1e6;
            case 'G':
                return Double.valueOf(trafficText.substring(0, trafficText.length() - 1)) * 1e9;
            default:
                // With no K, M or G suffix the last character is still dropped, so "512B" gives
                // 512.
                return Double.valueOf(trafficText.substring(0, trafficText.length() - 1));
        }
    }

    /**
     * Packs a dotted IPv4 string into an int with the first octet in the lowest byte, which is the
     * order intToIp and getNetworkTypeAndInfo read. Non-numeric parts and out-of-range octets
     * throw NumberFormatException.
     */
    public static int ipToInt(String addressStr) {
        String[] addressSplit = addressStr.split("\\.");
        if (addressSplit.length != 4)
            throw new NumberFormatException("IPv4 address does not consist of 4 octets");

        int address = 0;
        for (int i = 0; i < 4; ++i) {
            int value = Integer.parseInt(addressSplit[i]);
            if (value < 0 || value > 255)
                throw new NumberFormatException("octet in IPv4 address not in the 0~255 range");
            address |= value << (8 * i);
        }
        return address;
    }

    // if address is an IPv4 address encoded in the little-endian order
    public static String intToIp(int address) {
        // The >> shift keeps the sign, but masking each shift with 0xFF still gives 0–255, so -1
        // prints as 255.255.255.255.
        return String.format(Locale.CHINA, "%d.%d.%d.%d",
                address & 0xFF, address >> 8 & 0xFF, address >> 16 & 0xFF, address >> 24 & 0xFF);
    }


    /**
     * Uses decimal thresholds with two decimals in the default locale. For example, 1,500,000
     * gives "1.50 M" and 999 gives "999 B".
     */
    public static String formatTraffic(long bytes) {
        String formatted;
        if (bytes >= 1e9) formatted = String.format(Locale.getDefault(), "%.2f G", bytes / 1e9);
        else if (bytes >= 1e6) formatted = String.format(Locale.getDefault(), "%.2f M", bytes / 1e6);
        else if (bytes >= 1e3) formatted = String.format(Locale.getDefault(), "%.2f K", bytes / 1e3);
        else formatted = String.format(Locale.getDefault(), "%d B", bytes);
        return formatted;
    }

    public static @Nullable String getBssid(Context context) {
        ConnectionInfo networkInfo = getConnectionInfo(context);
        return networkInfo == null ? null : networkInfo.getBssid();
    }

    private static @Nullable String getSsidRaw(Context context) {
        ConnectionInfo networkInfo = getConnectionInfo(context);
        return networkInfo == null ? null : networkInfo.getSsid();
    }

    /**
     * A null SSID passes through unchanged. On API 17 and above, "\"Campus\"" becomes Campus, and
     * an SSID without surrounding quotes is left as is.
     */
    public static String stripQuotes(String SSID) {
        int deviceApiLevel = Build.VERSION.SDK_INT;
        // newer platforms report the SSID wrapped in double quotes
        if (SSID != null && deviceApiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (SSID.startsWith("\"") && SSID.endsWith("\""))
                SSID = SSID.substring(1, SSID.length() - 1);
        }
        return SSID;
    }

    public static @Nullable String getSsid(Context context) {
        String ssid = getSsidRaw(context);
        ssid = stripQuotes(ssid);
        return ssid;
    }

    /**
     * Gives the router's BSSID for the NAT types and the device MAC for the other types. Every
     * NetworkType value is handled. The result is null when there is no connection info.
     */
    public static @Nullable String getNetworkAddress(Context context) {
        String networkAddress = null;
        NetworkType networkType = getNetworkType(context);
        ConnectionInfo networkInfo = getConnectionInfo(context);
        if (networkInfo != null) {
            switch (networkType) {
                case TUNetNATAutoConnectEnabled:
                case TUNetNATAutoConnectDisabled:
                case UnknownNAT:
                    networkAddress = networkInfo.getBssid();
                    break;
                case NotConnected:
                case OffCampus:
                case TUNetDirect:
                    networkAddress = networkInfo.getMacAddress();
                    break;
            }
        }
        return networkAddress;
    }

    /**
     * Null when the application supplies no NetStatusProvider.
     */
    public static @Nullable NetStatus getNetStatus(Context context) {
        NetStatusProvider injected = TUNetApplication.getInstance().getNetStatusProvider(context);
        return injected == null ? null : injected.getStatus();
    }

    public static @Nullable ConnectionInfo getConnectionInfo(Context context) {
        WifiManagerAccess wifiManagerAccess = TUNetApplication.getInstance().getWifiManager(context);
        return wifiManagerAccess == null ? null : wifiManagerAccess.getConnectionInfo();
    }

    public static @Nullable String getMacAddress(Context context) {
        ConnectionInfo connectionInfo = getConnectionInfo(context);
        return connectionInfo == null ? null : connectionInfo.getMacAddress();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManagerAccess wifiManagerAccess = TUNetApplication.getInstance().getWifiManager(context);
        return wifiManagerAccess != null && wifiManagerAccess.isWifiEnabled();
    }

    /**
     * Wifi must be enabled first, and then only the TYPE_WIFI status counts. The status returned
     * by getStatusFor is dereferenced without a null check.
     */
    public static boolean isOnline(Context context) {
        if (!isWifiEnabled(context)) return false;
        NetStatusProvider netStatusProvider = TUNetApplication.getInstance().getNetStatusProvider(context);
        return netStatusProvider != null && netStatusProvider.getStatusFor(ConnectivityManager.TYPE_WIFI).isOnline();
    }

    // address blocks that mean a direct TUNet connection
    private static boolean isDirectAddress(int addr1, int addr2, int addr3, int addr4) {
        // Only the first two octets are compared; for example, any 59.66.x.x address matches.
        return addr1 == 59 && addr2 == 66 || addr1 == 166 && addr2 == 111
                || addr1 == 101 && (addr2 == 5 || addr2 == 6)
                || addr1 == 183 && addr2 == 173;
    }

    private static boolean isPrivateAddress(int addr1, int addr2, int addr3, int addr4) {
        // Octets above 127 wrap to negative bytes (192 becomes -64), but getByAddress reads the
        // raw bits, so the address is unchanged. isSiteLocalAddress accepts 10/8, 172.16/12 and
        // 192.168/16.
        byte[] ipAddr = new byte[]{(byte)addr1, (byte)addr2, (byte)addr3, (byte)addr4};
        try {
            Inet4Address inet4Address = (Inet4Address)InetAddress.getByAddress(ipAddr);
            return inet4Address.isSiteLocalAddress();
        } catch (UnknownHostException e) {
            Logger.warn(LogTag, String.format("UnknownHostException for address: %d.%d.%d.%d",
                    addr1, addr2, addr3, addr4));
            return false;
        }
    }

    /**
     * Requires 1–20 characters, each matching the character class. An empty name is rejected, and
     * a null name throws.
     */
    public static boolean isValidUsername(String username) {
        return !username.isEmpty() && username.length() <= 20 && username.matches("[[a-z][A-Z][0-9]-_]*");
    }

    public static boolean isPrintableAscii(String str) {
        // Accepts 1–50 characters, each printable ASCII from space (0x20) to tilde (0x7E).
        return !str.isEmpty() && str.length() <= 50 && str.matches("[\\p{ASCII}&&\\p{Print}]*");
    }

    public static NetworkType getNetworkType(Context context) {
        return getNetworkTypeAndInfo(context).first;
    }

    public static boolean isConnectedToTunet(Context context) {
        NetworkType networkType = getNetworkType(context);
        return networkType == NetworkType.TUNetDirect
                || networkType == NetworkType.TUNetNATAutoConnectDisabled
                || networkType == NetworkType.TUNetNATAutoConnectEnabled;
    }

    /**
     * The checks run in order and the first failure decides the result. No status or offline gives
     * NotConnected. Any status code other than 1 gives OffCampus. Missing connection info, a null
     * BSSID or a zero IP gives NotConnected. Only the final classified result carries the
     * ConnectionInfo; every early return pairs it with null.
     */
    public static Pair<NetworkType, ConnectionInfo> getNetworkTypeAndInfo(Context context) {
        NetStatus netStatus = getNetStatus(context);
        if (netStatus == null || !netStatus.isOnline())
            return new Pair<>(NetworkType.NotConnected, null);
        if (netStatus.getCode() != 1)
            return new Pair<>(NetworkType.OffCampus, null);
        ConnectionInfo connectionInfo = getConnectionInfo(context);
        if (connectionInfo == null)
            return new Pair<>(NetworkType.NotConnected, null);
        String bssid = connectionInfo.getBssid();
        int address = connectionInfo.getIpAddress();
        // A zero address is also what WifiInfoWrapper returns when it holds no WifiInfo.
        if (bssid == null || address == 0)
            return new Pair<>(NetworkType.NotConnected, null);

        // if address is an IPv4 address encoded in the little-endian order
        int addr1 = address & 0xFF;
        // For example, 0x0201A8C0 splits into 192, 168, 1, 2.
        int addr2 = address >> 8 & 0xFF;
        int addr3 = address >> 16 & 0xFF;
        int addr4 = address >> 24 & 0xFF;

        Logger.info(LogTag, String.format("My IP Address: %d.%d.%d.%d",
                addr1, addr2, addr3, addr4));

        NetworkType networkType;
        // Direct address blocks are checked before private ranges. Only private addresses go on to
        // the router lookup by BSSID.
        if (Utilities.isDirectAddress(addr1, addr2, addr3, addr4)) {
            networkType = NetworkType.TUNetDirect;
        } else if (Utilities.isPrivateAddress(addr1, addr2, addr3, addr4)) {
            switch (TUNetApplication.getNatRouterType(bssid)) {
                case OnCampusAutoConnectEnabled:
                    networkType = NetworkType.TUNetNATAutoConnectEnabled;
                    break;
                case OnCampusAutoConnectDisabled:
                    networkType = NetworkType.TUNetNATAutoConnectDisabled;
                    break;
                case Unknown:
                    networkType = NetworkType.UnknownNAT;
                    break;
                // Any other router type is treated as off campus.
                default:
                    networkType = NetworkType.OffCampus;
            }
        } else {
            networkType = NetworkType.OffCampus;
        }

        return new Pair<>(networkType, connectionInfo);
    }

    /**
     * Passing a null receiver only reads the last sticky battery broadcast. The result is level
     * divided by scale, for example 45/100 = 0.45. Charging or a full battery adds 0.2, so the
     * value can go above 1: 90/100 while charging gives 1.1.
     */
    public static float getBatteryLevel(Context context) {
        Intent batteryStatusIntent = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no battery broadcast available the level is 0.
        if (batteryStatusIntent == null) return 0.0f;
        int status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float batteryPct = level / (float) scale;
        if (isCharging) batteryPct += 0.2;
        return batteryPct;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // API 20 and above use isInteractive; older levels fall back to isScreenOn.
        return Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    /**
     * ref must come from SystemClock.elapsedRealtime(), since the difference is taken on that
     * clock. Under one second gives "just now", and an hour or more gives the generic "earlier"
     * text. Otherwise the largest non-zero unit of minutes or seconds is used.
     */
    public static String formatElapsedTime(long ref, Context context) {
        long elapsed = SystemClock.elapsedRealtime() - ref;
        if (elapsed / 1000 <= 0) {
            return context.getString(R.string.time_just_now);
        } else {
            long[] realTimeUnits = new long[4];
            // Splits the span into days, hours, minutes and seconds, each with the larger units
            // taken out. For example, 125,000 ms gives 0, 0, 2 and 5.
            realTimeUnits[0] = elapsed / 86400000;
            realTimeUnits[1] = elapsed / 3600000 - realTimeUnits[0] * 24;
            realTimeUnits[2] = elapsed / 60000 - realTimeUnits[0] * 24 * 60 - realTimeUnits[1] * 60;
            realTimeUnits[3] = elapsed / 1000 - realTimeUnits[0] * 60 * 60 * 24
                    - realTimeUnits[1] * 60 * 60 - realTimeUnits[2] * 60;

            String formattedElapsedTime;
            if (realTimeUnits[0] >= 1 || realTimeUnits[1] >= 1) {
                formattedElapsedTime = context.getString(R.string.time_earlier);
            } else {
                // first non-zero unit among minutes and seconds
                int i = 2;
                while (realTimeUnits[i] == 0) i++;
                // The search stops at index 2 or 3, because the span is at least one second and
                // under an hour. 125,000 ms stops at minutes with 2, and 45,000 ms stops at
                // seconds with 45.
                if (i == 3) {
                    formattedElapsedTime = String.format(
                            context.getString(R.string.time_earlier_second),
                            realTimeUnits[i]);
                } else {
                    formattedElapsedTime = String.format(
                            context.getString(R.string.time_earlier_minute),
                            realTimeUnits[i]);
                }
            }
            return formattedElapsedTime;
        }
    }

    /**
     * A new formatter is built on each call from the R.string.date_format pattern, so no formatter
     * instance is shared between callers.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, Context context) {
        return new SimpleDateFormat(context.getString(R.string.date_format)).format(date);
    }

    /**
     * Outcomes of getNetworkTypeAndInfo. The three TUNet values are the ones isConnectedToTunet
     * counts as connected.
     */
    public enum NetworkType {
        NotConnected,
        TUNetDirect,
        TUNetNATAutoConnectEnabled,
        TUNetNATAutoConnectDisabled,
        UnknownNAT,
        OffCampus,
    }
}

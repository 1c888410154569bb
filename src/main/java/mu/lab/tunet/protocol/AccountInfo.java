/*
 * Scrapes account details and the online-session list from two HTML pages of the usereg service,
 * and makes the result parcelable. fetch logs in when needed and downloads the profile and
 * online-session pages. It strips HTML comment markers from the session page and hands both pages
 * to the parsing constructor, which fills the fields or throws UnexpectedResponseError. Each data
 * row of the session table becomes an OnlineSession whose fields are picked by the header text.
 * OnlineSession.classify compares a session's MAC and IP with the device's live network state, and
 * the label, stale and current-device helpers all build on that result.
 */
package mu.lab.tunet.protocol;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;
import mu.lab.tunet.MissingPlatformFeatureError;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.util.ConnectionInfo;
import mu.lab.tunet.util.HTTPConnectionError;
import mu.lab.tunet.util.Utilities;
import mu.lab.tunet.util.Utilities.NetworkType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fields are package-private so AccountInfoCreator can fill them directly when rebuilding from a
 * Parcel.
 */
public class AccountInfo implements Parcelable {
    public final static String LOG_TAG = AccountInfo.class.getCanonicalName();

    String username;
    String userGroup;
    String userRealName;
    String campusNumber;
    String livingAddress;
    List<OnlineSession> currentSessions;
    /**
     * Traffic total read from the profile page, clamped to zero. getTotalBytesReceived adds the
     * live sessions on top of it.
     */
    long totalBytesReceived;
    /**
     * Balance in hundredths of the amount shown on the page, rounded half away from zero.
     */
    int balance;
    /**
     * Set when the constructor starts parsing, not when the pages were downloaded. isNewerSession
     * compares logon times against it.
     */
    Date retrieveTime;

    public static final Creator<AccountInfo> CREATOR = new AccountInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in AccountInfoCreator.readAccountInfo. Changing one
     * without the other shifts every later field. retrieveTime must be set before writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(userGroup);
        dest.writeString(userRealName);
        dest.writeString(campusNumber);
        dest.writeString(livingAddress);
        dest.writeList(currentSessions);
        dest.writeLong(totalBytesReceived);
        dest.writeInt(balance);
        dest.writeLong(retrieveTime.getTime());
    }

    /**
     * Empty constructor for AccountInfoCreator, which assigns every field itself.
     */
    AccountInfo() {
    }

    public String getUsername() {
        return username;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public String getCampusNumber() {
        return campusNumber;
    }

    /**
     * Read-only view over the live list, not a copy.
     */
    public List<OnlineSession> getCurrentSessions() {
        return Collections.unmodifiableList(currentSessions);
    }

    /**
     * Adds each current session's received bytes to the stored total. For example, a stored 1000
     * plus sessions of 200 and 300 gives 1500.
     */
    public long getTotalBytesReceived() {
        long totalBytes = totalBytesReceived;
        for (OnlineSession session : currentSessions) {
            totalBytes += session.getReceivedBytes();
        }
        return totalBytes;
    }

    public int getBalance() {
        return balance;
    }

    /**
     * Returns a copy so callers can't change the stored time.
     */
    public Date getRetrieveTime() {
        return new Date(retrieveTime.getTime());
    }

    /**
     * Parses the profile page by fixed row positions and the second table of the session page. Any
     * missing cell, short table, bad number or unparseable logon time ends in
     * UnexpectedResponseError.
     */
    public AccountInfo(String profilePage, String onlineSessionPage) throws UnexpectedResponseError {
        try {
            retrieveTime = new Date();
            Document profileDoc = Jsoup.parse(profilePage);
            Document sessionDoc = Jsoup.parse(onlineSessionPage);

            // Rows following the form1 form. At least 11 are required because rows 1 to 9 are read
            // below by index.
            Elements profile = profileDoc.select("form[name=form1] ~ tbody > tr");
            if (profile == null || profile.size() < 11) {
                throw new UnexpectedResponseError(
                        "AccountInfo",
                        "/* unknown usereg profile page format or expired */");
            }

            // Cells are picked by zero-based td index. Row 1 holds username and group in columns 1
            // and 3, the address is the value attribute of an input in row 5, and the balance sits
            // in row 9.
            Elements username = profile.get(1).select("td:eq(1)");
            Elements userGroup = profile.get(1).select("td:eq(3)");
            Elements userRealName = profile.get(2).select("td:eq(1)");
            Elements campusNumber = profile.get(3).select("td:eq(1)");
            Elements livingAddress = profile.get(5).select("input");
            Elements networkStatus = profile.get(6).select("td:eq(1)");
            Elements totalBytesReceived = profile.get(7).select("td:eq(3)");
            Elements moneyLeft = profile.get(9).select("td:eq(1)");

            Elements sessionTables = sessionDoc.select("table.maintab > tbody > tr > td > table");

            if (sessionTables == null || sessionTables.isEmpty()) {
                throw new UnexpectedResponseError(
                        "AccountInfo",
                        "/* unknown usereg onlineSession page format or expired */");
            }

            // Current sessions are in the second matched table. A page with only one raises
            // IndexOutOfBoundsException, which the catch below turns into UnexpectedResponseError.
            Element currentSessionsTable = sessionTables.get(1);
            // Row 0 carries the column titles that OnlineSession maps fields by; every later row
            // is one session.
            Elements currentSessionsTableHead = currentSessionsTable.select("tbody > tr:eq(0)");
            Elements currentSessionsTableEntries = currentSessionsTable.select("tbody > tr:gt(0)");

            // Every selector is checked before any field is assigned, so a page missing any one of
            // these cells fails as a whole.
            if (username.isEmpty() || userGroup.isEmpty() || userRealName.isEmpty() ||
                    campusNumber.isEmpty() || livingAddress.isEmpty() ||
                    currentSessionsTableHead.isEmpty() || networkStatus.isEmpty() ||
                    totalBytesReceived.isEmpty() || moneyLeft.isEmpty()) {
                throw new UnexpectedResponseError(
                        "AccountInfo",
                        "/* unknown usereg page format or expired */");
            }

            // String.trim removes only characters up to U+0020, so non-breaking spaces from the
            // page are stripped explicitly first.
            this.username = username.first().text().replace("\u00A0", "").trim();
            this.userGroup = userGroup.first().text().trim();
            this.userRealName = userRealName.first().text().replace("\u00A0", "").trim();
            this.campusNumber = campusNumber.first().text().replace("\u00A0", "").trim();
            this.livingAddress = livingAddress.first().attr("value");

            // Takes the first signed integer in the cell; a negative value is clamped to zero
            // below.
            Matcher m = Pattern.compile("-?\\d+").matcher(totalBytesReceived.first().text().trim());
            if (!m.find()) {
                throw new UnexpectedResponseError(
                        "AccountInfo",
                        "/* unknown usereg page totalBytesReceived format */");
            }
            this.totalBytesReceived = Long.parseLong(m.group());
            if (this.totalBytesReceived < 0) {
                this.totalBytesReceived = 0;
            }

            // Matches a signed number with an optional fractional part directly before the
            // currency suffix. Group 1 is the number alone.
            m = Pattern.compile("(-?\\d+(.\\d+)?)\\(元\\)").matcher(moneyLeft.text().trim());
            if (!m.find()) {
                throw new UnexpectedResponseError(
                        "AccountInfo",
                        "/* unknown usereg page balanceValue format */");
            }
            double balanceValue = Double.valueOf(m.group(1));
            balanceValue *= 100;

            // Rounds half away from zero. For example, 0.125 becomes 12.5, floor(13.0) gives 13;
            // -0.125 becomes -12.5, its absolute value rounds to 13, and -13 is stored.
            int floor = (int)Math.floor(Math.abs(balanceValue) + 0.5);
            this.balance = balanceValue >= 0 ? floor : -floor;

            this.currentSessions = new ArrayList<>(currentSessionsTableEntries.size());
            // The header row is parsed the same way as data rows, so positions line up between the
            // two lists.
            ArrayList<String> columnHeader = parseSessionRow(currentSessionsTableHead.first());
            for (Element entry : currentSessionsTableEntries) {
                ArrayList<String> data = parseSessionRow(entry);
                this.currentSessions.add(new OnlineSession(columnHeader, data));
            }
        } catch (NumberFormatException | ParseException | IndexOutOfBoundsException e) {
            // NumberFormatException from the numbers, ParseException from a logon time and
            // IndexOutOfBoundsException from short row lists all surface as
            // UnexpectedResponseError.
            throw new UnexpectedResponseError("parsing AccountInfo pages", e);
        }
    }

    /**
     * Logs in first only when UseregUtilities.needsRelogin says so. If the profile page still asks
     * for login, it logs in once more and fetches again, with no further retry.
     */
    public static AccountInfo fetch(String username, String password, long timeout)
            throws MissingPlatformFeatureError, LoginUnsuccessfulError, UnexpectedResponseError, HTTPConnectionError {
        if (UseregUtilities.needsRelogin()) {
            checkLogin(username, password, timeout);
        }

        String profilePage = UseregUtilities.getUserInfo(timeout);
        if (UseregUtilities.isLoginRequiredResponse(profilePage)) {
            // Sometimes, even when we expect the usereg service will come into effect, it may return
            // to "not logged in" state.
            Logger.warn(LOG_TAG, "We wrongly guessed the usereg session was not expired.");
            checkLogin(username, password, timeout);

            profilePage = UseregUtilities.getUserInfo(timeout);
        } else {
            Logger.debug(LOG_TAG, "We successfully guessed that the usereg session was not expired.");
        }

        // A null page, from either the first fetch or the retry, stops here before the session
        // page is requested.
        if (profilePage == null) {
            throw new UnexpectedResponseError(
                    "newAccountInfo",
                    "/* profilePage grub failed */");
        }

        String onlineSessionPage = UseregUtilities.getOnlineSessions(timeout);
        if (onlineSessionPage == null) {
            throw new UnexpectedResponseError(
                    "newAccountInfo",
                    "/* onlineSessionPage grub failed */");
        }

        // Removing comment markers and the whitespace around them turns markup placed inside HTML
        // comments into real elements that Jsoup will parse.
        onlineSessionPage =
                Pattern.compile("\\s*(<!--|-->)\\s*", Pattern.MULTILINE).matcher(onlineSessionPage)
                        .replaceAll("");

        return new AccountInfo(profilePage, onlineSessionPage);
    }

    /**
     * Only the user-not-found and wrong-password results throw. Every other result is treated as
     * success and the caller goes on fetching.
     */
    private static void checkLogin(String username, String password, long timeout)
            throws MissingPlatformFeatureError, LoginUnsuccessfulError, UnexpectedResponseError, HTTPConnectionError {
        UseregLoginResult result = UseregUtilities.login(username, password, timeout);
        switch (result) {
            case UserNotExisted:
                throw new LoginUnsuccessfulError(LoginResult.UserNotExisted);
            case PasswordError:
                throw new LoginUnsuccessfulError(LoginResult.PasswordError);
            default:
                break;
        }
    }

    /**
     * Turns a tr into a list of cell strings. A cell containing an input yields that input's
     * onclick attribute; any other cell yields its trimmed text.
     */
    private static ArrayList<String> parseSessionRow(Element row) {
        Elements cells = row.select("td");
        ArrayList<String> fields = new ArrayList<>(cells.size());
        for (Element cell : cells) {
            Elements input = cell.select("input");
            if (input.isEmpty()) {
                fields.add(cell.text().trim());
            } else {
                String onclick = input.first().attr("onclick");
                fields.add(onclick);
            }
        }
        return fields;
    }

    /**
     * Linear search with isSameSession, which matches IP, logon time and device type but not MAC.
     */
    public boolean hasSession(OnlineSession session) {
        for (OnlineSession currentSession: currentSessions) {
            if (currentSession.isSameSession(session)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a session with a MAC, this returns true as soon as a current session from the same MAC
     * logged on later. Failing that, and for sessions without a MAC, it is true when the session
     * began before retrieveTime and is absent from the current list.
     */
    boolean isNewerSession(OnlineSession session) {
        if (session.hasMacAddress()) {
            for (OnlineSession currentSession: currentSessions) {
                if (currentSession.getMacAddress().equals(session.getMacAddress()) &&
                        currentSession.isLoggedOnAfter(session)) {
                    return true;
                }
            }
            return retrieveTime.after(session.getLogonTime()) && !hasSession(session);
        } else {
            return retrieveTime.after(session.getLogonTime()) && !hasSession(session);
        }
    }

    /**
     * One row of the online-session table. Fields are package-private so OnlineSessionCreator can
     * set them.
     */
    public static class OnlineSession implements Parcelable {
        static public final String LogTag = OnlineSession.class.getName();

        /**
         * IPv4 address as produced by Utilities.ipToInt; 0 when the row has no IP column.
         */
        int ipAddress;
        /**
         * Lower-cased MAC, or the all-zero sentinel when the cell is empty; null when the table
         * has no MAC column.
         */
        String macAddress;
        Date logonTime;
        long transmittedBytes; // Bytes
        long receivedBytes; // Bytes
        String deviceType;

        public static final Creator<OnlineSession> CREATOR = new OnlineSessionCreator();

        /**
         * Result of classify. Local types mean the session MAC is this device's, RouterCurrent
         * means it equals the current BSSID, and remote types mean any other MAC.
         */
        public enum Type {
            LocalDeviceCurrent, LocalDeviceStale, LocalDeviceOther, RouterCurrent, RemoteDeviceStale,
            RemoteDeviceOther, UnspecifiedDevice
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order must stay in step with OnlineSessionCreator.readOnlineSession; logonTime
         * goes in as epoch milliseconds.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ipAddress);
            dest.writeString(macAddress);
            dest.writeLong(logonTime.getTime());
            dest.writeLong(transmittedBytes);
            dest.writeLong(receivedBytes);
            dest.writeString(deviceType);
        }

        OnlineSession() {
        }

        /**
         * Maps each field to a member by the header text at the same position. Only the first
         * min(headers, fields) columns are read, and unknown headers are ignored. For example,
         * headers IP and MAC with a single field set only the IP.
         */
        public OnlineSession(List<String> columnHeader, List<String> data) throws ParseException {
            int columnCount = columnHeader.size();
            {
                int fieldCount = data.size();
                if (columnCount > fieldCount) {
                    columnCount = fieldCount;
                }
            }
            for (int i = 0; i < columnCount; ++i) {
                String column = columnHeader.get(i);
                String field = data.get(i);
                switch (column) {
                    case "IP":
                        this.ipAddress = Utilities.ipToInt(field);
                        break;
                    case "MAC":
                        // An empty cell becomes the all-zero sentinel that hasMacAddress treats as
                        // no MAC.
                        this.macAddress = field.toLowerCase(Locale.CHINA);
                        if (macAddress.equals("")) {
                            this.macAddress = "00:00:00:00:00:00";
                        }
                        break;
                    case "登录时间": {
                        // Times are read as Asia/Shanghai wall-clock time, so the stored Date is
                        // the same instant whatever the device's zone. A malformed value throws
                        // ParseException to the caller.
                        GregorianCalendar calendar = new GregorianCalendar();

                        DateFormat
                                dateFormat =
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

                        dateFormat.setCalendar(calendar);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

                        this.logonTime = dateFormat.parse(field);
                        break;
                    }
                    case "入流量":
                        // Traffic text goes through Utilities.parseTrafficSize and is truncated to
                        // whole bytes by the cast.
                        this.receivedBytes = (long) Utilities.parseTrafficSize(field);
                        break;
                    case "出流量":
                        this.transmittedBytes = (long) Utilities.parseTrafficSize(field);
                        break;
                    case "终端":
                        deviceType = field;
                        break;
                }
            }
        }

        /**
         * Two rows are the same session when IP, logon instant and device type all match; MAC and
         * byte counts are not compared.
         */
        public boolean isSameSession(OnlineSession other) {
            return (ipAddress == other.ipAddress) &&
                    (logonTime.getTime() == other.logonTime.getTime()) &&
                    (deviceType.equals(other.deviceType));
        }

        /**
         * Reads the live network type and connection on each call, using 0 as the IP and null as
         * the BSSID when there is no connection. A session with this device's MAC is judged by
         * network type and IP. One whose MAC equals the BSSID is the router in use, other MACs are
         * remote, and without a MAC only the IP decides. With a null info, no remote session is
         * called stale.
         */
        public Type classify(AccountInfo info, Context context) {
            Pair<NetworkType, ConnectionInfo>
                    networkInfoPair =
                    Utilities.getNetworkTypeAndInfo(context);
            NetworkType netType = networkInfoPair.first;
            ConnectionInfo connInfo = networkInfoPair.second;
            String curBssid = connInfo != null ? connInfo.getBssid() : null;
            int curIp = (connInfo == null ? 0 : connInfo.getIpAddress());

            if (hasMacAddress()) {
                boolean isOurMac = macAddress.equalsIgnoreCase(Utilities.getMacAddress(context));

                if (isOurMac) {
                    // On direct campus access the session is current only if its IP is ours, and
                    // any NAT type marks it stale. Network types not listed fall through to
                    // UnspecifiedDevice.
                    switch (netType) {
                        case TUNetDirect:
                            return (curIp == getIpAddress()) ?
                                    Type.LocalDeviceCurrent :
                                    Type.LocalDeviceStale;
                        case TUNetNATAutoConnectEnabled:
                        case TUNetNATAutoConnectDisabled:
                            return Type.LocalDeviceStale;
                        case OffCampus:
                        case UnknownNAT:
                        case NotConnected:
                            return Type.LocalDeviceOther;
                        default:
                            break;
                    }
                } else {
                    // A MAC equal to the access point's BSSID means the session belongs to the
                    // router this device connects through. It counts as stale only when info
                    // reports a newer session.
                    if (curBssid != null && curBssid.equalsIgnoreCase(macAddress)) {
                        return (info != null && info.isNewerSession(this)) ?
                                Type.RemoteDeviceStale :
                                Type.RouterCurrent;
                    } else if (hasMacAddress()) {
                        return 
                                (info != null && info.isNewerSession(this)) ?
                                Type.RemoteDeviceStale :
                                Type.RemoteDeviceOther;
                    }
                }
            } else {
                // Without a MAC, matching the current IP is the only way this device is
                // recognised.
                return (curIp == getIpAddress()) ?
                        Type.LocalDeviceCurrent :
                        Type.UnspecifiedDevice;
            }
            return Type.UnspecifiedDevice;
        }

        /**
         * Returns a pair of drawable id and label for the classification. Icon 0 and an empty
         * label remain only if the switch matches nothing.
         */
        public Pair<Integer, String> getTypeLabel(AccountInfo info, Context context) {
            int icon = 0;
            String label = "";
            Type type = classify(info, context);

            switch (type) {
                case RouterCurrent:
                    label = context.getString(R.string.this_router);
                    icon = R.drawable.ic_this_device_white_48dp;
                    break;
                case RemoteDeviceStale:
                    label = context.getString(R.string.stale);
                    icon = R.drawable.ic_schedule_black_48dp;
                    break;
                case RemoteDeviceOther:
                    label = context.getString(R.string.router);
                    icon = R.drawable.ic_router_white_48dp;
                    break;
                case LocalDeviceCurrent:
                    label = context.getString(R.string.this_device);
                    icon = R.drawable.ic_this_device_white_48dp;
                    break;
                case LocalDeviceStale:
                    label = context.getString(R.string.stale);
                    icon = R.drawable.ic_schedule_black_48dp;
                    break;
                case LocalDeviceOther:
                    label = context.getString(R.string.other);
                    icon = R.drawable.ic_device_white_48dp;
                    break;
                case UnspecifiedDevice:
                    label = context.getString(R.string.unspecified_device);
                    icon = R.drawable.ic_router_white_48dp;
                    break;
            }
            return new Pair<>(icon, label);
        }

        /**
         * Each call runs classify again, so the answer follows the network state at call time.
         */
        public boolean isCurrentDevice(AccountInfo info, Context context) {
            Type t = classify(info, context);
            return t == Type.LocalDeviceCurrent || t == Type.RouterCurrent;
        }

        public boolean isStaleDevice(AccountInfo info, Context context) {
            Type t = classify(info, context);
            return t == Type.LocalDeviceStale || t == Type.RemoteDeviceStale;
        }

        public String getIpAddressText() {
            return Utilities.intToIp(ipAddress);
        }

        public int getIpAddress() {
            return ipAddress;
        }

        public String getMacAddress() {
            return macAddress;
        }

        /**
         * A name from TUNetApplication.getDeviceName wins. Failing that, this device's own MAC
         * gives the this-device name. A MAC of Unknown NAT type that is not the current BSSID
         * gives the router name, and anything else is an unknown device.
         */
        public String getDeviceName(Context context) {
            String deviceName;
            if (hasMacAddress()) {
                deviceName = TUNetApplication.getDeviceName(getMacAddress());
                String hardwareAddress = Utilities.getMacAddress(context);
                TUNetApplication.NATRouterType natType = TUNetApplication.getNatRouterType(macAddress);
                if (deviceName == null) {
                    if (macAddress.equalsIgnoreCase(hardwareAddress)) {
                        deviceName = context.getString(R.string.device_name_this_device);
                    } else if (natType == TUNetApplication.NATRouterType.Unknown &&
                        !macAddress.equalsIgnoreCase(Utilities.getBssid(context))) {
                        deviceName = context.getString(R.string.device_name_router);
                    } else {
                        deviceName = context.getString(R.string.unknown_device);
                    }
                }
            } else {
                deviceName = context.getString(R.string.device_name_unspecified);
            }
            return deviceName;
        }

        /**
         * False for the all-zero MAC that the constructor stores for an empty cell.
         */
        public boolean hasMacAddress() {
            return !macAddress.equals("00:00:00:00:00:00");
        }

        public boolean isKnownRouter() {
            return hasMacAddress() && TUNetApplication.getDeviceName(getMacAddress()) != null;
        }

        /**
         * Returns a copy so callers can't alter the stored logon time.
         */
        public Date getLogonTime() {
            return new Date(logonTime.getTime());
        }

        public boolean isLoggedOnAfter(OnlineSession other) {
            return logonTime.after(other.getLogonTime());
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getTransmittedBytesText() {
            return Utilities.formatTraffic(transmittedBytes);
        }

        public double getReceivedBytes() {
            return receivedBytes;
        }

        public String getReceivedBytesText() {
            return Utilities.formatTraffic(receivedBytes);
        }
    }
}

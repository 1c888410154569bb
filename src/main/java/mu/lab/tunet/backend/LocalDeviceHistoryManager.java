/*
 * Tracks which portal session belongs to this device and which of its older sessions are still
 * online, so callers can decide whether to refresh, drop stale sessions or report a conflict. The
 * login, logout and status-check wrappers call the portal, stamp a heartbeat and reset the current
 * session from the result. updateAccountInfo rebuilds the stale list from each server snapshot,
 * and refreshSessionState adds to it when the network changes. A direct campus session is matched
 * by IP address and a NAT session by Wi-Fi BSSID.
 */
package mu.lab.tunet.backend;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import mu.lab.tunet.protocol.AccountInfo;
import mu.lab.tunet.protocol.AccountInfo.OnlineSession;
import mu.lab.tunet.protocol.LocalDeviceInfo;
import mu.lab.tunet.protocol.LogoutResult;
import mu.lab.tunet.util.ConnectionInfo;
import mu.lab.tunet.util.Utilities;
import mu.lab.tunet.util.Utilities.NetworkType;

class LocalDeviceHistoryManager {
    /**
     * Immutable record of one session. Sessions built from server data have no BSSID and count as
     * direct, non-NAT sessions.
     */
    private static class Session {
        private final Date logonTime;
        private final int ipAddress;
        private final String bssid;
        private final boolean isNAT;

        private Session(Date logonTime, int ipAddress) {
            this.logonTime = logonTime;
            this.ipAddress = ipAddress;
            this.bssid = null;
            this.isNAT = false;
        }

        private Session(LocalDeviceInfo localDeviceInfo, Utilities.NetworkType networkType, ConnectionInfo connectionInfo) {
            // The login time arrives in epoch seconds, and the long literal keeps the product in
            // long arithmetic, so 90 s becomes 90,000 ms.
            logonTime = new Date(localDeviceInfo.getLoginEpochTime() * 1000L);  // seconds to milliseconds
            // Any of the three NAT network types marks the session as NAT, so later matching uses
            // the BSSID instead of the IP.
            isNAT = networkType == Utilities.NetworkType.TUNetNATAutoConnectDisabled
                    || networkType == Utilities.NetworkType.TUNetNATAutoConnectEnabled
                    || networkType == Utilities.NetworkType.UnknownNAT;
            ipAddress = connectionInfo.getIpAddress();
            bssid = connectionInfo.getBssid();
        }

        /**
         * Off campus or disconnected never matches. On a direct connection the session must be
         * non-NAT with the same IP, and on any other connected type it must be NAT with the same
         * BSSID.
         */
        public boolean matchesCurrentNetwork(Context context) {
            Pair<Utilities.NetworkType, ConnectionInfo> pair = Utilities.getNetworkTypeAndInfo(context);
            Utilities.NetworkType current = pair.first;
            if (current == Utilities.NetworkType.NotConnected || current == Utilities.NetworkType.OffCampus) {
                return false;
            } else if (current == Utilities.NetworkType.TUNetDirect) {
                return !isBehindNat() && pair.second.getIpAddress() == getIpAddress();
            } else {
                return isBehindNat() && pair.second.getBssid().equals(getBssid());
            }
        }

        public int getIpAddress() {
            return ipAddress;
        }

        public String getBssid() {
            return bssid;
        }

        public boolean isBehindNat() {
            return isNAT;
        }

        /**
         * Returns null when the device is not connected or the phone is off campus or
         * disconnected, and setCurrentSession then clears the current session.
         */
        static Session createFromLocalDevice(Context context, LocalDeviceInfo localDeviceInfo) {
            if (localDeviceInfo.isConnected()) {
                Pair<Utilities.NetworkType, ConnectionInfo> pair = Utilities.getNetworkTypeAndInfo(context);
                Utilities.NetworkType networkType = pair.first;
                if (networkType != Utilities.NetworkType.NotConnected && networkType != Utilities.NetworkType.OffCampus) {
                    return new Session(localDeviceInfo, networkType, pair.second);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Only server sessions classified as this device's stale or other sessions become records;
         * anything else yields null and stays out of the stale list.
         */
        static Session createFromOnlineSession(Context context, AccountInfo accountInfo, AccountInfo.OnlineSession onlineSession) {
            OnlineSession.Type type = onlineSession.classify(accountInfo, context);
            if (type == OnlineSession.Type.LocalDeviceStale || type == OnlineSession.Type.LocalDeviceOther) {
                return new Session(onlineSession.getLogonTime(), onlineSession.getIpAddress());
            } return null;
        }
    }

    static final String LOG_TAG = LocalDeviceHistoryManager.class.getName();
    private Context context;

    private List<Session> staleSessions = new LinkedList<>();

    // access to currentSession, timeOfLastHeartBeat and lastAccountInfo should be thread safe

    private volatile Session currentSession;
    private volatile long timeOfLastHeartBeat;
    private volatile AccountInfo lastAccountInfo = null;

    public LocalDeviceHistoryManager(Context context) {
        this.context = context;
    }

    public boolean hasCurrentSession() {
        return currentSession != null;
    }

    /**
     * 10 * 60 * 1000 is 600,000 ms on the elapsedRealtime clock, so a matching session counts only
     * if its heartbeat is under ten minutes old.
     */
    public boolean shouldRefreshSession() {
        NetworkType networkType = Utilities.getNetworkType(context);
        return networkType == NetworkType.NotConnected ||
                networkType == NetworkType.OffCampus ||
                networkType == NetworkType.UnknownNAT ||
                ((currentSession != null && currentSession.matchesCurrentNetwork(context)) && timeOfLastHeartBeat > SystemClock.elapsedRealtime() - 10 * 60 * 1000);
    }

    public synchronized boolean hasStaleSessions() {
        // if no sessions, then nothing to drop
        return !staleSessions.isEmpty();
    }

    /**
     * The server snapshot is checked first, and any session that isStaleDevice accepts is enough;
     * the local stale list is the fallback.
     */
    public boolean hasDroppableSessions() {
        if (lastAccountInfo != null) {
            for (AccountInfo.OnlineSession onlineSession : lastAccountInfo.getCurrentSessions()) {
                if (onlineSession.isStaleDevice(lastAccountInfo, context))
                    return true;
            }
        }
        return hasStaleSessions();
    }

    public boolean hasConflictingSession() {
        if (lastAccountInfo != null) {
            for (AccountInfo.OnlineSession onlineSession : lastAccountInfo.getCurrentSessions()) {
                if (onlineSession.isCurrentDevice(lastAccountInfo, context)) {
                    return true;
                }
            }
        }
        // otherwise, examine what we know
        return hasCurrentSession();
    }

    /**
     * True only if the last snapshot is under 35 minutes old and lists at least 3 sessions. For
     * example, a snapshot taken 20 minutes ago with 3 sessions gives true, while one taken 40
     * minutes ago, or with 2 sessions, gives false.
     */
    public boolean isAccountRateLimited() {
        int retrieveInterval = 35 * 60 * 1000; // 35 minutes
        int rateLimit = 3;
        return lastAccountInfo != null && lastAccountInfo.getRetrieveTime().getTime() + retrieveInterval > (new Date().getTime())
                && lastAccountInfo.getCurrentSessions().size() >= rateLimit;
    }

    private void updateHeartBeat() {
        timeOfLastHeartBeat = SystemClock.elapsedRealtime();
    }

    /**
     * Acts only when the current session no longer matches the network. A NAT session is
     * forgotten, and a direct one moves to the stale list if the phone is on a campus connection
     * again; otherwise it is kept.
     */
    public synchronized void refreshSessionState() {
        if (currentSession != null && !currentSession.matchesCurrentNetwork(context)) {
            if (currentSession.isBehindNat()) {
                currentSession = null;
            } else if (Utilities.isConnectedToTunet(context)) {
                staleSessions.add(currentSession);
                currentSession = null;
            }
        }
    }

    public void setCurrentSession(LocalDeviceInfo localDeviceInfo) {
        currentSession = Session.createFromLocalDevice(context, localDeviceInfo);
    }

    /**
     * A null snapshot is ignored and leaves all state unchanged; otherwise the stale list is
     * rebuilt from scratch.
     */
    public synchronized void updateAccountInfo(AccountInfo accountInfo) {
        if (accountInfo != null) {
            lastAccountInfo = accountInfo;
            staleSessions.clear();
            boolean foundCurrentDirectSession = false;
            for (AccountInfo.OnlineSession onlineSession : lastAccountInfo.getCurrentSessions()) {
                // A server session with the same IP as the direct current session is this device's
                // live session, not a stale one.
                if (currentSession != null && !currentSession.isBehindNat() &&
                        onlineSession.getIpAddress() == currentSession.getIpAddress()) {
                    foundCurrentDirectSession = true;
                } else {
                    Session staleSession = Session.createFromOnlineSession(context, lastAccountInfo, onlineSession);
                    if (staleSession != null)
                        staleSessions.add(staleSession);
                }
            }
            // If the server no longer lists the direct session's IP, that session is treated as
            // ended; NAT sessions are not checked this way.
            if (currentSession != null && !currentSession.isBehindNat() && !foundCurrentDirectSession) {
                currentSession = null;
            }
        }
    }

    private void recordLogonSession(LocalDeviceInfo localDeviceInfo) {
        updateHeartBeat();
        setCurrentSession(localDeviceInfo);
    }

    /**
     * The result is recorded whatever its outcome, so a failed login leaves no current session
     * once the device reports it is not connected.
     */
    public LocalDeviceInfo recordLogin(String username, String passwordMD5, String mac, long deadline) {
        LocalDeviceInfo result = LocalDeviceInfo.login(username, passwordMD5, mac, deadline);
        recordLogonSession(result);
        return result;
    }

    private void onLogout(LogoutResult result) {
        updateHeartBeat();
        // Only Success clears the current session, but the heartbeat is refreshed for every
        // result.
        if (result == LogoutResult.Success) {
            currentSession = null;
        }
    }

    public LocalDeviceInfo recordLogout(long deadline) {
        LocalDeviceInfo result = LocalDeviceInfo.logout(deadline);
        onLogout(result.getLogoutResult());
        return result;
    }

    private void recordLocalDeviceSession(LocalDeviceInfo localDeviceInfo) {
        updateHeartBeat();
        setCurrentSession(localDeviceInfo);
    }

    public LocalDeviceInfo recordRemoteLocalDevice(String username, long deadline) {
        LocalDeviceInfo result = LocalDeviceInfo.checkStatus(username, deadline);
        recordLocalDeviceSession(result);
        return result;
    }
}

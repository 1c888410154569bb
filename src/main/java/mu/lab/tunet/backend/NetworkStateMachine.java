/*
 * Decides when the campus network client should log in, log out, refresh status or drop sessions,
 * based on device events and on the results of scheduled tasks. Event handlers such as
 * onUserPresent and onPossibleWifiChanges only check conditions and queue work on the
 * TaskScheduler. The on...Action handlers run that work against a shared absolute deadline, store
 * what they learn and report completion back through the scheduler. Shared state is the cached
 * Wi-Fi flag, user presence, the temporarily disabled BSSID and the latest local device and
 * account info. The constructor leaves the info fields null, so onCreate must run before handlers
 * that dereference mLocalDeviceInfo, such as canAutoLogout and the session-drop handlers.
 */
package mu.lab.tunet.backend;

import android.content.Context;
import android.util.Pair;

import logging.Logger;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetException;
import mu.lab.tunet.UserCredentialNotFoundError;
import mu.lab.tunet.backend.TaskConfiguration.DeadlineType;
import mu.lab.tunet.backend.TaskConfiguration.OperationAutoLevel;
import mu.lab.tunet.backend.TaskConfiguration.RequestSource;
import mu.lab.tunet.protocol.AccountInfo;
import mu.lab.tunet.protocol.AccountInfo.OnlineSession;
import mu.lab.tunet.protocol.LocalDeviceInfo;
import mu.lab.tunet.protocol.LocalDeviceInfo.Status;
import mu.lab.tunet.protocol.LoginResult;
import mu.lab.tunet.protocol.LogoutResult;
import mu.lab.tunet.protocol.UseregUtilities;
import mu.lab.tunet.util.NetStatus;
import mu.lab.tunet.util.Utilities;
import mu.lab.tunet.util.Utilities.NetworkType;

public class NetworkStateMachine {
	public static final String LOG_TAG = NetworkStateMachine.class.getName();

	/**
	 * Starts true, so auto-login is allowed before any presence event arrives. Only onUserPresent
	 * and onUserLeft change it, and only canAutoLogin reads it.
	 */
	private volatile boolean mUserPresent = true;

	private LocalDeviceHistoryManager mHistoryManager;

	/**
	 * Last Wi-Fi state seen by updateWifiState, which compares against it to report only
	 * transitions.
	 */
	private volatile boolean mIsWifiWorking = false;

	/**
	 * BSSID on which auto-login is suppressed after a user-initiated logout. It is cleared by a
	 * user login, by onCreate, by enabling the auto service, and when Wi-Fi comes up on a
	 * different AP.
	 */
	private volatile String mTempDisabledBSSID = null;

	/**
	 * Written only inside synchronized blocks in the setters; the getters read the volatile fields
	 * without taking the lock.
	 */
	private volatile AccountInfo mAccountInfo = null;
	private volatile LocalDeviceInfo mLocalDeviceInfo = null;

    Context mContext;
	TaskScheduler mScheduler;

	// Query

	public LocalDeviceInfo getLocalDeviceInfo() {
		return mLocalDeviceInfo;
	}

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	// State determination

	/**
	 * Update internal Wifi state. This function checks "Network status", which
	 * will show real-time connecting status.
	 * 
	 * Pay attention that this function does not change current device
	 * information.
	 * 
	 * @return Is the Wifi connection state changed?
	 */
	boolean updateWifiState() {
		// Returns true only on a transition. For example, with mIsWifiWorking false and a status
		// of code 1 and online, the flag becomes true and the call returns true; an identical
		// second call returns false.
		boolean result = false;

		NetStatus netStatus = Utilities.getNetStatus(this.mContext);

		// No network status at all means the Wifi is not working.
		if (netStatus == null) {
			if (this.mIsWifiWorking) {
				this.mIsWifiWorking = false;
				result = true;
			} else {
				result = false;
			}
		} else {
			// Both the status code and the online flag must agree before Wi-Fi counts as working;
			// either one failing counts as not working.
			boolean isCodeOk = (netStatus.getCode() == 1);
			boolean isOnline = netStatus.isOnline();

			// assume if both code is 1 and isOnline is true, then Wifi is
			// working.
			if (isCodeOk && isOnline) {
				if (this.mIsWifiWorking) {
					result = false;
				} else {
					this.mIsWifiWorking = true;
					result = true;
				}
			} else {
				if (this.mIsWifiWorking) {
					this.mIsWifiWorking = false;
					result = true;
				} else {
					result = false;
				}
			}
		}

		return result;
	}

	public boolean isCurrentApDisabled() {
		// A null BSSID counts as disabled, so auto-login is blocked whenever no access point can
		// be identified. With a BSSID present and mTempDisabledBSSID null, the result is false.
		String currentBSSID = Utilities.getBssid(this.mContext);
		return currentBSSID == null || currentBSSID.equals(this.mTempDisabledBSSID);
	}

	// Private helpers
	private static boolean isAutoServiceEnabled() {
		return TUNetApplication.getStartConfig().getAutoServiceConfig();
	}

	/**
	 * All four conditions must hold. NAT with auto-connect disabled is rejected here but accepted
	 * by canAutoLogout, so on that network type the app may log out automatically but never log
	 * in.
	 */
	private boolean canAutoLogin() {
		NetworkType networkType = Utilities.getNetworkType(this.mContext);

		boolean netTypeOK = networkType == NetworkType.TUNetDirect || networkType == NetworkType.TUNetNATAutoConnectEnabled;
		boolean userPresent = this.mUserPresent;
		boolean autoServiceConfig = isAutoServiceEnabled();
		boolean isCurrentAPOK = !isCurrentApDisabled();

		Logger.log(
				LOG_TAG,
				String.format("auto-login conditions check:"
						+ "network type ok = %b (%s), "
						+ "user present = %b, "
						+ "auto service config = %b, "
						+ "AP allow = %b",
						netTypeOK, networkType,
						userPresent,
						autoServiceConfig,
						isCurrentAPOK));

		return netTypeOK && userPresent && autoServiceConfig && isCurrentAPOK;
	}

	/**
	 * Returns true only when a connect task was queued; the login itself happens later in
	 * onLoginAction. Returns false when the conditions fail or when the address or either
	 * credential is missing. It throws only if getCredentials throws.
	 */
	private boolean tryAutoLogin(TaskConfiguration parentConfig) throws UserCredentialNotFoundError {
		if (!canAutoLogin()) {
			return false;
		}

		String bindAddress = Utilities.getNetworkAddress(this.mContext);
		Pair<String, String> credentials = TUNetApplication.getCredentials();

		if (bindAddress == null || credentials == null || credentials.first == null || credentials.second == null) {
			return false;
		}

		// Start login with credentials
		this.mScheduler.scheduleConnect(credentials.first, credentials.second, bindAddress,
				TaskConfiguration.deriveInternalDefault(parentConfig,
						Timeouts.getConnectTimeoutNanos(this.mContext),
						DeadlineType.RelativeInterval));

		return true;
	}

	private boolean canAutoLogout() {
		NetworkType networkType = Utilities.getNetworkType(this.mContext);

		boolean netTypeOK = networkType == NetworkType.TUNetDirect
				|| networkType == NetworkType.TUNetNATAutoConnectEnabled
				|| networkType == NetworkType.TUNetNATAutoConnectDisabled;
		boolean autoServiceConfig = isAutoServiceEnabled();
		boolean isCurrentAPDisabled = isCurrentApDisabled();
		// Dereferences mLocalDeviceInfo, so it relies on onCreate having stored a status first.
		boolean locallyOnline = this.mLocalDeviceInfo.getStatus() == Status.Online;

		Logger.log(
				LOG_TAG,
				String.format(
						"auto-logout conditions check: "
								+ "network type ok = %b (%s), "
								+ "my account = %b, "
								+ "auto service config = %b, "
								+ "AP disabled = %b",
						netTypeOK, networkType,
						locallyOnline,
						autoServiceConfig,
						isCurrentAPDisabled
				));


		// Logout requires the current AP to be disabled, which is the reverse of the login
		// condition. The log line labels the online check as "my account".
		return netTypeOK && locallyOnline && autoServiceConfig && isCurrentAPDisabled;
	}

	/**
	 * Queues a disconnect that carries only the username, with the session timeout as its relative
	 * deadline.
	 */
	private boolean tryAutoLogout(TaskConfiguration parentConfig) throws UserCredentialNotFoundError {
		if (!canAutoLogout()) {
			return false;
		}

		String username = TUNetApplication.getCredentials().first;

		// username only
		TaskConfiguration taskConfig =
				TaskConfiguration.deriveInternalDefault(parentConfig,
						Timeouts.getSessionTimeoutNanos(this.mContext),
						DeadlineType.RelativeInterval);
		this.mScheduler.scheduleDisconnect(username, taskConfig);

		return true;
	}

	private boolean tryAutoConnect(TaskConfiguration parentConfig) throws UserCredentialNotFoundError {
		// The login and logout conditions test isCurrentApDisabled in opposite ways, so usually at
		// most one can pass. The short-circuit tries logout only when no login was queued.
		return tryAutoLogin(parentConfig) || tryAutoLogout(parentConfig);
	}

	private boolean tryAccountRefreshFromHistory(TaskConfiguration parentConfig) {
		// Requires auto service, a campus connection and stale sessions in history. A missing
		// credential makes the method return false instead of propagating the error.
		if (!(isAutoServiceEnabled()
				&& Utilities.isConnectedToTunet(this.mContext)
				&& this.mHistoryManager.hasStaleSessions())) {
			return false;
		}

		try {
			this.scheduleAccountRefresh(parentConfig);
			return true;
		} catch (UserCredentialNotFoundError e) {
			return false;
		}
	}

	// Task scheduling

	private void setLocalDeviceInfo(LocalDeviceInfo status) {
		// The value is stored before history is updated and listeners are notified, so a listener
		// that calls getLocalDeviceInfo sees the new value.
		synchronized (this) {
			this.mLocalDeviceInfo = status;
		}

		this.mHistoryManager.setCurrentSession(status);

		this.mScheduler.reportLocalDeviceStatusChanged();
	}

	private void setAccountInfo(AccountInfo accountInfo) {
		synchronized (this) {
			this.mAccountInfo = accountInfo;
		}

		this.mHistoryManager.updateAccountInfo(accountInfo);

		this.mScheduler.reportAccountInfoChanged();
	}

	private void scheduleStatusRefresh(String username, TaskConfiguration parentConfig) {
		// Inherits from the parent config and uses the write timeout as a relative deadline.
		this.mScheduler.scheduleRefreshStatus(username,
				TaskConfiguration.deriveInternalDefault(parentConfig,
						Timeouts.getWriteTimeoutNanos(this.mContext),
						DeadlineType.RelativeInterval));
	}

	private void scheduleLocalDeviceRefresh(String lastUsername) {
		// A timer request that is not derived from any parent and is delayed by the retry delay.
		// onRefreshLocalDeviceInfoAction queues it again for timer-sourced runs, which makes the
		// refresh periodic.
		this.mScheduler.scheduleRefreshStatus(lastUsername,
				TaskConfiguration.createTimerRequest(Timeouts.getWriteTimeoutNanos(this.mContext), DeadlineType.RelativeInterval,
						RetryDelays.getRetryDelayMillis(this.mContext)));
	}

	/**
	 * Propagates UserCredentialNotFoundError, so callers choose whether missing credentials are
	 * silent.
	 */
	private void scheduleAccountRefresh(TaskConfiguration parentConfig) throws UserCredentialNotFoundError {
		Pair<String, String> credentials = TUNetApplication.getCredentials();
		this.mScheduler.scheduleRefreshAccountInfo(credentials.first, credentials.second,
				TaskConfiguration.deriveInternalDefault(parentConfig,
						Timeouts.getIdleTimeoutNanos(this.mContext),
						DeadlineType.RelativeInterval));
	}

	/**
	 * A timer request delayed by the auto-drop delay. onDropStaleSessionsAction queues it again to
	 * keep the periodic drop running.
	 */
	private void scheduleDropStaleSessions() throws UserCredentialNotFoundError {
		Pair<String, String> credentials = TUNetApplication.getCredentials();
		this.mScheduler.scheduleDropStaleSessions(credentials.first, credentials.second,
				TaskConfiguration.createTimerRequest(Timeouts.getDropSessionsTimeoutNanos(this.mContext),
						DeadlineType.RelativeInterval,
						RetryDelays.getAutoDropDelayMillis(this.mContext)));
	}

	/* Event handlers */
	public void onUserPresent(TaskConfiguration parentConfig) {
		Logger.log(LOG_TAG, "$> Start onUserPresentEvent.");

		this.mUserPresent = true;

		try {
			if (!tryAutoLogin(parentConfig)) {
				String lastUsername = TUNetApplication.getCredentials().first;

				// schedule login action for correct refresh of local device
				// status
				TaskConfiguration requestConfig = TaskConfiguration.createSystemEventRequest();
				this.scheduleStatusRefresh(lastUsername, requestConfig);
			}
		} catch (UserCredentialNotFoundError e) {
			// No credential
		}

		Logger.log(LOG_TAG, "$< End onUserPresentEvent.");
	}

	public void onUserLeft(TaskConfiguration parentConfig) {
		Logger.log(LOG_TAG, "$> Start onUserLeftEvent.");

		// canAutoLogout does not read this flag, so clearing it only blocks later auto-logins.
		this.mUserPresent = false;

		try {
			tryAutoLogout(parentConfig);
		} catch (UserCredentialNotFoundError e) {
			// User credential not found, no login anyway
		}

		Logger.log(LOG_TAG, "$< End onUserLeftEvent.");
	}

	public void onPossibleWifiChanges(TaskConfiguration parentConfig) {
		Logger.log(LOG_TAG, "$> Start onPossibleWifiChangesEvent.");

		// Must run first: repeated Wi-Fi broadcasts without an actual transition are skipped
		// entirely.
		boolean isRealWifiChange = this.updateWifiState();

		if (isRealWifiChange) {
			this.mScheduler.reportWifiConnected(this.mIsWifiWorking);

			if (this.mIsWifiWorking) {
				// Joining a different AP lifts the suppression. A null BSSID counts as disabled,
				// so the stored BSSID is kept then.
				if (!isCurrentApDisabled()) {
					this.mTempDisabledBSSID = null;
				}

				this.mHistoryManager.refreshSessionState();

				// Use Wifi to check connection with TUNet
				LocalDeviceInfo status = LocalDeviceInfo.currentNetworkStatus(this.mContext);
				this.setLocalDeviceInfo(status);

				try {
					// When neither auto-login nor auto-logout was queued, a plain status refresh
					// keeps the local status current.
					if (!this.tryAutoConnect(parentConfig)) {
						String lastUsername = TUNetApplication.getUsername();
						this.scheduleStatusRefresh(lastUsername, parentConfig);
					}

					// Runs whether or not a connect was queued, so stale sessions found in history
					// still trigger an account refresh.
					this.tryAccountRefreshFromHistory(parentConfig);
				} catch (UserCredentialNotFoundError e) {
					// User credential not found, no login anyway
				}

			} else {
				// here we don't check ssid and only need local device status
				LocalDeviceInfo status = LocalDeviceInfo.currentNetworkStatus(this.mContext);
				// When Wi-Fi goes down, only a NotUsingWifi result replaces the stored info; any
				// other result leaves the previous value.
				if (status.getStatus() == Status.NotUsingWifi) {
					this.setLocalDeviceInfo(status);

					try {
						String lastUsername = TUNetApplication.getUsername();
						this.scheduleStatusRefresh(lastUsername, parentConfig);
					} catch (UserCredentialNotFoundError e) {
						// User credential not found, no login anyway
					}
				}
			}
		} else {
			Logger.log(LOG_TAG, "$> No actual Wifi connectivity change. Skip!");
		}

		Logger.log(LOG_TAG, "$> End onPossibleWifiChangesEvent.");
	}

	public void onLoginAction(String username, String password, String bindAddr, boolean allowSessionDrop,
							  TaskConfiguration taskConfig) {
		Logger.log(LOG_TAG, "$> Start onLoginAction.");

		// These gates return before anything is reported or stored.
		OperationAutoLevel autoLevel = taskConfig.getOpAutoLevel();

		switch (autoLevel) {
			case FullyAuto:
				if (!this.canAutoLogin()) {
					return;
				}

				// A fully automatic login is skipped while history says the session should be
				// refreshed.
				if (this.mHistoryManager.shouldRefreshSession()) {
					return;
				}
				break;
			case UserInitiated:
				// When user intentionally tries to login to TUNet, it should be
				// allowed anyway.
				this.mTempDisabledBSSID = null;
				break;
			case RetryForUser:
				if (!isAutoServiceEnabled() || isCurrentApDisabled()) {
					return;
				}
				break;
		}

		// One absolute deadline covers every network call below, so fetches, drops and retries all
		// share the same time budget.
		long deadline = taskConfig.getAbsoluteDeadlineNanos();

		boolean shouldRetryLocal = false;
		boolean shouldSessionDrop = false;
		boolean intervalTooShort = false;

		// 1. local status check

		LocalDeviceInfo status = LocalDeviceInfo.currentNetworkStatus(this.mContext);
		// The recovery steps below run only when the network status page gave no answer (Error).
		// Otherwise the fresh status goes straight to reportConnectCompleted.
		if (status.getStatus() == Status.Error) {
			// no netstatus now

			if (isAutoServiceEnabled()) {
				// need-to-query-server part
				if (this.mHistoryManager.isAccountRateLimited() && this.mHistoryManager.hasDroppableSessions()) {
					// RateLimit part
					try {
						// Under rate limiting with droppable sessions, the account is fetched and
						// sessions are dropped before any login. A positive drop count asks for an
						// account refresh at the end. A TUNetException here skips the drop and
						// goes on to the login check.
						AccountInfo remote = AccountInfo.fetch(username, password, deadline);
						setAccountInfo(remote);

						int result1 = UseregUtilities.dropSessions(remote, true, deadline, this.mContext);

						if (result1 > 0) {
							// after drop, we need to recheck
							shouldRetryLocal = true;
						}
					} catch (TUNetException e) {
						// error while drop
						// just skip
					}
				} else if (this.mHistoryManager.hasConflictingSession()) {
					// server-side-conflict part
					// query server for device status

					status = this.mHistoryManager.recordRemoteLocalDevice(username, deadline);
				}
			}

			// check need to send login
			if (!status.isConnected()) {
				// send login info only when not connected
				status = this.mHistoryManager.recordLogin(username, password, bindAddr, deadline);
			}

			// check again after login
			setLocalDeviceInfo(status);
			// An Online result after login leads to an account refresh in step 5.
			if (status.getStatus() == Status.Online) {
				shouldRetryLocal = true;
			}

			// 2. Re-Login check: allowSessionDrop & login failed

			// when auto service enabled and session exceeded and has drop permission
			// we'll drop sessions
			// after that, also depends on retry configuration, perform login again

			shouldSessionDrop = isAutoServiceEnabled() && !status.isConnected()
					&& status.hasLoginError(LoginResult.SessionLimitExceeded) && allowSessionDrop;

			// Checked whether or not the login reported a session-limit error. It is passed both
			// to the first-attempt report and to the final completion report.
			intervalTooShort = isAutoServiceEnabled()
					&& status.hasLoginError(LoginResult.AuthIntervalTooShort);

			// Sent after the first login attempt, before any retry or drop, together with the
			// flags that decide the follow-up.
			this.mScheduler.reportLoginFirstAttemptFinished(taskConfig, status, shouldSessionDrop, intervalTooShort);

			// 3. Interval too Short.

			if (intervalTooShort) {
				// schedule a new login task with fixed wait time
				OperationAutoLevel internalAutoLevel;
				// User-driven levels map to RetryForUser, which later passes only if the auto
				// service is on and the AP is not disabled. Any other level stays FullyAuto. For
				// example, a UserInitiated login that hits the interval limit is retried as
				// RetryForUser.
				switch (taskConfig.getOpAutoLevel()) {
					case UserInitiated:
					case RetryForUser:
						internalAutoLevel = OperationAutoLevel.RetryForUser;
						break;
					default:
						internalAutoLevel = OperationAutoLevel.FullyAuto;
						break;
				}

				// The retry waits a fixed delay instead of running at once.
				this.mScheduler.scheduleConnect(username, password, bindAddr,
						TaskConfiguration.deriveInternal(taskConfig,
								Timeouts.getConnectTimeoutNanos(this.mContext),
								DeadlineType.RelativeInterval,
								RetryDelays.getFixedWaitMillis(this.mContext), internalAutoLevel));
			}

			// 4. Drop sessions

			if (shouldSessionDrop) {
				// drop sessions
				try {
					// Fetches the account again so the drop works on the current session list.
					AccountInfo remote = AccountInfo.fetch(username, password, deadline);
					setAccountInfo(remote);

					boolean result2 = UseregUtilities.dropSessions(remote, true, deadline, this.mContext) > 0;

					// drop done. recheck
					if (result2) {
						shouldRetryLocal = true;
					}

					// A second login is attempted only if at least one session was dropped and the
					// auto service is still on.
					boolean shouldRetry = result2 && isAutoServiceEnabled();

					this.mScheduler.reportLoginAutoDropFinished(taskConfig, result2, shouldRetry);

					if (shouldRetry) {
						// check again

						status = this.mHistoryManager.recordLogin(username, password, bindAddr, deadline);

						// The second login result replaces the stored status and the status sent
						// in the final report.
						setLocalDeviceInfo(status);
						if (status.getStatus() == Status.Online) {
							shouldRetryLocal = true;
						}
					}
				} catch (TUNetException e) {
					// just skip
				}
			}
		}

		// 5. Retry Locally

		if (shouldRetryLocal) {
			try {
				this.scheduleAccountRefresh(taskConfig);
			} catch (UserCredentialNotFoundError e) {
				// No credential stored.
			}
		}

		// status is either the fresh network status (any non-Error answer) or the last login
		// result from the recovery path.
		this.mScheduler.reportConnectCompleted(taskConfig, status, intervalTooShort);

		Logger.log(LOG_TAG, "$< End onLoginAction.");
	}

	public void onLogoutAction(String disabledBSSID, TaskConfiguration taskConfig) {
		Logger.log(LOG_TAG, "$> Start onLogoutAction.");

		// UserInitiated records the BSSID only when it matches the current AP, which then blocks
		// auto-login there. RetryForUser continues only while the AP is disabled.
		switch (taskConfig.getOpAutoLevel()) {
			case FullyAuto:
				if (!canAutoLogout()) {
					return;
				}
				break;
			case UserInitiated:
				// disable auto-login for the current AP
				if (isAutoServiceEnabled()) {
					String currentAp = Utilities.getBssid(this.mContext);
					if (disabledBSSID != null && disabledBSSID.equals(currentAp)) {
						this.mTempDisabledBSSID = disabledBSSID;
					}
				}
				break;
			case RetryForUser:
				if (!isAutoServiceEnabled() || !isCurrentApDisabled()) {
					return;
				}
				break;
		}

		boolean shouldRetry = false;

		// check netstatus to make sure
		LocalDeviceInfo status = LocalDeviceInfo.currentNetworkStatus(this.mContext);
		// A fresh non-Error status is stored as is and no logout is sent; only the Error path logs
		// out through history.
		if (status.getStatus() == Status.Error) {
			// netstatus error, no information; use our own status
			long deadline = taskConfig.getAbsoluteDeadlineNanos();
			status = this.mHistoryManager.recordLogout(deadline);

			// A successful logout changes the session list, so the account info is refreshed.
			if (status.getLogoutResult() == LogoutResult.Success) {
				shouldRetry = true;
			}
		}

		// logout done
		if (shouldRetry) {
			try {
				this.scheduleAccountRefresh(taskConfig);
			} catch (UserCredentialNotFoundError e) {
				// No credential stored.
			}
		}

		// The status is stored even when no logout was sent.
		this.setLocalDeviceInfo(status);
		this.mScheduler.reportDisconnectCompleted(taskConfig, status);

		Logger.log(LOG_TAG, "$< End onLogoutAction.");
	}

	public void onLogoutThroughUseregAction(OnlineSession session, String username, String password, String disabledBSSID, TaskConfiguration taskConfig) {
		Logger.log(LOG_TAG, "$> Start onLogoutThroughUseregAction.");

		// Automatic levels need only the auto service. UserInitiated always continues and may also
		// suppress auto-login on this AP.
		switch (taskConfig.getOpAutoLevel()) {
			case FullyAuto:
			case RetryForUser:
				if (!isAutoServiceEnabled()) {
					return;
				}
				break;
			case UserInitiated:
				// disable auto-login for the current AP when dropping this device
				if (isAutoServiceEnabled()) {
					String currentAp = Utilities.getBssid(this.mContext);
					// The AP is suppressed only when the dropped session belongs to this device,
					// judged against the current account info.
					if (disabledBSSID != null && disabledBSSID.equals(currentAp) && session.isCurrentDevice(this.mAccountInfo, this.mContext)) {
						this.mTempDisabledBSSID = disabledBSSID;
					}
				}
				break;
		}

		long deadline = taskConfig.getAbsoluteDeadlineNanos();

		boolean success = false;
		TUNetException exception = null;

		// Captured before setAccountInfo replaces it, so the current-device check below uses the
		// account as it was before the drop.
		AccountInfo oldAccount = this.mAccountInfo;

		try {
			success = UseregUtilities.dropSessionWithLogin(session, username, password, deadline);

			// try query again
			AccountInfo newAccount = AccountInfo.fetch(username, password, deadline);

			// Success is redefined as the session being absent from the refetched account,
			// overriding the drop call's result. If the fetch throws after the drop returned true,
			// success stays true and the exception is still reported.
			boolean needRecheck = newAccount.hasSession(session);
			success = !needRecheck;

			this.setAccountInfo(newAccount);

		} catch (TUNetException e) {
			// TUNetException means error with network
			exception = e;
		}

		if (success) {
			// first check if session being dropped is current device session
			if (session.isCurrentDevice(oldAccount, this.mContext)) {
				// Dropping this device's own session changes the local state, so a status refresh
				// is queued.
				this.scheduleStatusRefresh(username, taskConfig);
			} else {
				// drop-other part
				// if local device is disconnected, try reconnect right away

				if (this.mLocalDeviceInfo.isDisconnected()) {
					try {
						this.tryAutoLogin(taskConfig);
					} catch (UserCredentialNotFoundError e) {
						// No credential stored.
					}
				}
			}
		}

		// logout done
		this.mScheduler.reportDisconnectThroughUseregCompleted(taskConfig, success, exception);

		Logger.log(LOG_TAG, "$< End onLogoutThroughUseregAction.");
	}

	public void onRefreshLocalDeviceInfoAction(String username, TaskConfiguration taskConfig) {
		Logger.log(LOG_TAG, "$> Start onRefreshLocalDeviceInfoAction.");

		// check for real network status
		boolean proceed = true;

		LocalDeviceInfo localDevice = LocalDeviceInfo.currentNetworkStatus(this.mContext);
		long deadline = taskConfig.getAbsoluteDeadlineNanos();

		if (localDevice.getStatus() == Status.Error) {

			// With no network status, the server is asked only while time remains. Past the
			// deadline nothing is stored and no login or logout is tried, but the timer and report
			// steps below still run.
			if (deadline > System.nanoTime()) {
				localDevice = this.mHistoryManager.recordRemoteLocalDevice(username, deadline);
			} else {
				proceed = false;
			}
		}

		if (proceed) {
			this.setLocalDeviceInfo(localDevice);

			try {
				// Online may trigger logout and Offline may trigger login. Error tries both
				// through tryAutoConnect. Other statuses queue nothing.
				switch (localDevice.getStatus()) {
					case Online:
						this.tryAutoLogout(taskConfig);
						break;
					case Offline:
						this.tryAutoLogin(taskConfig);
						break;
					case Error:
						this.tryAutoConnect(taskConfig);
						break;
				}
			} catch (UserCredentialNotFoundError e) {
                // No credential stored.
			}
		}

		// this task may need to schedule next time refresh
		if (taskConfig.getRequestSource() == RequestSource.Timer) {
			// Disabling the auto service stops the periodic refresh, because the next run is
			// queued only while it is enabled.
			if (isAutoServiceEnabled()) {
				scheduleLocalDeviceRefresh(username);

				Logger.log(LOG_TAG, "Next time LocalDeviceInfo refresh scheduled.");
			}
		}

		this.mScheduler.reportRefreshStatusCompleted(taskConfig);

		Logger.log(LOG_TAG, "$< End onRefreshLocalDeviceInfoAction.");
	}

	public void onRefreshAccountInfoAction(String username, String password, TaskConfiguration taskConfig) {
		Logger.log(LOG_TAG, "$> Start onRefreshAccountInfoAction.");

		long deadline = taskConfig.getAbsoluteDeadlineNanos();

		AccountInfo newAccount;
		try {
			newAccount = AccountInfo.fetch(username, password, deadline);
			this.setAccountInfo(newAccount);

			// drop stale sessions if any
			if (isAutoServiceEnabled()) {

				// At most one drop task is queued: the loop breaks at the first stale session, and
				// that task handles all of them.
				for (OnlineSession session : newAccount.getCurrentSessions()) {
					if (session.isStaleDevice(newAccount, this.mContext)) {
						this.mScheduler.scheduleDropStaleSessions(username, password,
								TaskConfiguration.deriveInternalDefault(taskConfig,
										Timeouts.getDropSessionsTimeoutNanos(this.mContext),
										DeadlineType.RelativeInterval));
                        break;
					}
				}
			}

			// A null exception signals success to the scheduler.
			this.mScheduler.reportRefreshAccountInfoCompleted(taskConfig, null);
		} catch (TUNetException e) {
			this.mScheduler.reportRefreshAccountInfoCompleted(taskConfig, e);
		}

		Logger.log(LOG_TAG, "$< End onRefreshAccountInfoAction.");
	}

	public void onDropStaleSessionsAction(String username, String password, TaskConfiguration taskConfig) {
		Logger.log(LOG_TAG, "$> Start onDropStaleSessionsAction.");

		int dropped = 0;

		// Automatic levels need the auto service and a campus connection. When not connected, a
		// timer run re-arms itself before returning, so the periodic drop outlives disconnections.
		// UserInitiated always proceeds.
		switch (taskConfig.getOpAutoLevel()) {
			case FullyAuto:
			case RetryForUser:
				if (isAutoServiceEnabled()) {
					if (!Utilities.isConnectedToTunet(this.mContext)) {
						if (taskConfig.getRequestSource() == RequestSource.Timer) {
							try {
								scheduleDropStaleSessions();
							} catch (UserCredentialNotFoundError e) {
								return;
							}
						}
						return;
					}
				} else {
					return;
				}
				break;
			case UserInitiated:
				break;
		}


		long deadline = taskConfig.getAbsoluteDeadlineNanos();

		try {
			AccountInfo info = AccountInfo.fetch(username, password, deadline);

			this.setAccountInfo(info);

			dropped = UseregUtilities.dropSessions(info, false, deadline, this.mContext);
		} catch (TUNetException e) {
		}

		if (dropped > 0) {
			try {
				// Freed slots allow a disconnected device to log in again; the account info is
				// then refreshed to show the drop.
				if (this.mLocalDeviceInfo.isDisconnected()) {
					this.tryAutoLogin(taskConfig);
				}
				this.scheduleAccountRefresh(taskConfig);
			} catch (UserCredentialNotFoundError e) {
				// No credential stored.
			}
		}

		// Only timer runs re-arm, and only while the auto service is enabled.
		if (taskConfig.getRequestSource() == RequestSource.Timer) {
			if (isAutoServiceEnabled()) {
				try {
					scheduleDropStaleSessions();
					Logger.log(LOG_TAG, "Next time stale sessions drop scheduled.");
				} catch (UserCredentialNotFoundError e) {
				}
			}
		}

		Logger.log(LOG_TAG, "$< End onDropStaleSessionsAction.");
	}

	// setup methods

	public void onAutoServicePreferenceChanged() {
		Logger.log(LOG_TAG, "$> Start onAutoServicePreferenceChanged.");

		// Enabling clears the AP suppression, queues a status and account refresh, and starts both
		// periodic timers. A missing credential stops all scheduling from that point on.
		if (isAutoServiceEnabled()) {
			try {
				// The service was enabled.

				// update status
				this.updateWifiState();

				// no disabled AP
				mTempDisabledBSSID = null;

				TaskConfiguration taskConfig = TaskConfiguration.createSystemEventRequest();

				// access existing credentials

				Pair<String, String> credentials = TUNetApplication
						.getCredentials();

				// just do login
				scheduleStatusRefresh(credentials.first, taskConfig);

				scheduleAccountRefresh(taskConfig);

				// schedule timer tasks
				scheduleLocalDeviceRefresh(credentials.first);
				scheduleDropStaleSessions();
			} catch (UserCredentialNotFoundError e) {
				// No credential stored.
			}
		} else {
			// Service disabled. Shutdown network worker service.
			this.mScheduler.cancelPendingTasks();
		}

		Logger.log(LOG_TAG, "$< End onAutoServicePreferenceChanged.");
	}

	public void onNatTypePreferenceChanged() {
		Logger.log(LOG_TAG, "$> Start onNatTypePreferenceChanged.");

		try {
			// Both branches fall back to a status refresh; only the enabled branch first tries
			// auto-login or auto-logout.
			if (isAutoServiceEnabled()) {
				if (!tryAutoConnect(TaskConfiguration
						.createSystemEventRequest())) {
					String lastUsername = TUNetApplication
							.getUsername();
					this.scheduleStatusRefresh(lastUsername,
							TaskConfiguration.createSystemEventRequest());
				}
			} else {
				String lastUsername = TUNetApplication
						.getUsername();
				this.scheduleStatusRefresh(lastUsername,
						TaskConfiguration.createSystemEventRequest());
			}
		} catch (UserCredentialNotFoundError e) {
			// No credential stored.
		}

		Logger.log(LOG_TAG, "$< End onNatTypePreferenceChanged.");
	}

	public void onAccountPreferenceChanged() {
		Logger.log(LOG_TAG, "$> Start onAccountPreferenceChanged.");

		// First, shutdown existing network worker service.
		this.mScheduler.cancelPendingTasks();

		// Reload configuration for network worker
		onCreate();
		Logger.log(LOG_TAG, "$< End onAccountPreferenceChanged.");
	}

	public void onCreate() {
		Logger.log(LOG_TAG, "$> Start onCreate.");

		// Resets the Wi-Fi flag, the AP suppression and both info fields. Clearing the account
		// notifies listeners through setAccountInfo.
		this.updateWifiState();

		// no disabled AP
		this.mTempDisabledBSSID = null;

		// initially we seek login status
		LocalDeviceInfo result = LocalDeviceInfo.currentNetworkStatus(this.mContext);
		this.setLocalDeviceInfo(result);
		this.setAccountInfo(null);

		// Without stored credentials only the local status is set and no task is queued.
		if (TUNetApplication.hasStoredCredentials()) {
			try {
				TaskConfiguration taskConfig = TaskConfiguration.createSystemEventRequest();

				// just do login
				scheduleStatusRefresh(TUNetApplication.getUsername(), taskConfig);

				this.scheduleAccountRefresh(taskConfig);

				if (isAutoServiceEnabled()) {
					// schedule timer tasks
					scheduleLocalDeviceRefresh(TUNetApplication.getUsername());
					scheduleDropStaleSessions();
				}
			} catch (UserCredentialNotFoundError e) {
				// No credential stored.
			}
		}

		Logger.log(LOG_TAG, "$< End onCreate.");
	}

	// constructor
	public NetworkStateMachine(TaskScheduler scheduler, Context context) {
		// The info fields stay null here; onCreate fills mLocalDeviceInfo.
		this.mScheduler = scheduler;
		this.mHistoryManager = new LocalDeviceHistoryManager(context);
		this.mContext = context;
	}
}

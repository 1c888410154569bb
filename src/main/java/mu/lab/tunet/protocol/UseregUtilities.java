/*
 * Talks to the usereg account site over HTTPS in gb2312 to log in, read the user and session pages
 * and drop online sessions. Session cookies live in one static CookieManager installed as the
 * default CookieHandler. register must run first so the manager exists, and a change to the stored
 * uidBASE64 preference discards it. login records when it last succeeded, and needsRelogin uses
 * that time and the cookie store to decide whether to log in again. The drop methods report a
 * login-required reply as false instead of throwing.
 */
package mu.lab.tunet.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.SystemClock;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import mu.lab.tunet.MissingPlatformFeatureError;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.protocol.AccountInfo.OnlineSession;
import mu.lab.tunet.util.HTTPConnectionError;
import mu.lab.tunet.util.HTTPUtilities;

public class UseregUtilities {
	final static String LOG_TAG = UseregUtilities.class.getName();
	// Safely notice: Don't forget to initialize whenever you want to use.
	private static CookieManager manager = null;
	
	/**
	 * -20000 makes lastUseregLoginTimeMillis + 20000 equal 0, so needsRelogin reports true until a
	 * successful login stores a real time.
	 */
	private static long lastUseregLoginTimeMillis = -20000;
	
	private static final OnSharedPreferenceChangeListener usernameChangeListener = 
			new OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if ("uidBASE64".equals(key))
				resetCookies();
		}
	};
	
	static void resetCookies() {
		// A fresh manager with the default in-memory store drops all old cookies, and the time
		// reset forces the next needsRelogin to return true.
		manager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		lastUseregLoginTimeMillis = -20000;
		CookieHandler.setDefault(manager);
	}
	
	/**
	 * To upkeep internal cookie store after user preferences clearing.
	 */
	public static void register() {
		resetCookies();
		TUNetApplication.registerPreferenceListener(usernameChangeListener);
	}
	
	public static void unregister() {
		TUNetApplication.unregisterPreferenceListener(usernameChangeListener);
	}
	
	public static boolean needsRelogin() throws MissingPlatformFeatureError {
		try {
			// True once 20 seconds have passed since the last login (a login at 100000 ms expires
			// at 120000 ms), or when no cookie is stored for the usereg site.
			return lastUseregLoginTimeMillis + 20000 <= SystemClock.elapsedRealtime()
					|| manager.getCookieStore().get(new URI("https://usereg.tsinghua.edu.cn/")).isEmpty();
		} catch (URISyntaxException e) {
			throw new MissingPlatformFeatureError(e);
		}
	}
	
	public static boolean isLoginRequiredResponse(String response) {
        return "请登录先".equals(response) || "请先登录".equals(response);
	}
	
	public static UseregLoginResult login(String username, String password, long timeout) 
			throws MissingPlatformFeatureError, UnexpectedResponseError, HTTPConnectionError {
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("action", "login");
		getParams.put("user_login_name", username);
		getParams.put("user_password", password);

		String postResponse = HTTPUtilities.sendRequest(
				"https://usereg.tsinghua.edu.cn/do.php", timeout, 
				HTTPUtilities.buildQuery(getParams, "gb2312"), "gb2312");
		UseregLoginResult result = UseregLoginResult.responseToResult(postResponse);
		
		// Credential failures clear the timestamp so needsRelogin stays true; only Success stores
		// the current time.
		if (result == UseregLoginResult.UserNotExisted || result == UseregLoginResult.PasswordError)
			lastUseregLoginTimeMillis = -20000;
		else
			lastUseregLoginTimeMillis = SystemClock.elapsedRealtime();
		return result;
	}
	
	static boolean dropSession(OnlineSession session, long timeout) 
			throws MissingPlatformFeatureError, UnexpectedResponseError, HTTPConnectionError {
		
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("action", "drop");
		getParams.put("user_ip", session.getIpAddressText());

		String postResponse = HTTPUtilities.sendRequest(
				"https://usereg.tsinghua.edu.cn/online_user_ipv4.php", timeout, 
				HTTPUtilities.buildQuery(getParams, "gb2312"), "gb2312");
		// Only the exact confirmation text means success. A login-required reply returns false so
		// callers can log in and retry, and any other reply throws.
		if ("下线请求已发送".equals(postResponse)) {
			return true;
		} else if (isLoginRequiredResponse(postResponse)) {
			return false;
		} else {
			throw new UnexpectedResponseError("useregDisconnet", postResponse);
		}
	}
	
	/**
	 * This method first try a direct drop session operation. If that results
	 * in a redirection to login page, it will then automatically login and
	 * drop the session again.
	 * 
	 * @param session session to be dropped
	 * @param timeout timeout for each single operation
	 * @return whether the session is successfully dropped
	 * @throws MissingPlatformFeatureError
	 * @throws UnexpectedResponseError
	 */
	public static boolean dropSessionWithLogin(OnlineSession session, 
			String username, String password, long timeout) 
			throws MissingPlatformFeatureError, UnexpectedResponseError, HTTPConnectionError {
		if (dropSession(session, timeout))
			return true;
		// The login result is not checked; the outcome rests on the second drop attempt.
		login(username, password, timeout);
		return dropSession(session, timeout);
	}
	
	public static int dropSessions(AccountInfo info, boolean once, long timeout,
			Context context)
			throws MissingPlatformFeatureError, UnexpectedResponseError, HTTPConnectionError {
		int count = 0;
		// Only sessions flagged stale are dropped, and each success counts. once stops the loop
		// after the first success, and a false reply also stops it, so three stale sessions where
		// the second needs login give 1.
		for (OnlineSession session : info.getCurrentSessions()) {
			if (session.isStaleDevice(info, context)) {
				if (dropSession(session, timeout)) {
					count++;
					if (once)
						break;
					else
						continue;
				} else {
					break;
				}
			}
		}
		return count;
	}
	
	public static String getUserInfo(long timeout) throws HTTPConnectionError {
		return HTTPUtilities.sendRequest("https://usereg.tsinghua.edu.cn/user_info.php", 
				timeout, null, "gb2312");
	}
	
	public static String getOnlineSessions(long timeout) throws HTTPConnectionError {
		return HTTPUtilities.sendRequest("https://usereg.tsinghua.edu.cn/online_user_ipv4.php", 
				timeout, null, "gb2312");
	}
}

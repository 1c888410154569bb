/*
 * Builds the web portal's login, logout and user-info requests as query maps encoded in UTF-8, and
 * returns the raw server reply text without interpreting it.
 */
package mu.lab.tunet.protocol;

import java.util.HashMap;

import logging.Logger;
import mu.lab.tunet.MissingPlatformFeatureError;
import mu.lab.tunet.util.HTTPConnectionError;
import mu.lab.tunet.util.HTTPUtilities;

public class WebProtocol {
	public static String getUserInfo(long timeout) throws MissingPlatformFeatureError, HTTPConnectionError {
		// An empty parameter map is still encoded and passed as the query.
		return HTTPUtilities.sendRequest("https://net.tsinghua.edu.cn/rad_user_info.php", 
				timeout, 
				HTTPUtilities.buildQuery(new HashMap<String, String>(), "UTF-8"), "UTF-8");
	}
	
	public static String login(String username, String password, String mac, long timeout) 
			throws MissingPlatformFeatureError, HTTPConnectionError {
		HashMap<String, String> getParams = new HashMap<String, String>();
		HashMap<String, String> postParams = new HashMap<String, String>();
		getParams.put("action", "login");
		getParams.put("username", username);
		// The password string is sent as given behind a {MD5_HEX} prefix; no hashing happens in
		// this method.
		getParams.put("password", "{MD5_HEX}" + password);
		// mac goes in the separate postParams map, and only when it is non-null; the other fields
		// go in getParams.
		if (mac != null)
			postParams.put("mac", mac);
		
		getParams.put("ac_id", "1");
		
		return HTTPUtilities.sendRequest(
				"https://net.tsinghua.edu.cn/do_login.php", timeout, 
				HTTPUtilities.buildQuery(getParams, postParams, "UTF-8"), "UTF-8");
	}
	
	public static String logout(long timeout) throws MissingPlatformFeatureError, HTTPConnectionError {
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("action", "logout");
		Logger.debug(NetUtilities.LogTag, "Logout using WEB protocol...");
		return HTTPUtilities.sendRequest(
				"https://net.tsinghua.edu.cn/do_login.php", timeout, 
				HTTPUtilities.buildQuery(getParams, "UTF-8"), "UTF-8");
	}
}

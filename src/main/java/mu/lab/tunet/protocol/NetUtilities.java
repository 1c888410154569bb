/*
 * Sends login, logout and user-info requests to the campus network, choosing between the SRun
 * protocol and WebProtocol for each login from the application's configured login method. The SRun
 * path is a two-step handshake: ChallengeRequest builds a UDP challenge request and
 * ChallengeResponse parses the reply. An HTTP portal request follows, whose password is an MD5
 * over the user id byte, the password and the challenge. Logout and user info always go through
 * WebProtocol.
 */
package mu.lab.tunet.protocol;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import logging.Logger;
import mu.lab.tunet.MissingPlatformFeatureError;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetApplication.LoginMethod;
import mu.lab.tunet.util.HTTPConnectionError;
import mu.lab.tunet.util.HTTPUtilities;
import mu.lab.tunet.util.NetworkError;
import mu.lab.tunet.util.UDPUtilities;
import mu.lab.tunet.util.Utilities;

public class NetUtilities {
	final static String LogTag = NetUtilities.class.getName();
	/**
	 * The SRun server's address; the system property tunet.srun.address points it elsewhere.
	 */
	final static String SRunAddress = System.getProperty("tunet.srun.address", "166.111.204.120");
	
	public static class SRunAPI {
		private static class ChallengeRequest {
			public long type = -100;
			public long user_id = -1;
			public String user_name;
			
			public ChallengeRequest(String user_name) {
				this.user_name = user_name;
			}
			
			public byte[] toBytes() {
				// Fixed 56-byte layout: two little-endian longs (16 bytes), then the username at
				// one byte per char, with the rest left zero. A name longer than 40 chars
				// overflows the buffer and throws BufferOverflowException.
				ByteBuffer buf = ByteBuffer.allocate(56);
				buf.order(ByteOrder.LITTLE_ENDIAN);
				buf.putLong(type);
				buf.putLong(user_id);
				for (int i = 0; i<user_name.length(); i++)
					buf.put((byte)user_name.charAt(i));
				
				byte[] res = new byte[56];
				// Rewinds so all 56 bytes are copied, not just the bytes written.
				buf.position(0);
				buf.get(res);
				return res;
			}
		}
		
		private static class ChallengeResponse {
			public long type;
			public long user_id;
			public byte[] challenge;
			public byte[] block;
			public byte[] padding;
			
			public ChallengeResponse(byte[] data) {
				// Reads 8+8+16+16+16 = 64 bytes in little-endian order; a shorter reply throws
				// BufferUnderflowException.
				ByteBuffer buf = ByteBuffer.wrap(data);
				buf.order(ByteOrder.LITTLE_ENDIAN);
				type = buf.getLong();
				user_id = buf.getLong();
				
				challenge = new byte[16];
				buf.get(challenge, 0, 16);
				block = new byte[16];
				buf.get(block, 0, 16);
				padding = new byte[16];
				buf.get(padding, 0, 16);
			}
		}
		
		public static String login(
				String username, String password, String mac, long timeout)
				throws MissingPlatformFeatureError, UnexpectedResponseError, NetworkError {
			InetAddress serverAddr = null;
			try {
				serverAddr = InetAddress.getByName(SRunAddress);
			} catch (UnknownHostException e) {
				throw new NetworkError();
			}
			Logger.debug(LogTag, "SRun Login: start making UDP request.");
			byte[] response = UDPUtilities.sendRequest(serverAddr, 3335, 
					new ChallengeRequest(username).toBytes(), 56, 64, timeout);
			ChallengeResponse challenge = new ChallengeResponse(response);
			Logger.debug(LogTag, "SRun Login: UDP request finished.");
			
			// The reply type must be -101; any other value aborts before the HTTP step.
			if (challenge.type != -101) {
				Logger.debug(LogTag, "SRun Login failed with code: " + challenge.type);
				throw new UnexpectedResponseError(
					"SRun Login to 166.111.204.120:3335 with challenge request failed.",
					"type:"+challenge.type + " user_id:"+challenge.user_id);
			}
			
			// Calculate chap password.
			byte[] chap_input = new byte[1 + 32 + 16];
			// 49 bytes: the low byte of user_id (for example 0x1234 gives 0x34), then 32 password
			// chars cast to bytes, then the 16-byte challenge. The password must have at least 32
			// chars, or charAt throws StringIndexOutOfBoundsException.
			chap_input[0] = (byte)(challenge.user_id & 0xff);
			for (int i = 0; i < 32; i++)
				chap_input[1 + i] = (byte)password.charAt(i);
			System.arraycopy(challenge.challenge, 0, chap_input, 1 + 32, challenge.challenge.length);
			
			HashMap<String, String> getParams = new HashMap<String, String>();
			getParams.put("action", "login");
			getParams.put("username", username);
			// The plain password is not sent here; the server gets the MD5 hex of chap_input,
			// alongside chap=1.
			getParams.put("password", Utilities.md5Hex(chap_input));
			getParams.put("chap", "1");
			getParams.put("mac", mac);
			getParams.put("drop", "0");
			getParams.put("type", "11");
			getParams.put("n", "120");
			getParams.put("ac_id", "1");
			String query = HTTPUtilities.buildQuery(getParams, "UTF-8");
			Logger.debug(LogTag, "SRun Login: start making HTTP request.");
			String ret = HTTPUtilities.sendRequest("http://" + SRunAddress + ":69/cgi-bin/srun_portal", timeout, query, "UTF-8");
			Logger.debug(LogTag, "SRun Login: HTTP request finished: " + ret);
			return ret;
		}
	}
	
	public static String getUserInfo(long timeout) throws MissingPlatformFeatureError, HTTPConnectionError {
		return WebProtocol.getUserInfo(timeout);
	}
	
	public static String login(
			String username, String password, String mac, long timeout) 
			throws MissingPlatformFeatureError, UnexpectedResponseError,
				NetworkError {
		// Only login depends on the configured method; getUserInfo and logout below always use
		// WebProtocol.
		if (TUNetApplication.getLoginMethod() == LoginMethod.SRun)
			return SRunAPI.login(username, password, mac, timeout);
		else
			return WebProtocol.login(username, password, mac, timeout);
	}
	
	public static String logout(long timeout) throws MissingPlatformFeatureError, HTTPConnectionError {
		return WebProtocol.logout(timeout);
	}
}

/*
 * Maps the logout server's reply text to an outcome by exact string match, and throws
 * UnexpectedResponseError when no constant's text equals the reply.
 */
package mu.lab.tunet.protocol;

public enum LogoutResult {
	Success("Logout is successful."),
	NotOnlineError("You are not online.");
	
	String str;
	private LogoutResult(String str) {
		this.str = str;
	}
	
	public static LogoutResult responseToResult(String response) throws UnexpectedResponseError {
		for (LogoutResult result : LogoutResult.values()) {
			if (response.equals(result.str))
				return result;
		}
		
		throw new UnexpectedResponseError("TUNetLogout", response);
	}
}

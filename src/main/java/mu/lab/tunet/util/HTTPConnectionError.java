/*
 * Network error for one HTTP request, carrying the URL and either a status code with message or an
 * underlying cause.
 */
package mu.lab.tunet.util;

public class HTTPConnectionError extends NetworkError {

	private static final long serialVersionUID = -1685919326293148964L;
	
	private final String url;
	private final int responseCode;
	private final String responseMessage;

	public HTTPConnectionError(String url, int responseCode, String responseMessage) {
		super();
		this.url = url;
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
	}

	public HTTPConnectionError(String url, Throwable cause) {
		super(cause);
		this.url = url;
		// A cause-based error has no response, so code 0 and an empty message are stored.
		this.responseCode = 0;
		this.responseMessage = "";
	}
	
	@Override
	public String toString() {
		// The branch depends on the cause; e.g. a 404 with no cause prints "HTTP request to <url>
		// response: 404 Not Found".
		Throwable cause = this.getCause();
		if (cause != null){
			return  "HTTPConnectionError (request to " + url + ")" + " caused by "
					+ cause.getClass().getSimpleName() + ": " + cause.toString();
		} else {
			return  "HTTP request to " + url
				 	+ " response: " + responseCode + " " + responseMessage;
		}
	}

}

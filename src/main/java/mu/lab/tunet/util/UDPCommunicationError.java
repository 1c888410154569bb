package mu.lab.tunet.util;

import java.net.InetAddress;

public class UDPCommunicationError extends NetworkError {

	/**
	 * Set only by the String constructor; toString falls back to it when there is no Throwable
	 * cause.
	 */
	String mCause = null;

	InetAddress serverAddress;
	int serverPort;

	/**
	 * Records the server address and port with a plain text reason instead of a Throwable cause.
	 */
	public UDPCommunicationError(InetAddress serverAddress, int serverPort, String cause) {
		super();
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		mCause = cause;
	}

	public UDPCommunicationError(InetAddress serverAddress, int serverPort, Throwable cause) {
		super(cause);
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	}

	@Override
	public String toString() {
		Throwable cause = this.getCause();
		if (cause != null) {
			// serverAddress must be non-null, since getHostAddress is called on it in both
			// branches.
			return "UDPCommunicationError (request to " + serverAddress.getHostAddress()
					+ ":" + serverPort
					+ ")" + " caused by "
					+ cause.getClass().getSimpleName() + ": " + cause.toString();
		} else {
			return "UDPCommunicationError (request to " + serverAddress.getHostAddress()
					+ ":" + serverPort
					+ ")" + " caused by "
					+ mCause;
		}
	}
}

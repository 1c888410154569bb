/*
 * Reports a server response that matched no known outcome, storing the operation name with either
 * the raw response text or the causing exception. toString picks its format by whether a cause
 * exists. The user-facing summary and details are fixed resource strings.
 */
package mu.lab.tunet.protocol;

import android.content.Context;

import mu.lab.tunet.R;
import mu.lab.tunet.TUNetException;

public class UnexpectedResponseError extends TUNetException {
	private static final long serialVersionUID = -3947257936833227916L;

	String operation = null;
	String response = null;
	
	public UnexpectedResponseError(String operation, String response) {
		super();
		this.operation = operation;
		this.response = response;
	}
	
	/**
	 * Leaves response null; toString then shows the cause instead.
	 */
	public UnexpectedResponseError(String operation, Throwable e) {
		super(e);
		this.operation = operation;
	}
	
	@Override
	public String toString() {
		Throwable e = getCause();
		if (e == null) {
			return "UnexpectedResponseError of " + operation + ": " + "\"" 
					+ response + "\"";
		} else {
			return "UnexpectedResponseError of " + operation + " caused by " +
					e.getClass().getSimpleName() + ": " + e.getMessage();
		}
	}

	@Override
	public String getErrorAbstract(Context context) {
		return context.getString(R.string.generic_response_error);
	}

	@Override
	public String getErrorDetails(Context context) {
		return context.getString(R.string.generic_response_error_details);
	}
}

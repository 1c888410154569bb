/*
 * Base error for network failures, supplying localized summary and detail texts from string
 * resources; the HTTP and UDP errors extend it.
 */
package mu.lab.tunet.util;

import android.content.Context;

import mu.lab.tunet.R;
import mu.lab.tunet.TUNetException;

public class NetworkError extends TUNetException {

	public NetworkError(Throwable throwable) {
		super(throwable);
	}
	
	public NetworkError() {
		super();
	}

	@Override
	public String getErrorAbstract(Context ctx) {
		return ctx.getString(R.string.HTTPRequestFailed);
	}

	@Override
	public String getErrorDetails(Context ctx) {
		return ctx.getString(R.string.HTTPRequestFailedDetails);
	}
}

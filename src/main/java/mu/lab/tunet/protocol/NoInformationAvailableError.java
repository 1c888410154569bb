/*
 * Signals that no login information could be obtained. It exposes a fixed generic summary and
 * detail text from the Android string resources and a constant toString, and holds no extra state.
 */
package mu.lab.tunet.protocol;

import android.content.Context;

import mu.lab.tunet.R;
import mu.lab.tunet.TUNetException;

public class NoInformationAvailableError extends TUNetException {
	private static final long serialVersionUID = -8060900655821588324L;

	@Override
	public String toString() {
		return "NoInformationAvailableError";
	}

	@Override
	public String getErrorAbstract(Context context) {
		return context.getString(R.string.generic_login_info_error);
	}

	@Override
	public String getErrorDetails(Context context) {
		return context.getString(R.string.generic_login_info_error_details);
	}

}

/*
 * Carries a LoginResult that the server reported as a failed login and turns it into user-facing
 * text from the Android string resources. getErrorAbstract gives a short message, sorting the
 * result into a password message, a username message, a shared known-failure message or a generic
 * fallback. getErrorDetails picks a longer explanation, with several results sharing one text.
 * Both read the same stored result, so they always describe the same failure.
 */
package mu.lab.tunet.protocol;

import android.content.Context;

import mu.lab.tunet.R;
import mu.lab.tunet.TUNetException;

public class LoginUnsuccessfulError extends TUNetException {
	private static final long serialVersionUID = 6398483045257252461L;
	
	/**
	 * The server outcome this error reports. Both message methods switch on it, so it must not be
	 * null, because a switch on a null enum throws NullPointerException.
	 */
	LoginResult result;
	public LoginUnsuccessfulError(LoginResult result) {
		this.result = result;
	}
	
	public LoginResult getErrorResult() {
		return result;
	}
	
	@Override
	public String toString() {
		return "LoginUnsuccessfulError with login result: " + result;
	}

	@Override
	public String getErrorAbstract(Context context) {
    	// Only the two credential failures get their own summary; every other listed LoginResult
    	// shares one login-failed summary.
    	switch (result) {
    		case PasswordError:
    			return context.getString(R.string.password_incorrect_error);
    		case UserNotExisted:
    			return context.getString(R.string.username_incorrect_error);
    		case IpAbnormal:
    		case IpAlreadyOnline:
    		case IpNotInTable:
    		case IpLimited:
    		case IpBindingError:
    		case IpInBlackList:
    		case AccountInArrearage:
    		case NoFittingProduct:
    		case BalanceShortage:
    		case NoAuthNeeded:
    		case AuthIntervalTooShort:
    		case NasPortError:
    		case NoFittingPayment:
    		case NoFittingControl:
    		case NotDedicatedClient:
    		case SessionLimitExceeded:
    		case AuthTooFrequently:
    		case PaymentNotMatch:
    		case ControlNotMatch:
    		case ThirdPartyAuthFailure:
    		case MacBindingError:
    		case AccountBlocked:
    		case DataOrTimeLimitExceeded:
    			return context.getString(R.string.generic_login_failed);
    		// Any LoginResult value not named in the cases above falls back to the generic error
    		// summary.
    		default:
    			return context.getString(R.string.generic_login_error);
    	}
	}

	@Override
	public String getErrorDetails(Context context) {
    	// Most results map to their own detail text. The grouped cases share one, so changing such
    	// a string changes the text for every result in its group.
    	switch (result) {
    		case PasswordError:
    			return context.getString(R.string.password_incorrect_error_details);
    		case UserNotExisted:
    			return context.getString(R.string.username_incorrect_error_details);
    		case IpAbnormal:
    			return context.getString(R.string.ip_abnormal_details);
    		case IpAlreadyOnline:
    			return context.getString(R.string.ip_already_online_details);
    		case IpNotInTable:
    			return context.getString(R.string.ip_not_in_table_details);
    		case IpLimited:
    			return context.getString(R.string.ip_limited_details);
    		case IpBindingError:
    			return context.getString(R.string.ip_binding_error_details);
    		case IpInBlackList:
    			return context.getString(R.string.ip_in_blacklist_details);
    		// Arrears, a low balance and an exceeded data or time limit all show the same
    		// limit-exceeded explanation.
    		case AccountInArrearage:
    		case BalanceShortage:
    		case DataOrTimeLimitExceeded:
    			return context.getString(R.string.data_or_time_limit_exceeded_details);
    		case NoFittingProduct:
    			return context.getString(R.string.no_fitting_product_details);
    		case NoAuthNeeded:
    			return context.getString(R.string.no_auth_needed_details);
    		// A too-short interval and too-frequent attempts share one explanation.
    		case AuthIntervalTooShort:
    		case AuthTooFrequently:
    			return context.getString(R.string.auth_interval_or_frequency_details);
    		case NasPortError:
    			return context.getString(R.string.nas_port_error_details);
    		case NoFittingPayment:
    			return context.getString(R.string.no_fitting_payment_details);
    		case NoFittingControl:
    			return context.getString(R.string.no_fitting_control_details);
    		case NotDedicatedClient:
    			return context.getString(R.string.not_dedicated_client_details);
    		case SessionLimitExceeded:
    			return context.getString(R.string.session_limit_exceeded_details);
    		case PaymentNotMatch:
    			return context.getString(R.string.payment_not_match_details);
    		case ControlNotMatch:
    			return context.getString(R.string.control_not_match_details);
    		case ThirdPartyAuthFailure:
    			return context.getString(R.string.third_party_auth_failure_details);
    		case MacBindingError:
    			return context.getString(R.string.mac_binding_error_details);
    		case AccountBlocked:
    			return context.getString(R.string.account_blocked_details);
    		// Results without a dedicated detail text use the generic error details, as in the
    		// abstract switch.
    		default:
    			return context.getString(R.string.generic_login_error_details);
    	}
	}
}

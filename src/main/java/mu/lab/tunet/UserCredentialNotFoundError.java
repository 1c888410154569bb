/*
 * Checked error raised when no stored username or password hash can be read. It maps to localized
 * "not saved" messages from string resources.
 */
package mu.lab.tunet;

import android.content.Context;

public class UserCredentialNotFoundError extends TUNetException {
    private static final long serialVersionUID = 8949945691004412590L;

    @Override
    public String toString() {
        return "UserCredentialNotFoundError";
    }

    @Override
    public String getErrorAbstract(Context context) {
        return context.getString(R.string.error_username_or_password_not_saved);
    }

    @Override
    public String getErrorDetails(Context context) {
        return context.getString(R.string.error_username_or_password_not_saved_details);
    }

}

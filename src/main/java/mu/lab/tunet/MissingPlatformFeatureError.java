/*
 * Checked error that wraps a cause when a platform capability is absent. It supplies a localized
 * summary and details taken from string resources.
 */
package mu.lab.tunet;

import android.content.Context;

public class MissingPlatformFeatureError extends TUNetException {
    private static final long serialVersionUID = 219662858975527111L;

    public MissingPlatformFeatureError(Throwable cause) {
        super(cause);
    }

    /**
     * Returns a fixed name, so neither the cause nor a message appears in the string.
     */
    @Override
    public String toString() {
        return "MissingPlatformFeatureError";
    }

    @Override
    public String getErrorAbstract(Context context) {
        return context.getString(R.string.error_missing_platform_feature);
    }

    @Override
    public String getErrorDetails(Context context) {
        return context.getString(R.string.error_missing_platform_feature_details);
    }
}

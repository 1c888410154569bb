/*
 * Base for the app's checked errors. Each subclass supplies a localized summary and details,
 * resolved through a Context.
 */
package mu.lab.tunet;

import android.content.Context;

public abstract class TUNetException extends Exception {
    private static final long serialVersionUID = 7089544328777709317L;

    protected TUNetException() {
        super();
    }

    protected TUNetException(Throwable cause) {
        super(cause);
    }

    public abstract String getErrorAbstract(Context context);

    public abstract String getErrorDetails(Context context);
}

/*
 * Collects a Snackbar's anchor view, duration, message and optional action through chained
 * setters, then creates the Snackbar in build(). The resource-id setters look up strings through
 * the anchor view's resources and hand them to the plain setters.
 */
package mu.lab.tunet.util;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

public final class SnackbarBuilder {
    private View view;
    private CharSequence text;
    /**
     * Passed unchanged to Snackbar.make, for example Snackbar.LENGTH_SHORT.
     */
    private int duration;

    private View.OnClickListener callback;
    private CharSequence actionText;

    public SnackbarBuilder(@NonNull View view, int duration) {
        this.view = view;
        this.duration = duration;
    }

    public SnackbarBuilder setText(@NonNull CharSequence text) {
        this.text = text;
        return this;
    }

    public SnackbarBuilder setTextRes(@StringRes int resId) {
        return setText(view.getResources().getString(resId));
    }

    public SnackbarBuilder setActionRes(@StringRes int resId,
                                        @NonNull View.OnClickListener listener) {
        // Uses getText rather than getString, so any styling in the string resource is kept for
        // the action label.
        return setAction(view.getResources().getText(resId), listener);
    }

    public SnackbarBuilder setAction(@NonNull CharSequence actionText, @NonNull View.OnClickListener callback) {
        this.actionText = actionText;
        this.callback = callback;
        return this;
    }

    public Snackbar build() {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // callback stays null until setAction runs, so without it the Snackbar is shown with no
        // action button.
        if(callback != null){
            snackbar.setAction(actionText, callback);
        }
        return snackbar;
    }
}

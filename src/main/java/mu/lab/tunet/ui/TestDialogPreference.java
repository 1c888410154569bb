package mu.lab.tunet.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A custom preference that opens a dialog when clicked.
 */
class TestDialogPreference extends DialogPreference {

    /**
     * The (Context, AttributeSet) constructor is the one used when the preference is inflated from
     * XML.
     */
    public TestDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle("test");
    }
}

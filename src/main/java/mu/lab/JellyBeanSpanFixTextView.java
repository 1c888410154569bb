/*
 * Adds only the two-argument constructor, the one used when inflating from layout XML.
 */
package mu.lab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for styled (span) text.
 */
public class JellyBeanSpanFixTextView extends TextView {

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

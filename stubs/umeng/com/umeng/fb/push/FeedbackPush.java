// Stand-in for the umeng feedback SDK's reply push (an outside feedback service that can't be had
// here): no reply is ever pushed.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {
    private static FeedbackPush instance;

    public static synchronized FeedbackPush getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackPush();
        }
        return instance;
    }

    public void init(boolean debug) {
    }
}

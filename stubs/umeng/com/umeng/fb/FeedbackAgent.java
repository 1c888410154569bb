// Stand-in for the umeng feedback SDK (an outside feedback service that can't be had here): it
// keeps the user's profile in memory, sends nothing and has no conversation screen.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static UserInfo userInfo;
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Toast.makeText(context, "Feedback service not available", Toast.LENGTH_LONG).show();
    }

    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    public synchronized void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public boolean updateUserInfo() {
        return false;
    }
}

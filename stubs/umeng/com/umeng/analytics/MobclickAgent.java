// Stand-in for the umeng analytics SDK (an outside analytics service that can't be had here):
// sessions are not reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

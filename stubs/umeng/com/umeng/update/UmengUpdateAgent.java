// Stand-in for the umeng update SDK (an outside update service that can't be had here): every
// check answers that no update is available.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void forceUpdate(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(UpdateStatus.No);
        }
    }
}

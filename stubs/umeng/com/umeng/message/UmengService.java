// Stand-in for the umeng push SDK's service (an outside push service that can't be had here): a
// Service that does nothing.
package com.umeng.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UmengService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

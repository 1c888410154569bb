// Stand-in for the umeng push SDK (an outside push service that can't be had here): it keeps the
// enabled flag and the aliases in memory and pushes nothing.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent instance;
    private boolean enabled;
    private final Map<String, String> aliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void enable() {
        enabled = true;
    }

    public synchronized boolean addAlias(String alias, String type) throws Exception {
        aliases.put(type, alias);
        return true;
    }
}

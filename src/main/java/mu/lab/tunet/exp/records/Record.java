package mu.lab.tunet.exp.records;

import android.os.SystemClock;

/**
 * A record of the research part, stamped when it is made.
 */
public class Record {

    /**
     * A moment as wall-clock time and as elapsed time since boot, both in milliseconds.
     */
    public static class Timestamps {
        long epoch = System.currentTimeMillis();
        long elapsed = SystemClock.elapsedRealtime();
    }

    Timestamps createdTime = new Timestamps();
}

/*
 * Supplies fixed network timeouts in nanoseconds. The Context parameters are accepted but never
 * read, so each getter always returns its own constant.
 */
package mu.lab.tunet.backend;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * These functions return our designated network timeouts, in nanoseconds.
 */
public class Timeouts
{
    /**
     * TimeUnit converts seconds to nanoseconds, so 5 seconds is stored as 5,000,000,000.
     */
    private static final long INITIAL_CONNECT_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(5);
    private static final long READ_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(4);
    private static final long WRITE_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(3);
    private static final long IDLE_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(5);
    private static final long SESSION_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(7);
    /**
     * Dropping stale sessions gets 15 seconds, the longest budget here and more than twice the
     * 7-second session timeout.
     */
    private static final long DROP_SESSIONS_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(15);

    public static long getConnectTimeoutNanos(Context context) { return INITIAL_CONNECT_TIMEOUT_NANOS; }
    public static long getReadTimeoutNanos(Context context) { return READ_TIMEOUT_NANOS; }
    public static long getWriteTimeoutNanos(Context context) { return WRITE_TIMEOUT_NANOS; }
    public static long getIdleTimeoutNanos(Context context) { return IDLE_TIMEOUT_NANOS; }
    public static long getSessionTimeoutNanos(Context context) { return SESSION_TIMEOUT_NANOS; }
    public static long getDropSessionsTimeoutNanos(Context context) { return DROP_SESSIONS_TIMEOUT_NANOS; }
}

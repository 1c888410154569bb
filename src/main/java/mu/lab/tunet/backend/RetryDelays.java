package mu.lab.tunet.backend;

import android.content.Context;

import mu.lab.tunet.util.Utilities;

/**
 * These functions return proper delay for contiguous login attempts.
 */
public class RetryDelays
{
    /**
     * Always 11 s; the context is not read.
     */
    public static long getFixedWaitMillis(Context context)
    {
        return 11000;
    }

    public static long getRetryDelayMillis(Context context)
    {
        // 2, 4, 6 or 8 minutes, longer when the battery is lower.
        int retryN;
        // The level is a fraction with strict bounds, so exactly 0.6 gives 4 min. For example, 0.5
        // gives 4 × 60000 = 240000 ms.
        float percentage = Utilities.getBatteryLevel(context);
        if (percentage > 0.6) retryN = 2;
        else if (percentage > 0.4) retryN = 4;
        else if (percentage > 0.15) retryN = 6;
        else retryN = 8;
        return retryN * 60000L;
    }

    public static long getAutoDropDelayMillis(Context context)
    {
        // 5, 7, 11 or 23 minutes, longer when the battery is lower.
        int drop;
        // For example, 0.1 gives 23 × 60000 = 1380000 ms.
        float percentage = Utilities.getBatteryLevel(context);
        if (percentage > 0.6) drop = 5;
        else if (percentage > 0.4) drop = 7;
        else if (percentage > 0.15) drop = 11;
        else drop = 23;
        return drop * 60000L;
    }
}

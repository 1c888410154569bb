/*
 * Process-wide uncaught-exception hook. The constructor installs the handler as the thread default
 * and keeps the previous default. Each uncaught throwable is logged at debug level and then passed
 * to that previous handler, so normal crash handling still runs. Creating another instance while
 * one is installed changes nothing.
 */
package mu.lab.tunet;

import logging.Logger;

public class TUNetUncaughtExceptionHandler
        implements Thread.UncaughtExceptionHandler {
    public static final String LogTag = TUNetUncaughtExceptionHandler.class.getName();
    /**
     * Null when there was no previous default or when this instance was not installed; then
     * throwables are only logged.
     */
    private final Thread.UncaughtExceptionHandler mDfltExceptionHandler;

    public void uncaughtException(Thread t, Throwable e) {
        Logger.debug(LogTag, e.getMessage(), e);
        if (mDfltExceptionHandler != null) {
            mDfltExceptionHandler.uncaughtException(t, e);
        }
    }

    public TUNetUncaughtExceptionHandler() {
        super();
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler instanceof TUNetUncaughtExceptionHandler) {
            // a handler of this type is already installed
            mDfltExceptionHandler = null;
        } else {
            mDfltExceptionHandler = defaultHandler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }
}

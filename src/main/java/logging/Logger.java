/*
 * Sends each message to the Android log at its priority and, once init has set a file in the app's
 * files directory, also appends a timestamped copy to that file. All the public level methods end
 * in the private log method, which builds the line and passes it to write. init and write are both
 * synchronized on the class, so a write cannot overlap a change of file. clearLog empties the file
 * through the same write path.
 */
package logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every line goes to the Android log and, once init has named the log file, is
 * also appended to that file.
 */
public class Logger {

    /**
     * Null until init runs. While it is null, write skips the file and only the Android log gets
     * messages.
     */
    private static File logFile = null;

    public static synchronized void init(Context context) {
        logFile = new File(context.getFilesDir(), "tunet.log");
    }

    public static File getLogFile() {
        return logFile;
    }

    /**
     * Opens the file without append and writes nothing, which cuts it to zero length. Before init
     * it does nothing.
     */
    public static void clearLog() {
        write(WriteMode.CLEAR, "");
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, "D", tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        log(Log.INFO, "I", tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        log(Log.WARN, "W", tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        log(Log.ERROR, "E", tag, msg, tr);
    }

    /**
     * Alias for debug, logged at the D level.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    private static void log(int priority, String level, String tag, String msg, Throwable tr) {
        String text = tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority, tag, text);
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and log
        // itself is unsynchronized. The fixed locale keeps the format independent of device
        // settings.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        write(WriteMode.APPEND, time + ' ' + level + '/' + tag + ": " + text + '\n');
    }

    private static synchronized void write(WriteMode mode, String text) {
        if (logFile == null) {
            return;
        }
        // The file is opened and closed for each line, so nothing stays open between calls. On an
        // IOException the line is lost from the file and only a warning reaches the Android log.
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(logFile, mode == WriteMode.APPEND), "UTF-8")) {
            writer.write(text);
        } catch (IOException e) {
            Log.w(Logger.class.getName(), "cannot write the log file", e);
        }
    }
}

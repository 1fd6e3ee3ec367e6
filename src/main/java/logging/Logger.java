/*
 * Sends each line to Android's log, with tags prefixed by the init prefix. Once startFileLog
 * succeeds, each line is also appended to a timestamped file. Debug and log calls write nothing
 * until init enables debugging, while info, warn and error always write. File access is
 * synchronized, so lines from different threads are never interleaved.
 */
package logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: Android's log, and a file under java.io.tmpdir once startFileLog was called.
 * Debug lines are written only when init turned debugging on.
 */
public final class Logger {
    private static volatile boolean debug;
    private static volatile String prefix = "";
    private static Writer fileLog;

    private Logger() {
    }

    public static void init(boolean debugEnabled, String tagPrefix) {
        debug = debugEnabled;
        // A null prefix becomes empty, so tags are never prefixed with the text null.
        prefix = tagPrefix == null ? "" : tagPrefix;
    }

    public static synchronized void startFileLog(String name) {
        try {
            if (fileLog != null) {
                // The previous file is closed before a new one opens, so only one file receives
                // lines at a time.
                fileLog.close();
            }
            // The true flag appends to an existing file of the same name rather than replacing it.
            fileLog = new FileWriter(new File(System.getProperty("java.io.tmpdir"), name + ".log"), true);
        } catch (IOException e) {
            // A failure to close the old file or open the new one leaves no file log, and the
            // warning goes only to Android's log.
            fileLog = null;
            Log.w(prefix, "file log not started: " + e);
        }
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(prefix + tag, msg);
            toFile("D", tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        // This is another name for debug, with the same debug gate.
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(prefix + tag, msg);
        toFile("I", tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(prefix + tag, msg);
        toFile("W", tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(prefix + tag, msg);
        toFile("E", tag, msg);
    }

    private static synchronized void toFile(String level, String tag, String msg) {
        if (fileLog == null) {
            return;
        }
        try {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            fileLog.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            // Each line is flushed at once, so the file stays complete up to the last call.
            fileLog.flush();
        } catch (IOException e) {
            // After one failed write, file logging stops until startFileLog is called again.
            fileLog = null;
        }
    }
}

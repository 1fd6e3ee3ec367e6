/*
 * Keeps one process-wide map of session fields and formats each event as a single log line. The
 * line holds the event, the current session id from SessionManager, the detail, the fields and,
 * when given, the extra properties. Events go to the log at info level and errors at error level.
 */
package app.kyc.check;

import android.content.Context;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;
import session.SessionManager;

/**
 * Writes the SDK's events to the log with the session id and the session's fields.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";
    private static final EventReporter INSTANCE = new EventReporter();
    private final Map<String, String> fields = new ConcurrentHashMap<>();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void putField(String key, String value) {
        // ConcurrentHashMap rejects null values, so a null value clears the key instead; for
        // example putField("orderNo", null) drops an earlier order number.
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void report(Context context, String event, String detail, Properties properties) {
        Logger.info(TAG, line(event, detail, properties));
    }

    public void reportEvent(Context context, String event, String detail, Properties properties) {
        report(context, event, detail, properties);
    }

    public void reportError(Context context, String event, String detail, Properties properties) {
        Logger.error(TAG, line(event, detail, properties));
    }

    private String line(String event, String detail, Properties properties) {
        return "event=" + event + " session=" + SessionManager.getInstance().getSessionId()
                + " detail=" + detail + " fields=" + fields + (properties == null ? "" : " properties=" + properties);
    }
}

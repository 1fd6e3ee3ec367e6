/*
 * Copies the environment, the debug flag, the order number and the host app's package name into
 * EventReporter's fields, so every later log line carries them; a null orderNo removes that field.
 */
package app.kyc.check;

import android.content.Context;

/**
 * Sets up the session's report fields.
 */
public final class ReportInitializer {
    private ReportInitializer() {
    }

    public static void init(Context context, boolean testEnv, boolean debug, String orderNo) {
        EventReporter reporter = EventReporter.getInstance();
        reporter.putField("env", testEnv ? "test" : "release");
        reporter.putField("debug", String.valueOf(debug));
        reporter.putField("orderNo", orderNo);
        reporter.putField("package", context.getPackageName());
    }
}

package log;

/**
 * The capture screen's short log calls, written to the SDK's log.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * d is dropped unless debugging was turned on in logging.Logger.
     */
    public static void d(String tag, String msg) {
        logging.Logger.debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        logging.Logger.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        logging.Logger.error(tag, msg);
    }

    /**
     * Same as e.
     */
    public static void error(String tag, String msg) {
        logging.Logger.error(tag, msg);
    }
}

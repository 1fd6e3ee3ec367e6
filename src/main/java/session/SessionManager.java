package session;

import android.content.Context;

/**
 * Holds the reporting session of the current OCR run.
 */
public class SessionManager {
    /**
     * One holder for the process; the id is null until setSessionId.
     */
    private static final SessionManager INSTANCE = new SessionManager();
    /**
     * Volatile, so an id set on one thread is seen by CoreConfig.getSessionId on any other.
     */
    private volatile String sessionId;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** The session needs nothing from the context; its id comes with setSessionId. */
    public void init(Context context) {
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}

package session;

import android.content.Context;

/**
 * Holds the reporting session of the current OCR run.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private volatile Context context;
    private volatile String sessionId;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}

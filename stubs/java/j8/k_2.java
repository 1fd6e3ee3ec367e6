package j8;

import io.flutter.embedding.engine.a_2;

/**
 * Stand-in for a Flutter method channel: a name on the engine's messenger with one handler.
 */
public class k_2 {
    private final a_2.Messenger messenger;
    private final String name;

    public k_2(a_2.Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler that receives this channel's calls. */
    public void e(c_2 handler) {
        messenger.setHandler(name, handler);
    }

    public interface c_2 {
        void onMethodCall(j_2 call, d_2 result);
    }

    /** The reply to one call. */
    public interface d_2 {
        void success(Object result);
    }
}

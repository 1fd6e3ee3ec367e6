package io.flutter.embedding.engine;

import j8.j_2;
import j8.k_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Flutter engine, which cannot run here. It only routes method calls: each
 * channel name has at most one handler, and {@link Messenger#send} hands a call to it the way Dart
 * would. Nothing is drawn.
 */
public class a_2 {
    private final Messenger messenger = new Messenger();

    /** The messenger that method channels are built on. */
    public Messenger j() {
        return messenger;
    }

    public static class Messenger {
        private final Map<String, k_2.c_2> handlers = new ConcurrentHashMap<>();

        public void setHandler(String channel, k_2.c_2 handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        /** Sends a call on a channel, as Dart does; false when no handler is registered. */
        public boolean send(String channel, String method, Map<String, Object> arguments, k_2.d_2 reply) {
            k_2.c_2 handler = handlers.get(channel);
            if (handler == null) {
                return false;
            }
            handler.onMethodCall(new j_2(method, arguments), reply);
            return true;
        }
    }
}

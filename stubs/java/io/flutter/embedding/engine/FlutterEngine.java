package io.flutter.embedding.engine;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Flutter engine, which cannot run here. It only routes method calls: each
 * channel name has at most one handler, and {@link Messenger#send} hands a call to it the way Dart
 * would. Nothing is drawn.
 */
public class FlutterEngine {
    private final Messenger messenger = new Messenger();

    /** The messenger that method channels are built on. */
    public Messenger getDartExecutor() {
        return messenger;
    }

    public static class Messenger {
        private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

        public void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        /** Sends a call on a channel, as Dart does; false when no handler is registered. */
        public boolean send(String channel, String method, Map<String, Object> arguments, MethodChannel.Result reply) {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                return false;
            }
            // Runs synchronously on the sender's thread; Flutter uses the platform thread.
            handler.onMethodCall(new MethodCall(method, arguments), reply);
            return true;
        }
    }
}

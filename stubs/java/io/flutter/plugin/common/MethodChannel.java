package io.flutter.plugin.common;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for a Flutter method channel: a name on the engine's messenger with one handler.
 */
public class MethodChannel {
    private final FlutterEngine.Messenger messenger;
    private final String name;

    public MethodChannel(FlutterEngine.Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler that receives this channel's calls. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one call. */
    public interface Result {
        /**
         * Flutter's Result also has error and notImplemented.
         */
        void success(Object result);
    }
}

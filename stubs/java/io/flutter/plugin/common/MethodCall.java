package io.flutter.plugin.common;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for a Flutter method call: the method name and its named arguments.
 */
public class MethodCall {
    public final String method;
    private final Map<String, Object> arguments;

    /**
     * Flutter accepts any Object as arguments.
     */
    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments == null ? Collections.emptyMap() : arguments;
    }

    /** The argument under the key, or null. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return (T) arguments.get(key);
    }
}

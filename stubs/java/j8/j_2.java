package j8;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for a Flutter method call: the method name and its named arguments.
 */
public class j_2 {
    public final String a;
    private final Map<String, Object> arguments;

    public j_2(String method, Map<String, Object> arguments) {
        this.a = method;
        this.arguments = arguments == null ? Collections.emptyMap() : arguments;
    }

    /** The argument under the key, or null. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return (T) arguments.get(key);
    }
}

package http;

import java.io.IOException;

/**
 * One call to the OCR server, and the callback shape of the SDK's login.
 */
public class HttpRequest {
    /**
     * Sets what errorCode means: -1 for NETWORK, the status for HTTP, 200 for PARSE.
     */
    public enum ErrorType {
        /** The server could not be reached or did not answer in time. */
        NETWORK,
        /** The server answered with an HTTP error status. */
        HTTP,
        /** The answer was not the expected JSON. */
        PARSE
    }

    private final String url;

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // The full URL with its query, as log lines show it.
        return url;
    }

    /**
     * Called on the main looper: onStart, then onSuccess or onFailed, then onFinish.
     */
    public interface HttpCallback<T> {
        void onStart();

        /**
         * exception is set only for NETWORK. errorBody holds the response text, the parser's
         * message or the exception text.
         */
        void onFailed(HttpRequest request, ErrorType errorType, int errorCode, String errorBody, IOException exception);

        void onFinish(HttpRequest request);

        void onSuccess(HttpRequest request, T response);
    }
}

package net;

import java.io.IOException;

/**
 * The callback shape of the card uploads; the calls themselves go through {@link http.HttpClient}.
 */
public class HttpRequest extends http.HttpRequest {

    public HttpRequest(String url) {
        super(url);
    }

    /**
     * Called on the main looper: onStart, then onSuccess or onFailed, then onFinish.
     */
    public interface HttpCallback<T> {
        /**
         * Unlike http.HttpRequest.HttpCallback, onStart gets the request and onFinish gets none.
         */
        void onStart(HttpRequest request);

        void onFinish();

        void onSuccess(HttpRequest request, T response);

        /**
         * ErrorType is the one inherited from http.HttpRequest.
         */
        void onFailed(HttpRequest request, ErrorType errorType, int code, String msg, IOException exception);
    }
}

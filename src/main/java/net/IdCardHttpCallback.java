package net;

/**
 * The ID card upload's callback.
 */
public interface IdCardHttpCallback<T> extends HttpRequest.HttpCallback<T> {
}

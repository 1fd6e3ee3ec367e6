/*
 * Builds the encrypted calls shared by login and the card uploads. post wraps a field map into the
 * two-part body and sends it through the given HttpClient. upload first fills the map with the
 * session's CoreConfig values, the side and the image as Base64, then calls post and translates
 * the http callback into the net callback its callers expect.
 */
package com.tencent.cloud.huiyansdkocr.net;

import android.util.Base64;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import app.kyc.check.JsonDecryptor;
import config.CoreConfig;
import http.HttpClient;
import http.HttpRequest;
import ui.UiTaskRunner;

/**
 * The encrypted call that the login and the four card uploads share: the body is
 * {"encryptKey": RSA(AES key), "encryptBody": AES(JSON of the fields)}, and every answer has the
 * shape of {@link EnResponse}, whose enMsg is AES(JSON of the result).
 */
public final class EnRequest {
    private EnRequest() {
    }

    /**
     * Outer answer of every encrypted call: code and msg are plain, while enMsg is left for the
     * caller to decrypt with the same AES key.
     */
    public static class EnResponse {
        public String code;
        public String msg;
        public String enMsg;
    }

    static <T> void post(HttpClient client, String cgi, long timeout, String aesKey, String enAESKey,
                         Map<String, String> fields, Class<T> type, HttpRequest.HttpCallback<T> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("encryptKey", enAESKey);
        // An encryption failure is thrown to the caller at once as IllegalStateException instead
        // of going through the callback, so nothing is sent.
        try {
            body.put("encryptBody", JsonDecryptor.getInstance().encrypt(fields, aesKey));
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
        client.post(cgi, timeout, body, type, callback);
    }

    /**
     * Uploads one captured card image with the session's login state; side is null where the card
     * has a single side.
     */
    static <T> void upload(HttpClient client, String cgi, int timeout, String aesKey, String enAESKey,
                           String side, String imagePath, Class<T> type, final net.HttpRequest.HttpCallback<T> callback) {
        final net.HttpRequest request = new net.HttpRequest(cgi);
        Map<String, String> fields = new HashMap<>();
        fields.put("csrfToken", CoreConfig.getCsrfToken());
        fields.put("orderNo", CoreConfig.getOrderNo());
        fields.put("appId", CoreConfig.getAppId());
        fields.put("userId", CoreConfig.getUserId());
        fields.put("side", side);
        try {
            // The whole image file is read and encoded in memory on the calling thread before the
            // request is sent.
            fields.put("image", Base64.encodeToString(Files.readAllBytes(Paths.get(imagePath)), Base64.NO_WRAP));
        } catch (IOException e) {
            // A read failure replays the usual callback sequence: start, then failed with code -1
            // and type NETWORK, then finish. The sequence is posted through UiTaskRunner, so the
            // caller is answered on that runner, as it would be for a network error.
            UiTaskRunner.post(() -> {
                callback.onStart(request);
                callback.onFailed(request, HttpRequest.ErrorType.NETWORK, -1, "image unreadable: " + e, e);
                callback.onFinish();
            });
            return;
        }
        // Each callback gets the net request built above rather than the http request, and
        // onFinish drops its argument.
        post(client, cgi, timeout, aesKey, enAESKey, fields, type, new HttpRequest.HttpCallback<T>() {
            @Override
            public void onStart() {
                callback.onStart(request);
            }

            @Override
            public void onFailed(HttpRequest r, HttpRequest.ErrorType errorType, int errorCode, String errorBody, IOException exception) {
                callback.onFailed(request, errorType, errorCode, errorBody, exception);
            }

            @Override
            public void onFinish(HttpRequest r) {
                callback.onFinish();
            }

            @Override
            public void onSuccess(HttpRequest r, T response) {
                callback.onSuccess(request, response);
            }
        });
    }
}

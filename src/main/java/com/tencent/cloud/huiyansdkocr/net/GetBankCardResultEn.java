/*
 * Sends a bank card image through EnRequest.upload with a null side, because the card has a single
 * side, and declares the answer type whose enMsg carries the encrypted result.
 */
package com.tencent.cloud.huiyansdkocr.net;

import http.HttpClient;
import net.HttpRequest;

/**
 * Uploads a bank card.
 */
public final class GetBankCardResultEn {
    private GetBankCardResultEn() {
    }

    public static void requestExec(HttpClient client, String cgi, int timeout, String aesKey, String enAESKey,
                                   String imagePath, HttpRequest.HttpCallback<GetBankCardResultEnResponse> callback) {
        EnRequest.upload(client, cgi, timeout, aesKey, enAESKey, null, imagePath, GetBankCardResultEnResponse.class, callback);
    }

    public static class GetBankCardResultEnResponse extends EnRequest.EnResponse {
    }
}

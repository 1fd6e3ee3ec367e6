/*
 * Sends one ID card image through EnRequest.upload and turns the front flag into the side value,
 * true to "1" and false to "2". The answer is handed to an IdCardHttpCallback.
 */
package com.tencent.cloud.huiyansdkocr.net;

import http.HttpClient;
import net.IdCardHttpCallback;

/**
 * Uploads one side of an ID card: "1" the portrait side, "2" the emblem side.
 */
public final class GetIDCardResultEn {
    private GetIDCardResultEn() {
    }

    public static void requestExec(HttpClient client, String cgi, int timeout, String aesKey, String enAESKey, boolean front,
                                   String imagePath, IdCardHttpCallback<GetIDCardResultEnResponse> callback) {
        EnRequest.upload(client, cgi, timeout, aesKey, enAESKey, front ? "1" : "2", imagePath, GetIDCardResultEnResponse.class, callback);
    }

    public static class GetIDCardResultEnResponse extends EnRequest.EnResponse {
    }
}

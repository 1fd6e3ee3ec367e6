/*
 * Sends a driver licence image through EnRequest.upload with a null side and declares the response
 * type the answer is read into: plain code and msg, plus the still-encrypted enMsg.
 */
package com.tencent.cloud.huiyansdkocr.net;

import http.HttpClient;
import net.HttpRequest;

/**
 * Uploads a driver licence.
 */
public final class GetDriverLicenseResultEn {
    private GetDriverLicenseResultEn() {
    }

    public static void requestExec(HttpClient client, String cgi, int timeout, String aesKey, String enAESKey,
                                   String imagePath, HttpRequest.HttpCallback<GetDriverLicenseResultResponseEn> callback) {
        EnRequest.upload(client, cgi, timeout, aesKey, enAESKey, null, imagePath, GetDriverLicenseResultResponseEn.class, callback);
    }

    public static class GetDriverLicenseResultResponseEn extends EnRequest.EnResponse {
    }
}

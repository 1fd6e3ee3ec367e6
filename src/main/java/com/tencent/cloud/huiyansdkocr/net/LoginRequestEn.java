/*
 * Sends the login as an encrypted POST with an empty field map, so the encrypted body is AES of
 * "{}", and the cgi string must already carry the caller's query. The nested Result holds the
 * login answer's fields, among them the csrfToken and bizSeqNo.
 */
package com.tencent.cloud.huiyansdkocr.net;

import java.util.HashMap;

import http.HttpClient;
import http.HttpRequest;

/**
 * The SDK's encrypted login; the caller's fields travel in the cgi's query.
 */
public final class LoginRequestEn {
    private LoginRequestEn() {
    }

    public static void requestExec(HttpClient client, String cgi, long timeout, String aesKey, String enAESKey,
                                   HttpRequest.HttpCallback<LoginRequestEnResponse> callback) {
        EnRequest.post(client, cgi, timeout, aesKey, enAESKey, new HashMap<>(), LoginRequestEnResponse.class, callback);
    }

    public static class LoginRequestEnResponse extends EnRequest.EnResponse {
    }

    public static class Result {
        public String code;
        public String msg;
        public String needAuth;
        public String protocolCorpName;
        public String authProtocolVersion;
        public String csrfToken;
        public String bizSeqNo;

        @Override
        public String toString() {
            // Leaves out csrfToken, protocolCorpName and authProtocolVersion, so logging a Result
            // does not print the token.
            return "Result{code='" + code + "', msg='" + msg + "', needAuth='" + needAuth
                    + "', bizSeqNo='" + bizSeqNo + "'}";
        }
    }
}

/*
 * Holds the caller's input and the login state as static fields, so the whole process shares one
 * set of values and a new session overwrites the last one. The fields are read and written through
 * plain static accessors with no checks, and null is stored and returned as given.
 */
package com.tencent.cloud.huiyansdkocr.net;

/**
 * The caller's input and the login state of the current OCR session.
 */
public final class Param {
    /**
     * volatile makes each single write visible to other threads at once. Values written one after
     * another, such as orderNo and then csrfToken, can still be read by another thread halfway
     * through the update.
     */
    private static volatile String appId;
    private static volatile String version;
    private static volatile String orderNo;
    private static volatile String userId;
    private static volatile String csrfToken;
    private static volatile String bizSeqNo;
    private static volatile String cardType;
    private static volatile String deviceInfo;
    private static volatile String name;
    private static volatile String nonce;
    private static volatile String sign;

    private Param() {
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String value) {
        version = value;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String value) {
        orderNo = value;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String value) {
        csrfToken = value;
    }

    public static void setBizSeqNo(String value) {
        bizSeqNo = value;
    }

    public static String getCardType() {
        return cardType;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static String getName() {
        return name;
    }

    public static String getNonce() {
        return nonce;
    }

    public static void setNonce(String value) {
        nonce = value;
    }

    public static String getSign() {
        return sign;
    }

    public static void setSign(String value) {
        sign = value;
    }
}

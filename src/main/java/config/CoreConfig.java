/*
 * Holds the login values as static volatile fields, with a setter for each and getters for some.
 * Nothing is validated; each setter simply replaces its field. The session id is not stored here
 * but read from SessionManager on every call.
 */
package config;

import session.SessionManager;

/**
 * The login state that the capture screen reads, copied from Param each time OCR starts.
 */
public final class CoreConfig {
    /**
     * Each field is written on its own with no lock around them, so a reader on another thread
     * during an update may see some new and some old values.
     */
    private static volatile String appId;
    private static volatile String version;
    private static volatile String cardType;
    private static volatile String csrfToken;
    private static volatile String deviceInfo;
    private static volatile String name;
    private static volatile String nonce;
    private static volatile String userId;
    private static volatile String orderNo;
    private static volatile String configValue;
    private static volatile String sign;
    private static volatile String sideType;
    private static volatile String ocrId;

    /**
     * Only static members exist; the private constructor prevents instances.
     */
    private CoreConfig() {
    }

    /** The key of the stored ocr id: the order number. */
    public static String getConfigKey() {
        // The key is the order number itself, so setOrderNo changes the key returned here too.
        return orderNo;
    }

    public static String getSessionId() {
        // This is read live, so it reflects the latest SessionManager.setSessionId.
        return SessionManager.getInstance().getSessionId();
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static void setVersion(String value) {
        version = value;
    }

    public static void setCardType(String value) {
        cardType = value;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String value) {
        csrfToken = value;
    }

    public static void setDeviceInfo(String value) {
        deviceInfo = value;
    }

    public static void setName(String value) {
        name = value;
    }

    public static void setNonce(String value) {
        nonce = value;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String value) {
        orderNo = value;
    }

    public static void setConfigValue(String value) {
        configValue = value;
    }

    public static void setSign(String value) {
        sign = value;
    }

    public static String getSideType() {
        return sideType;
    }

    public static void setSideType(String value) {
        sideType = value;
    }

    public static void setOcrId(String value) {
        ocrId = value;
    }
}

package app.kyc.check;

import http.HttpClient;
import logging.Logger;

/**
 * Points the SDK's HTTP client at the OCR server: the system property ocr.server, or
 * ocr.server.backup for the retry after a failed login.
 */
public class NetworkClient {
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8089/";
    /**
     * The client starts on the primary address; configure may move it to the backup later.
     */
    private final HttpClient httpClient = new HttpClient(server(false));

    public void setDebug(boolean debug) {
        httpClient.setDebug(debug);
    }

    /**
     * @param testEnv  kept for the SDK's environment switch; both environments use the same server
     * @param siteType kept for the SDK's site switch
     * @param reserved kept for the SDK
     * @param backup   use the backup address
     */
    public void configure(boolean testEnv, int siteType, boolean reserved, boolean backup) {
        // Only backup changes the address. testEnv and siteType are just logged, and reserved is
        // not read.
        String server = server(backup);
        Logger.debug("NetworkClient", "server=" + server + " testEnv=" + testEnv + " siteType=" + siteType);
        httpClient.setBaseUrl(server);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    private static String server(boolean backup) {
        // If either property is unset, the call falls back to the same local default.
        return System.getProperty(backup ? "ocr.server.backup" : "ocr.server", DEFAULT_SERVER);
    }
}

package com.tencent.cloud.huiyansdkocr.net;

import config.CoreConfig;
import http.HttpClient;
import net.HttpRequest;

/**
 * Uploads one page of a vehicle licence; the page ("1" front, "2" back) is CoreConfig's side type.
 */
public final class GetVehicleLicenseResultEn {
    private GetVehicleLicenseResultEn() {
    }

    public static void requestExec(HttpClient client, String cgi, int timeout, String aesKey, String enAESKey,
                                   String imagePath, HttpRequest.HttpCallback<GetVehicleLicenseResultResponseEn> callback) {
        // The side is read once when the upload starts, so CoreConfig must hold the right page
        // before this call.
        EnRequest.upload(client, cgi, timeout, aesKey, enAESKey, CoreConfig.getSideType(), imagePath, GetVehicleLicenseResultResponseEn.class, callback);
    }

    public static class GetVehicleLicenseResultResponseEn extends EnRequest.EnResponse {
    }
}

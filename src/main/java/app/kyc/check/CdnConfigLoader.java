/*
 * Fetches the remote config as soon as it is constructed: the device model and OS version go into
 * the query, the shared HTTP client from WbOcrManager runs the GET, and the answer lands in one of
 * two callback branches. A failure or an empty body ends in callback.onFail. A parsed body first
 * copies captureTimeout and captureFlag into the WbOcrManager singleton, each only when present,
 * and then calls callback.onSuccess.
 */
package app.kyc.check;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;

import java.io.IOException;

import app.ocr.wbsdk.WbOcrManager;
import http.HttpRequest;
import logging.Logger;

/**
 * Pulls the SDK's remote config for this device, applies the capture timeout and upload retry
 * budget when the config has them, then tells the callback.
 */
public class CdnConfigLoader {
    private static final String TAG = "CdnConfigLoader";

    public CdnConfigLoader(Context context, String model, String osVersion, final WbOcrManager.CdnCallback callback) {
        // Uri.encode percent-escapes both values, so a model such as "Pixel 7" becomes "Pixel%207"
        // and a stray & in either value cannot split the query.
        String path = "cdn/config?model=" + Uri.encode(model) + "&os=" + Uri.encode(osVersion);
        WbOcrManager.getInstance().getHttpClient().get(path, 5000, JsonObject.class, new HttpRequest.HttpCallback<JsonObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailed(HttpRequest request, HttpRequest.ErrorType errorType, int errorCode, String errorBody, IOException exception) {
                Logger.warn(TAG, "cdn config failed: " + errorType + "," + errorCode + "," + errorBody);
                callback.onFail();
            }

            @Override
            public void onFinish(HttpRequest request) {
            }

            @Override
            public void onSuccess(HttpRequest request, JsonObject config) {
                if (config == null) {
                    callback.onFail();
                    return;
                }
                Logger.debug(TAG, "cdn config " + config);
                if (config.has("captureTimeout")) {
                    WbOcrManager.getInstance().setCaptureTimeout(config.get("captureTimeout").getAsString());
                }
                if (config.has("captureFlag")) {
                    WbOcrManager.getInstance().setCaptureFlag(config.get("captureFlag").getAsString());
                }
                callback.onSuccess();
            }
        });
    }
}

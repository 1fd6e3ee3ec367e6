package com.tencent.cloud.huiyansdkocr.ui;

import android.os.Parcelable;

import app.ocr.wbsdk.WbOcrManager;

/**
 * Both sides of an ID card, gathered into the SDK's shared card result (type 0).
 */
public class IDCardEditActivity extends TwoSidedCaptureActivity {
    /**
     * Called after each side and again on delivery, so it must return the same object each time.
     */
    @Override
    protected Parcelable result() {
        return WbOcrManager.getInstance().getCardResult();
    }
}

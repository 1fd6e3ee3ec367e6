package com.tencent.cloud.huiyansdkocr.ui;

import android.os.Parcelable;

import com.tencent.cloud.huiyansdkocr.net.resultmodel.VehicleLicenseResult;

/**
 * Both pages of a vehicle licence, gathered into one result.
 */
public class VehicleLicenseActivity extends TwoSidedCaptureActivity {
    /**
     * One result per screen, filled by both sides. A recreated screen starts with an empty one.
     */
    private final VehicleLicenseResult result = new VehicleLicenseResult();

    @Override
    protected Parcelable result() {
        return result;
    }
}

/*
 * Parcelable driver licence result carrying the status, retry flag, ids and address, passed
 * between screens as JSON through JsonParcelable.
 */
package com.tencent.cloud.huiyansdkocr.net.resultmodel;

/**
 * A driver licence result.
 */
public class ResultOfDriverLicense extends JsonParcelable {
    public static final Creator<ResultOfDriverLicense> CREATOR = creator(ResultOfDriverLicense.class);

    public String code;
    public String msg;
    public String retry;
    public String orderNo;
    public String ocrId;
    public String address;
    public String imageSrc;
}

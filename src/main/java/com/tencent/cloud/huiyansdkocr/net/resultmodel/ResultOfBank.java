package com.tencent.cloud.huiyansdkocr.net.resultmodel;

/**
 * A bank card result; the number crop arrives as Base64 and is saved to bankcardNoPhotoSrc.
 */
public class ResultOfBank extends JsonParcelable {
    public static final Creator<ResultOfBank> CREATOR = creator(ResultOfBank.class);

    public String code;
    public String msg;
    public String retry;
    public String orderNo;
    public String ocrId;
    public String bankcardNo;
    public String bankcardName;
    public String bankcardType;
    public String bankcardInfo;
    /**
     * Raw Base64 crosses screens inside the parcel JSON, which makes the Parcel grow with the size
     * of the crop.
     */
    public String bankcardNoPhoto;
    public String bankcardNoPhotoSrc;
    public String bankcardFullPhotoSrc;
}

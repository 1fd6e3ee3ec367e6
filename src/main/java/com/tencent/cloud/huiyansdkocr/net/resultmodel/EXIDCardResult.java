/*
 * Collects both sides of an ID card into one Parcelable result. The front* fields hold the
 * portrait side's images, warnings and status, and the back* fields hold the emblem side's. The
 * CREATOR from JsonParcelable rebuilds the object from its JSON, and reset clears it for reuse.
 */
package com.tencent.cloud.huiyansdkocr.net.resultmodel;

/**
 * An ID card result: the portrait side, the emblem side, or both.
 */
public class EXIDCardResult extends JsonParcelable {
    public static final Creator<EXIDCardResult> CREATOR = creator(EXIDCardResult.class);

    /** 0 both sides, 1 the portrait side, 2 the emblem side. */
    public int type;
    public String orderNo;
    public String ocrId;
    public String sign;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String cardNum;
    public String frontFullImageSrc;
    public String frontCropSrc;
    public String frontWarning;
    public String frontMultiWarning;
    public String frontClarity;
    public String frontCode;
    public String frontMsg;
    public String frontIdcardForm;
    public String office;
    public String validDate;
    public String backFullImageSrc;
    public String backCropSrc;
    public String backWarning;
    public String backMultiWarning;
    public String backClarity;
    public String backCode;
    public String backMsg;
    public String backIdcardForm;

    /** Empties the result for the next card. */
    public void reset() {
        // After reset, type is 0, the same value that means both sides, so a reset result reads as
        // a two-sided one until type is set again.
        type = 0;
        orderNo = ocrId = sign = null;
        name = sex = nation = birth = address = cardNum = null;
        frontFullImageSrc = frontCropSrc = frontWarning = frontMultiWarning = frontClarity = null;
        frontCode = frontMsg = frontIdcardForm = null;
        office = validDate = null;
        backFullImageSrc = backCropSrc = backWarning = backMultiWarning = backClarity = null;
        backCode = backMsg = backIdcardForm = null;
    }
}

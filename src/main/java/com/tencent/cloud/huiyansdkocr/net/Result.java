/*
 * Plain field holder that the decrypted enMsg of an ID card upload is read into. Every field is a
 * String, including retry and clarity, so numbers and flags arrive as text.
 */
package com.tencent.cloud.huiyansdkocr.net;

/**
 * The decrypted answer to an ID card upload.
 */
public class Result {
    public String code;
    public String msg;
    public String retry;
    public String orderNo;
    public String ocrId;
    public String sign;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String idcard;
    public String authority;
    public String validDate;
    public String warning;
    public String multiWarning;
    public String clarity;
    public String frontIdcardForm;
    public String backIdcardForm;
    public String frontCrop;
    public String backCrop;

    @Override
    public String toString() {
        // Prints only the status and ids, leaving out the name, address, ID number and other card
        // fields.
        return "Result{code='" + code + "', msg='" + msg + "', retry='" + retry + "', orderNo='" + orderNo
                + "', ocrId='" + ocrId + "', multiWarning='" + multiWarning + "'}";
    }
}

/*
 * Merges both pages of a vehicle licence into one Parcelable result: the original* fields hold the
 * front page's image and status, the transcript* fields hold the back page's, and the shared
 * fields carry what was read. It crosses screens as JSON through JsonParcelable, so the field
 * names are also its JSON keys.
 */
package com.tencent.cloud.huiyansdkocr.net.resultmodel;

/**
 * A vehicle licence result: the front page (original), the back page (transcript), or both.
 */
public class VehicleLicenseResult extends JsonParcelable {
    public static final Creator<VehicleLicenseResult> CREATOR = creator(VehicleLicenseResult.class);

    public String orderNo;
    public String ocrId;
    public String sign;
    public String retry;
    public String plateNo;
    public String vehicleType;
    public String owner;
    public String address;
    public String useCharacter;
    public String model;
    public String vin;
    public String engineNo;
    public String registeDate;
    public String issueDate;
    public String licenseStamp;
    public String originalImageSrc;
    public String originalCode;
    public String originalMsg;
    public String authorizedCarryCapacity;
    public String authorizedLoadQuality;
    public String fileNumber;
    public String total;
    public String inspectionRecord;
    public String externalDimensions;
    public String totalQuasiTractionMass;
    public String curbWeright;
    public String licensePlateNum;
    public String transcriptImageSrc;
    public String transcriptCode;
    public String transcriptMsg;
}

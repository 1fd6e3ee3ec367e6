/*
 * Plain String field holder that the decrypted enMsg of a vehicle licence upload is read into by
 * Gson. The field names, spellings included, are the JSON keys, so renaming a field stops it from
 * being filled.
 */
package com.tencent.cloud.huiyansdkocr.net;

/**
 * The decrypted answer to a vehicle licence upload; vehicleLicenseSide says which page it read.
 */
public class VehicleLicenseNetResult {
    public String code;
    public String msg;
    public String retry;
    public String orderNo;
    public String ocrId;
    public String sign;
    public String vehicleLicenseSide;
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
    public String authorizedCarryCapacity;
    public String authorizedLoadQuality;
    public String fileNumber;
    public String total;
    public String inspectionRecord;
    public String externalDimensions;
    public String totalQuasiTractionMass;
    public String curbWeright;
    public String licensePlateNum;

    @Override
    public String toString() {
        // Logs only the status, the page and the ids, and none of the licence's personal or
        // vehicle fields.
        return "VehicleLicenseNetResult{code='" + code + "', msg='" + msg + "', side='" + vehicleLicenseSide
                + "', orderNo='" + orderNo + "', ocrId='" + ocrId + "'}";
    }
}

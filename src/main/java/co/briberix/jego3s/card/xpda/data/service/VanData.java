/*
 * Holds the VAN device id and business number, with mode taken from CommonInfo.SERVICE.VAN at
 * construction; with no setters, values change only by building a new instance.
 */
package co.briberix.jego3s.card.xpda.data.service;

import co.briberix.jego3s.card.xpda.data.CommonInfo;

public class VanData {
    private String deviceId;
    private String businessNo;
    private String mode = "";

    public VanData(String deviceId, String businessNo){
        this.deviceId = deviceId;
        this.businessNo = businessNo;
        this.mode = CommonInfo.SERVICE.VAN.getMode();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public String getMode() {
        return mode;
    }
}

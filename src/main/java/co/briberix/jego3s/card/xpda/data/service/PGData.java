/*
 * Holds the PG service's device and business identifiers plus optional order details; the
 * constructor fixes mode from CommonInfo.SERVICE.PG, and setOptions fills the order fields
 * afterwards.
 */
package co.briberix.jego3s.card.xpda.data.service;

import co.briberix.jego3s.card.xpda.data.CommonInfo;

public class PGData {
    private String pgDeviceId = "";
    private String pgBusinessNo = "";
    private String mode = "";
    private String orderNo;
    private String orderName;
    private String prodName;

    public PGData(String pgDeviceId, String pgBusinessNo){
        this.pgDeviceId = pgDeviceId;
        this.pgBusinessNo = pgBusinessNo;
        this.mode = CommonInfo.SERVICE.PG.getMode();
    }

    /**
     * Returns this so it can be chained after the constructor, as new PGData(id,
     * no).setOptions(order, name, prod); until it is called, the three order getters return null.
     */
    public PGData setOptions(String orderNo, String orderName, String prodName){
        this.orderNo = orderNo;
        this.orderName = orderName;
        this.prodName = prodName;
        return this;
    }

    public String getPGDeviceId(){ return pgDeviceId; }

    public String getPGBusinessNo() {
        return pgBusinessNo;
    }

    public String getMode() {
        return mode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getProdName() {
        return prodName;
    }
}

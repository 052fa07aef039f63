// Stand-in for the payment app link's ReturnDataBean (not in the tree): the payment result that
// McPaymentAPI.parseReturnPayment reads out of the returned bytes, with the accessors it calls.
package com.dranerio.call.bean;

public class ReturnDataBean {
    private String tradePaymentCode = "";
    private String tradeResultCode = "";
    private String tradeResultMsg = "";
    private String verificationCode = "";
    private String tradePaymentTid = "";
    private String tradeType = "";
    private String tradeTotalAmount = "";
    private String tradeTax = "";
    private String tradeSvc = "";
    private String tradeApprovalDate = "";
    private String tradeApprovalNo = "";
    private String tradeCardName = "";
    private String tradeCardNo = "";
    private String tradeCashInfo = "";
    private String tradeReadMode = "";
    private String tradePurchaseName = "";
    private String tradeShopNo = "";
    private String tradeNoti = "";
    private String tradeShopName = "";
    private String tradeCeoName = "";
    private String tradeShopTelNo = "";
    private String tradeShopAddress = "";
    private String tradeVanName = "";
    private String reserveField = "";
    private int tradeSignLen = 0;
    private byte[] tradeSignData = null;

    public void setTradePaymentCode(String tradePaymentCode) {
        this.tradePaymentCode = tradePaymentCode;
    }

    public String getTradePaymentCode() {
        return tradePaymentCode;
    }

    public void setTradeResultCode(String tradeResultCode) {
        this.tradeResultCode = tradeResultCode;
    }

    public String getTradeResultCode() {
        return tradeResultCode;
    }

    public void setTradeResultMsg(String tradeResultMsg) {
        this.tradeResultMsg = tradeResultMsg;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setTradePaymentTid(String tradePaymentTid) {
        this.tradePaymentTid = tradePaymentTid;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeTotalAmount(String tradeTotalAmount) {
        this.tradeTotalAmount = tradeTotalAmount;
    }

    public void setTradeTax(String tradeTax) {
        this.tradeTax = tradeTax;
    }

    public void setTradeSvc(String tradeSvc) {
        this.tradeSvc = tradeSvc;
    }

    public void setTradeApprovalDate(String tradeApprovalDate) {
        this.tradeApprovalDate = tradeApprovalDate;
    }

    public void setTradeApprovalNo(String tradeApprovalNo) {
        this.tradeApprovalNo = tradeApprovalNo;
    }

    public void setTradeCardName(String tradeCardName) {
        this.tradeCardName = tradeCardName;
    }

    public void setTradeCardNo(String tradeCardNo) {
        this.tradeCardNo = tradeCardNo;
    }

    public void setTradeCashInfo(String tradeCashInfo) {
        this.tradeCashInfo = tradeCashInfo;
    }

    public void setTradeReadMode(String tradeReadMode) {
        this.tradeReadMode = tradeReadMode;
    }

    public void setTradePurchaseName(String tradePurchaseName) {
        this.tradePurchaseName = tradePurchaseName;
    }

    public void setTradeShopNo(String tradeShopNo) {
        this.tradeShopNo = tradeShopNo;
    }

    public void setTradeNoti(String tradeNoti) {
        this.tradeNoti = tradeNoti;
    }

    public void setTradeShopName(String tradeShopName) {
        this.tradeShopName = tradeShopName;
    }

    public void setTradeCeoName(String tradeCeoName) {
        this.tradeCeoName = tradeCeoName;
    }

    public void setTradeShopTelNo(String tradeShopTelNo) {
        this.tradeShopTelNo = tradeShopTelNo;
    }

    public void setTradeShopAddress(String tradeShopAddress) {
        this.tradeShopAddress = tradeShopAddress;
    }

    public void setTradeVanName(String tradeVanName) {
        this.tradeVanName = tradeVanName;
    }

    public void setReserveField(String reserveField) {
        this.reserveField = reserveField;
    }

    public void setTradeSignLen(int tradeSignLen) {
        this.tradeSignLen = tradeSignLen;
    }

    public int getTradeSignLen() {
        return tradeSignLen;
    }

    public void setTradeSignData(byte[] tradeSignData) {
        this.tradeSignData = tradeSignData;
    }
}

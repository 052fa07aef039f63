/*
 * Holds the values of one payment request as mutable fields with plain getters and setters, and no
 * method checks or derives anything, so whatever a caller sets is returned unchanged. String
 * fields start as empty strings and number fields as 0, except voidCashReason, which starts at 3,
 * so an unset field reads as empty rather than null. printData alone starts as null. Fields for
 * cancelling a trade (voidApproval*, voidCashReason) and for cash trades (cashTrade*) sit beside
 * the approval fields, and nothing stops a caller from setting them together.
 */
package com.dranerio.call.bean;

/**
 * 결제 관련 정보 값
 */
public class PaymentInfoBean {
    private String paymentCode = "";        // 결제 코드
    private String paymentBussNo = "";    // 가맹점 사업자 등록번호
    private String packageName = "";
    private String className = "";
    private int paymentReceiptYn = 0;       // 전표출력여부
    /**
     * Amounts are kept as long with no sign or range check, so a negative or zero total is stored
     * as given; tax and service charge are separate values and are not summed into the total here.
     */
    private long paymentTotalPrice = 0;     // 총결제금액
    private long paymentTax = 0;            // 부가세
    private long paymentSvc = 0;            // 봉사료
    /**
     * Any int is accepted, and no check ties this count to the total amount.
     */
    private int paymentInst = 0;            // 할부개월수
    private String paymentPrintData = "";   // 전표용 데이터
    private String paymentVsno = "";
    private String paymentVanId = "";
    private String verificationCode = "";
    private String requestVanFormat = "";
    private String reserveField = "";

    private String voidApprovalDate ="";    // 거래취소 거래일시
    private String voidApprovalNo ="";      // 거래취소 거래번호
    /**
     * Unlike the other numeric fields this does not default to 0, so a caller that never sets it
     * reads 3.
     */
    private int voidCashReason = 3;        // 현금영수증 거래취소 사유

    /**
     * Defaults to 0 like the other ints; its values and those of cashTradeInfo get no meaning or
     * check in this class.
     */
    private int cashTradeType =0;
    private String cashTradeInfo ="";

    private String paymentType = "";

    /**
     * Kept apart from the String paymentPrintData; setting one never updates the other, and this
     * one stays null until setPrintData is called.
     */
    private byte[] printData = null;

    public String getCashTradeInfo() {
        return cashTradeInfo;
    }

    public int getCashTradeType() {
        return cashTradeType;
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPaymentBussNo() {
        return paymentBussNo;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public int getPaymentInst() {
        return paymentInst;
    }

    public String getPaymentPrintData() {
        return paymentPrintData;
    }

    public int getPaymentReceiptYn() {
        return paymentReceiptYn;
    }

    public long getPaymentSvc() {
        return paymentSvc;
    }

    public long getPaymentTax() {
        return paymentTax;
    }

    public long getPaymentTotalPrice() {
        return paymentTotalPrice;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPaymentVanId() {
        return paymentVanId;
    }

    public String getPaymentVsno() {
        return paymentVsno;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made to it by the caller show up in
     * this bean.
     */
    public byte[] getPrintData() {
        return printData;
    }

    public String getRequestVanFormat() {
        return requestVanFormat;
    }

    public String getReserveField() {
        return reserveField;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getVoidApprovalDate() {
        return voidApprovalDate;
    }

    public String getVoidApprovalNo() {
        return voidApprovalNo;
    }

    public int getVoidCashReason() {
        return voidCashReason;
    }

    /**
     * Setters store the argument as is, including null, which replaces the empty-string default so
     * the matching getter can return null afterwards.
     */
    public void setCashTradeInfo(String cashTradeInfo) {
        this.cashTradeInfo = cashTradeInfo;
    }

    public void setCashTradeType(int cashTradeType) {
        this.cashTradeType = cashTradeType;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPaymentBussNo(String paymentBussNo) {
        this.paymentBussNo = paymentBussNo;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public void setPaymentInst(int paymentInst) {
        this.paymentInst = paymentInst;
    }

    public void setPaymentPrintData(String paymentPrintData) {
        this.paymentPrintData = paymentPrintData;
    }

    public void setPaymentReceiptYn(int paymentReceiptYn) {
        this.paymentReceiptYn = paymentReceiptYn;
    }

    public void setPaymentSvc(long paymentSvc) {
        this.paymentSvc = paymentSvc;
    }

    public void setPaymentTax(long paymentTax) {
        this.paymentTax = paymentTax;
    }

    public void setPaymentTotalPrice(long paymentTotalPrice) {
        this.paymentTotalPrice = paymentTotalPrice;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentVanId(String paymentVanId) {
        this.paymentVanId = paymentVanId;
    }

    public void setPaymentVsno(String paymentVsno) {
        this.paymentVsno = paymentVsno;
    }

    /**
     * Keeps a reference to the caller's array, so later changes to that array are seen through
     * getPrintData.
     */
    public void setPrintData(byte[] printData) {
        this.printData = printData;
    }

    public void setRequestVanFormat(String requestVanFormat) {
        this.requestVanFormat = requestVanFormat;
    }

    public void setReserveField(String reserveField) {
        this.reserveField = reserveField;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setVoidApprovalDate(String voidApprovalDate) {
        this.voidApprovalDate = voidApprovalDate;
    }

    public void setVoidApprovalNo(String voidApprovalNo) {
        this.voidApprovalNo = voidApprovalNo;
    }

    public void setVoidCashReason(int voidCashReason) {
        this.voidCashReason = voidCashReason;
    }
}

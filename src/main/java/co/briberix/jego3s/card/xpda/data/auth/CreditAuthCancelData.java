/*
 * Builds the deep-link Uri for a cancel request whose method is CommonInfo's CREDIT_AUTH_CANCEL
 * code, carrying the approval number, trade type, card number, card name, total, transaction date
 * and installment months. Values come from a map keyed by IAuthData.KEYS names. setVANData or
 * setPGData must be called before getUri, which otherwise returns null. With PG data it also
 * passes order details, and the position picks one of two callback targets.
 */
package co.briberix.jego3s.card.xpda.data.auth;

import android.net.Uri;

import co.briberix.jego3s.card.xpda.data.CommonInfo;
import co.briberix.jego3s.card.xpda.data.service.PGData;
import co.briberix.jego3s.card.xpda.data.service.VanData;

import java.util.Map;

public class CreditAuthCancelData implements IAuthData {
    private VanData vanData;
    private PGData pgData;

    private String paymentMethod = "";
    private String appNo = "";
    private String tradeType;
    private String cardNo = "";
    private String ccName = "";
    private String totAmt = "";
    private String txDt = "";
    private String insMon = "";

    private String uniqueKey = "";

    /**
     * Public and read at getUri time, so a change after construction alters the callback chosen.
     */
    public int mPosition = 0;

    @Override
    public IAuthData setVANData(VanData vanData) {
        this.vanData = vanData;
        return this;

    }

    @Override
    public IAuthData setPGData(PGData pgData) {
        this.pgData = pgData;
        return this;
    }

    /**
     * Missing keys leave fields null; getUri appends those as "null" except uniqueKey, which is
     * skipped.
     */
    public CreditAuthCancelData(Map<String, String> payData, int position) {
        this.paymentMethod = CommonInfo.PAYMENT_METHOD.CREDIT_AUTH_CANCEL.getCode();
        this.appNo = payData.get(KEYS.APP_NO.name());
        this.tradeType = payData.get(KEYS.TRADE_TYPE.name());
        this.cardNo = payData.get(KEYS.CARD_NO.name());
        this.ccName = payData.get(KEYS.CC_NAME.name());
        this.totAmt = payData.get(KEYS.TOT_AMT.name());
        this.txDt = payData.get(KEYS.TX_DT.name());
        this.insMon = payData.get(KEYS.INS_MON.name());
        this.uniqueKey = payData.get(KEYS.UNIQUE_KEY.name());

        mPosition = position;
    }

    @Override
    public Uri getUri() {
        StringBuilder uri = new StringBuilder("checkmobileitwell://default?");

        // VAN data takes precedence; the order parameters below are sent only on the PG path.
        if (vanData != null) {
            uri.append("&device_id=" + vanData.getDeviceId());
            uri.append("&business_no=" + vanData.getBusinessNo());
            uri.append("&mode=" + vanData.getMode());
        } else if (pgData != null) {
            uri.append("&device_id=" + pgData.getPGDeviceId());
            uri.append("&business_no=" + pgData.getPGBusinessNo());
            uri.append("&mode=" + pgData.getMode());

            // Each order field is added only when non-null. Names go through Uri.encode, so a name
            // "A B" is sent as "A%20B"; the order number is appended as it stands.
            if (pgData.getOrderNo() != null) {
                uri.append("&order_no=" + pgData.getOrderNo());
            }

            if (pgData.getOrderName() != null) {
                uri.append("&order_name=" + Uri.encode(pgData.getOrderName()));
            }

            if (pgData.getProdName() != null) {
                uri.append("&prod_name=" + Uri.encode(pgData.getProdName()));
            }
        } else {
            return null;
        }

        uri.append("&payment_method=" + paymentMethod);
        uri.append("&app_no=" + appNo);
        uri.append("&trade_type=" + tradeType);
        uri.append("&card_no=" + cardNo);
        uri.append("&cc_name=" + ccName);
        uri.append("&tot_amt=" + totAmt);
        uri.append("&tx_dt=" + txDt);
        uri.append("&ins_mon=" + insMon);

        // Position 0 and 1 select different callback targets; any other value adds no callback_url
        // at all.
        switch (mPosition) {
            case 0:
                uri.append("&callback_url=xpdacardcancelresult");
                break;
            case 1:
                uri.append("&callback_url=xpdacardcancelresultmain");
                break;
        }

        uri.append("&application_id=co.briberix.jego3s");

        // A null key is omitted rather than sent as "null".
        if (uniqueKey != null) {
            uri.append("&unique_key=" + uniqueKey);
        }

        return Uri.parse(uri.toString());
    }
}

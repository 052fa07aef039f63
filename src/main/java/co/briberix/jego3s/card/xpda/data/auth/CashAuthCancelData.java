/*
 * Builds the deep-link Uri for a cancel request whose payment method is CommonInfo's
 * CASH_AUTH_CANCEL code. The constructor copies the request values out of a string map keyed by
 * IAuthData.KEYS names. setVANData or setPGData then supplies the device id, business number and
 * mode, and getUri joins everything into one query string. A service object must be set before
 * getUri is called, or it returns null.
 */
package co.briberix.jego3s.card.xpda.data.auth;

import android.net.Uri;

import co.briberix.jego3s.card.xpda.data.CommonInfo;
import co.briberix.jego3s.card.xpda.data.service.PGData;
import co.briberix.jego3s.card.xpda.data.service.VanData;

import java.util.Map;

public class CashAuthCancelData implements IAuthData {
    private VanData vanData;
    private PGData pgData;

    /**
     * Set only here; the constructor does not read a payment method from the map.
     */
    private String paymentMethod = CommonInfo.PAYMENT_METHOD.CASH_AUTH_CANCEL.getCode();
    private String cancelReason;
    private String tradeType;
    private String cardGbn;
    private String ccName = "";
    private String msData;
    private String appNo;
    private String totAmt;
    private String txDt;

    private String uniqueKey = "";

    /**
     * Decides whether getUri adds a callback_url: only 0 does.
     */
    private int mPosition = 0;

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
     * Each field takes the map's value for its key name. A missing key leaves null, which getUri
     * writes as the text "null"; uniqueKey is the exception and is simply left out. The ""
     * defaults above are overwritten either way, and a null map throws NullPointerException on the
     * first get.
     */
    public CashAuthCancelData(Map<String, String> payData, int position) {
        this.cancelReason = payData.get(KEYS.CANCEL_REASON.name());
        this.tradeType = payData.get(KEYS.TRADE_TYPE.name());
        this.cardGbn = payData.get(KEYS.CARD_GBN.name());
        this.ccName = payData.get(KEYS.CC_NAME.name());
        this.msData = payData.get(KEYS.MS_DATA.name());
        this.appNo = payData.get(KEYS.APP_NO.name());
        this.totAmt = payData.get(KEYS.TOT_AMT.name());
        this.txDt = payData.get(KEYS.TX_DT.name());
        this.uniqueKey = payData.get(KEYS.UNIQUE_KEY.name());

        mPosition = position;
    }

    @Override
    public Uri getUri() {
        // Every parameter, the first included, is appended with a leading "&", so the query begins
        // "?&device_id=".
        StringBuilder uri = new StringBuilder("checkmobileitwell://default?");

        // VAN data wins when both were set; the PG branch reads the PG-specific device and
        // business getters instead.
        if (vanData != null) {
            uri.append("&device_id=" + vanData.getDeviceId());
            uri.append("&business_no=" + vanData.getBusinessNo());
            uri.append("&mode=" + vanData.getMode());
        } else if (pgData != null) {
            uri.append("&device_id=" + pgData.getPGDeviceId());
            uri.append("&business_no=" + pgData.getPGBusinessNo());
            uri.append("&mode=" + pgData.getMode());
        } else {
            return null;
        }

        uri.append("&payment_method=" + paymentMethod);
        uri.append("&cancel_reason=" + cancelReason);
        uri.append("&trade_type=" + tradeType);
        uri.append("&card_gbn=" + cardGbn);
        uri.append("&cc_name=" + ccName);
        uri.append("&ms_data=" + msData);
        uri.append("&app_no=" + appNo);
        uri.append("&tot_amt=" + totAmt);
        uri.append("&tx_dt=" + txDt);

        // Any position other than 0, such as 1, leaves callback_url out of the Uri.
        if (mPosition == 0) {
            uri.append("&callback_url=jego3sxpdacashcancelresult");
        }

        uri.append("&application_id=co.briberix.jego3s");

        if (uniqueKey != null) {
            uri.append("&unique_key=" + uniqueKey);
        }

        return Uri.parse(uri.toString());
    }
}

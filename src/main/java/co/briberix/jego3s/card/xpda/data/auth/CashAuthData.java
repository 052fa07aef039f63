/*
 * Builds the deep-link Uri for a payment whose method is CommonInfo's CASH_AUTH code, carrying
 * total, original, duty and tax amounts, a trade option and msData. Values come from a map keyed
 * by IAuthData.KEYS names. The Uri is produced only after setVANData or setPGData supplies the
 * device, business number and mode; without either, getUri returns null.
 */
package co.briberix.jego3s.card.xpda.data.auth;

import android.net.Uri;

import co.briberix.jego3s.card.xpda.data.CommonInfo;
import co.briberix.jego3s.card.xpda.data.service.PGData;
import co.briberix.jego3s.card.xpda.data.service.VanData;

import java.util.Map;

public class CashAuthData implements IAuthData {
    private VanData vanData;
    private PGData pgData;

    private String paymentMethod = "";
    private String totAmt = "";
    private String orgAmt = "";
    private String dutyAmt = "";
    private String taxAmt = "";
    private String tradeOption = "";
    private String msData = "";

    private String uniqueKey = "";

    /**
     * Public, so callers may change it after construction; getUri reads whatever value it holds at
     * call time.
     */
    public int mPosition = 0;

    @Override
    public IAuthData setVANData(VanData vanData) {
        this.vanData = vanData;
        return  this;
    }

    @Override
    public IAuthData setPGData(PGData pgData) {
        this.pgData = pgData;
        return  this;
    }

    /**
     * A key absent from the map makes its field null, and getUri then appends the literal "null"
     * for it; only a null uniqueKey is omitted.
     */
    public CashAuthData(Map<String, String> payData, int position) {
        this.paymentMethod = CommonInfo.PAYMENT_METHOD.CASH_AUTH.getCode();
        this.totAmt = payData.get(KEYS.TOT_AMT.name());
        this.orgAmt = payData.get(KEYS.ORG_AMT.name());
        this.dutyAmt = payData.get(KEYS.DUTY_AMT.name());
        this.taxAmt = payData.get(KEYS.TAX_AMT.name());
        this.tradeOption = payData.get(KEYS.TRADE_OPTION.name());
        this.msData = payData.get(KEYS.MS_DATA.name());
        this.uniqueKey = payData.get(KEYS.UNIQUE_KEY.name());

        mPosition = position;
    }

    @Override
    public Uri getUri() {
        StringBuilder uri = new StringBuilder("checkmobileitwell://default?");

        // If both service objects were set, the VAN values are used and the PG ones ignored.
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
        uri.append("&tot_amt=" + totAmt);
        uri.append("&org_amt=" + orgAmt);
        uri.append("&duty_amt=" + dutyAmt);
        uri.append("&tax_amt=" + taxAmt);
        uri.append("&trade_option=" + tradeOption);
        uri.append("&ms_data=" + msData);

        // For example, position 0 adds the cash-result callback_url, while position 2 adds none.
        if (mPosition == 0) {
            uri.append("&callback_url=jego3sxpdacashresult");
        }

        uri.append("&application_id=co.briberix.jego3s");

        if (uniqueKey != null) {
            uri.append("&unique_key=" + uniqueKey);
        }

        // Always the final parameter, after unique_key when that is present.
        uri.append("&store_info=y");

        return Uri.parse(uri.toString());
    }
}

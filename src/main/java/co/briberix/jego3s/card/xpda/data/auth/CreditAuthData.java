/*
 * Builds the deep-link Uri for a payment whose method is CommonInfo's CREDIT_AUTH code, carrying
 * the total, original, duty and tax amounts and installment months from a map keyed by
 * IAuthData.KEYS names. Unlike the other request types it takes no position, so the callback_url
 * is fixed. setVANData or setPGData must be called before getUri, which returns null otherwise.
 */
package co.briberix.jego3s.card.xpda.data.auth;

import android.net.Uri;

import co.briberix.jego3s.card.xpda.data.CommonInfo;
import co.briberix.jego3s.card.xpda.data.service.PGData;
import co.briberix.jego3s.card.xpda.data.service.VanData;

import java.util.Map;

public class CreditAuthData implements IAuthData {
    private VanData vanData;
    private PGData pgData;

    private String paymentMethod = "";
    private String totAmt = "";
    private String orgAmt = "";
    private String dutyAmt = "";
    private String taxAmt = "";
    private String insMon = "";

    private String uniqueKey = "";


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
     * Fields whose keys are absent become null and reach the Uri as "null", except uniqueKey,
     * which is then skipped.
     */
    public CreditAuthData(Map<String, String> payData) {
        paymentMethod = CommonInfo.PAYMENT_METHOD.CREDIT_AUTH.getCode();
        totAmt = payData.get(KEYS.TOT_AMT.name());
        orgAmt = payData.get(KEYS.ORG_AMT.name());
        dutyAmt = payData.get(KEYS.DUTY_AMT.name());
        taxAmt = payData.get(KEYS.TAX_AMT.name());
        insMon = payData.get(KEYS.INS_MON.name());
        uniqueKey = payData.get(KEYS.UNIQUE_KEY.name());
    }

    @Override
    public Uri getUri() {
        StringBuilder uri = new StringBuilder("checkmobileitwell://default?");

        // VAN data wins when both are set; the PG path adds encoded order and product names but no
        // order number.
        if (vanData != null) {
            uri.append("&device_id=" + vanData.getDeviceId());
            uri.append("&business_no=" + vanData.getBusinessNo());
            uri.append("&mode=" + vanData.getMode());
        } else if (pgData != null) {
            uri.append("&device_id=" + pgData.getPGDeviceId());
            uri.append("&business_no=" + pgData.getPGBusinessNo());
            uri.append("&mode=" + pgData.getMode());

            // Uri.encode escapes spaces and reserved characters so a name cannot split the query
            // into extra parameters.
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
        uri.append("&tot_amt=" + totAmt);
        uri.append("&org_amt=" + orgAmt);
        uri.append("&duty_amt=" + dutyAmt);
        uri.append("&tax_amt=" + taxAmt);
        uri.append("&ins_mon=" + insMon);
        // Always sent, since this type has no position to vary it.
        uri.append("&callback_url=xpdacardresult");
        uri.append("&application_id=co.briberix.jego3s");

        if (uniqueKey != null) {
            uri.append("&unique_key=" + uniqueKey);
        }

        // Appended last, after the optional unique_key.
        uri.append("&store_info=y");

        return Uri.parse(uri.toString());
    }

}

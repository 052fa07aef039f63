/*
 * Common contract for the payment and cancel request types: each receives VAN or PG service data
 * through chainable setters, then renders itself as a Uri.
 */
package co.briberix.jego3s.card.xpda.data.auth;

import android.net.Uri;

import co.briberix.jego3s.card.xpda.data.service.PGData;
import co.briberix.jego3s.card.xpda.data.service.VanData;

public interface IAuthData {
    Uri getUri();
    IAuthData setVANData(VanData vanData);
    IAuthData setPGData(PGData pgData);

    /**
     * Its constant names are the map keys the request constructors look up.
     */
    static enum KEYS {
        APP_NO,
        TOT_AMT,
        ORG_AMT,
        DUTY_AMT,
        TAX_AMT,
        INS_MON,

        TRADE_TYPE,
        TX_DT,

        MS_DATA,

        TRADE_OPTION,

        CARD_NO,
        CC_NAME,
        CARD_GBN,
        CANCEL_REASON,

        UNIQUE_KEY,
    }
}

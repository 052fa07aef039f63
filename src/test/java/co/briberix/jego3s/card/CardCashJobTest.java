/*
 * Issues cash receipts from CardMainAct's cash-receipt button on three terminals: xpda talks to
 * the KCP app by link, ksnet_btic0 by activity result, and spp-r215 to the Bixolon app by link.
 * cashScreen logs in, stores the terminal kind, follows the button to the given screen class and
 * types the customer's phone number. Each test then types a sum and presses approval. It checks
 * the request the screen sends, feeds in the app's answer the way that app returns it, and reads
 * the result screen and the approval_details row.
 */
package co.briberix.jego3s.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import co.briberix.jego3s.R;
import co.briberix.jego3s.card.xpda.XPDACashCardAct;
import co.briberix.jego3s.card.xpda.XPDACashResultAct;

/** Cash receipt issue from CardMainAct "현금영수증발급", on the terminal chosen in 환경설정. */
public class CardCashJobTest extends CardTest {

    /** CardMainAct's cash receipt button: the screen it opens for terminal KIND, with the customer's phone number. */
    <T extends Activity> ActivityController<T> cashScreen(String kind, Class<T> cls) throws Exception {
        // The terminal kind stored here has to match the screen class the caller passes, because
        // the Intent the button starts is used to build that class.
        CardMainAct main = cardMain(kind);
        click(main, R.id.main_button_cash_receipt_issue);
        // setup takes the new screen through create, start and resume, so its views exist before
        // typing.
        ActivityController<T> c = Robolectric.buildActivity(cls, next(main)).setup();
        // This phone number reappears in every request as ms_data, ReceiptNo or identityInfo.
        type(c.get(), R.id.etxt_user_number, "01012345678");
        return c;
    }

    @Test
    public void xpdaIssuesCashReceipt() throws Exception {
        ActivityController<XPDACashCardAct> c = cashScreen("xpda", XPDACashCardAct.class);
        XPDACashCardAct cash = c.get();
        type(cash, R.id.etxt_sum, "11000");
        click(cash, R.id.btn_approval);
        Uri sent = next(cash).getData();
        // For a sum of 11000 the tax expected is 1000, 11000/11. The callback_url is the scheme
        // the KCP answer below is built on.
        assertEquals("cash_auth|11000|1000|01012345678|jego3sxpdacashresult", sent.getQueryParameter("payment_method") + "|"
                + sent.getQueryParameter("tot_amt") + "|" + sent.getQueryParameter("tax_amt") + "|" + sent.getQueryParameter("ms_data")
                + "|" + sent.getQueryParameter("callback_url"));

        // the KCP app answers the open screen (singleTask), the manifest sends its link there
        Uri answer = Uri.parse("jego3sxpdacashresult://default?payment_method=cash_auth&result=1&message=&ms_data=01012345678"
                + "&trade_type=10&cc_name=소득공제&tx_dt=240315093000&card_gbn=0&app_no=50012345&tot_amt=11000");
        // newIntent delivers the answer to the cash screen that is already open, and routed first
        // asserts that the manifest resolves the scheme to XPDACashCardAct.
        c.newIntent(routed(XPDACashCardAct.class, answer));
        // The result screen is built from the Intent the cash screen starts after it reads the
        // answer.
        XPDACashResultAct res = Robolectric.buildActivity(XPDACashResultAct.class, next(cash)).setup().get();
        assertEquals("50012345", text(res, R.id.approval_result_auth_number));
        // tx_dt 240315093000 is shown as 2024-03-15 09:30:00.
        assertEquals("2024-03-15 09:30:00", text(res, R.id.approval_result_auth_date));
        // For a cash receipt the card_number column holds the customer's phone number,
        // 01012345678.
        assertEquals("현금영수증발행|01012345678|50012345|11000|2024-03-15 09:30:00",
                row("SELECT trade_type, card_number, auth_number, auth_sum, auth_date FROM approval_details"));
    }

    @Test
    public void xpdaRefusalShown() throws Exception {
        ActivityController<XPDACashCardAct> c = cashScreen("xpda", XPDACashCardAct.class);
        type(c.get(), R.id.etxt_sum, "11000");
        click(c.get(), R.id.btn_approval);
        next(c.get());
        // result=0 marks a refusal, and its message text is what the dialog is expected to show.
        c.newIntent(routed(XPDACashCardAct.class, Uri.parse("jego3sxpdacashresult://default?payment_method=cash_auth&result=0&message=한도초과")));
        dialog("한도초과");
        // A refusal opens no result screen.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void ksnetIssuesCashReceipt() throws Exception {
        KscicCashCardAct cash = cashScreen("ksnet_btic0", KscicCashCardAct.class).get();
        type(cash, R.id.etxt_sum, "11000");
        click(cash, R.id.btn_approval);
        Intent app = next(cash);
        // The KSNET request is a HashMap of byte arrays under AdminInfo_Hash, read back as
        // Strings.
        java.util.HashMap<?, ?> sent = (java.util.HashMap<?, ?>) app.getSerializableExtra("AdminInfo_Hash");
        assertEquals("01012345678", new String((byte[]) sent.get("ReceiptNo")));
        // The amounts are zero-padded to 12 digits: tax 1000 and tax-free 0 for the sum of 11000.
        assertEquals("000000001000|000000000000", new String((byte[]) sent.get("TaxAmount")) + "|" + new String((byte[]) sent.get("FreeAmount")));
        // The KSNET answer arrives as an activity result whose "result" extra is the map ksnet
        // builds, with Status O.
        shadowOf(cash).receiveResult(app, Activity.RESULT_OK, new Intent().putExtra("result", ksnet("50012345")));
        KscicResultAct res = Robolectric.buildActivity(KscicResultAct.class, next(cash)).setup().get();
        assertEquals("50012345", text(res, R.id.approval_result_auth_number));
        assertEquals("현금영수증발행|01012345678|50012345|11000", row("SELECT trade_type, card_number, auth_number, auth_sum FROM approval_details"));
    }

    @Test
    public void bixolonIssuesCashReceipt() throws Exception {
        installApp("com.bixolon.icpayksn");
        BixolonCashCardAct cash = cashScreen("spp-r215", BixolonCashCardAct.class).get();
        click(cash, R.id.btn_approval);
        // Pressing approval with the sum still empty only raises this toast and starts nothing.
        assertEquals("금액을 입력해주세요.", ShadowToast.getTextOfLatestToast()); // nothing typed yet
        assertNull(shadowOf(cash).getNextStartedActivity());
        type(cash, R.id.etxt_sum, "11000");
        click(cash, R.id.btn_approval);
        String sent = next(cash).getData().toString();
        // The phone number is sent as identityInfo, and cash_card_result is the scheme the answer
        // returns on.
        assertTrue(sent, sent.contains("\"Attributes.identityInfo\":\"01012345678\"") && sent.contains("cash_card_result:"));

        BixolonCashCardResultAct res = link(BixolonCashCardResultAct.class, bixolon("cash_card_result", "0210", "50012345", "Finish")).get();
        // Unlike xpda and KSNET, the Bixolon row stores the masked card number from answer field
        // 24 as card_number, not the phone number.
        waitRow("현금영수증발행|9411-12**-****-1234|50012345|11000", "SELECT trade_type, card_number, auth_number, auth_sum FROM approval_details");
        // The result screen fills in the auth number later, so the test waits for it.
        waitFor(() -> text(res, R.id.approval_result_auth_number).equals("50012345"));
    }

    @Test
    public void bixolonIssuesBusinessCashReceipt() throws Exception {
        installApp("com.bixolon.icpayksn");
        BixolonCashCardAct cash = cashScreen("spp-r215", BixolonCashCardAct.class).get();
        // Choosing the licensee option turns this into a business receipt, and the business number
        // 1234567890 then replaces the phone number.
        click(cash, R.id.rbtn_licensee);
        type(cash, R.id.etxt_user_number, "1234567890");
        type(cash, R.id.etxt_sum, "11000");
        click(cash, R.id.btn_approval);
        String sent = next(cash).getData().toString();
        assertTrue(sent, sent.contains("\"Attributes.identityInfo\":\"1234567890\"") && sent.contains("\"Attributes.isBusiness\":\"YES\""));
    }
}

/*
 * Drives a Bixolon card payment from a receipt through to the receipt print. cardReceipt supplies
 * the Intent that builds BixolonCardPaymentAct, and its next button starts the terminal app with a
 * paymentApp link. The app's answer then comes back as a link that the manifest must route to
 * BixolonResultAct. Each test calls installApp first, so the package has a launcher screen on the
 * device. The tests check the saved rows and the print Intent, a deposit that fails, and a refused
 * payment that saves nothing.
 */
package co.briberix.jego3s.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import co.briberix.jego3s.R;

/** Card payment through the Bixolon terminal app (com.bixolon.icpayksn), its answer link and the receipt. */
public class CardBixolonJobTest extends CardTest {

    @Test
    public void cardPaymentOnReceiptSavesItAndPrintsReceipt() throws Exception {
        installApp("com.bixolon.icpayksn");
        exec(db, "UPDATE credit_card SET biztype = 1"); // the card companies Login2Act loads
        BixolonCardPaymentAct pay = Robolectric.buildActivity(BixolonCardPaymentAct.class, (Intent) cardReceipt("spp-r215")[1]).setup().get();
        click(pay, R.id.card_payment_btn_next);
        Intent app = next(pay);
        assertEquals("com.bixolon.icpayksn", app.getPackage());
        String sent = app.getData().toString();
        // The request is a JSON-bearing link that carries the receipt's 11000 as
        // Attributes.amount, and payment_result_3s as the scheme the answer must come back on.
        assertTrue(sent, sent.startsWith("paymentApp://?") && sent.contains("\"Attributes.amount\":\"11000\"")
                && sent.contains("payment_result_3s:"));

        // The answer has telegram code 0210, auth number 30012345 in field 14 and result Finish,
        // and link also asserts that the manifest sends payment_result_3s to BixolonResultAct.
        BixolonResultAct res = link(BixolonResultAct.class, bixolon("payment_result_3s", "0210", "30012345", "Finish")).get();
        // Saving happens off the main thread, so the rows are read only once the print prompt
        // shows.
        waitFor(() -> "영수증을 출력 하시겠습니까?".equals(shown()));
        // Customer 7 and the card name from the answer's fields are saved, with 11000 stored to
        // four decimals and the auth number in remarks.
        assertEquals("7|1|1|국민카드|11000.0000|30012345", row("SELECT ccode, dealtype, subcode, submemo, amount, remarks FROM receive"));
        // The answer's date field 240315093000 is stored as 2024-03-15 09:30:00, and F1234 comes
        // from field 16.
        assertEquals("신용카드결제|30012345|11000|2024-03-15 09:30:00|F1234",
                row("SELECT trade_type, auth_number, auth_sum, auth_date, franchise_number FROM approval_details"));
        assertEquals("30012345|9411-12**-****-1234", row("SELECT agreeno, cardno FROM vanindata"));

        // Pressing the positive button of the prompt makes the result screen start a print Intent,
        // which next then returns.
        dialog("영수증을 출력").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String print = next(res).getData().toString();
        // The printed amount carries a thousands separator: 11000 prints as 11,000.
        assertTrue(print, print.contains("영  수  증") && print.contains("승인번호: 30012345") && print.contains("11,000"));
    }

    @Test
    public void refusedDepositIsReported() throws Exception {
        installApp("com.bixolon.icpayksn");
        BixolonCardPaymentAct pay = Robolectric.buildActivity(BixolonCardPaymentAct.class, (Intent) cardReceipt("spp-r215")[1]).setup().get();
        click(pay, R.id.card_payment_btn_next);
        next(pay);
        exec(db, "DROP TABLE receive"); // the server refuses the deposit
        link(BixolonResultAct.class, bixolon("payment_result_3s", "0210", "30012345", "Finish"));
        // The print prompt still appears after the failed save, so the failure shows only as the
        // toast with code [6].
        waitFor(() -> "영수증을 출력 하시겠습니까?".equals(shown()));
        assertEquals("[6] 결제 내역 저장 중 오류가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPaymentSavesNothing() throws Exception {
        installApp("com.bixolon.icpayksn");
        cardReceipt("spp-r215");
        // Only the receipt setup runs here; the answer has an empty auth number and the result
        // PaymentError.
        link(BixolonResultAct.class, bixolon("payment_result_3s", "0210", "", "PaymentError"));
        waitFor(() -> true);
        // The expected text is field 12 and field 13 of the bixolon answer joined by a space,
        // "신용승인" plus "한도초과", and dialog matches on the start of the message.
        dialog("신용승인 한도초과"); // the app's reason, shown as it gave it
        // row gives null when the query returns no row, so both tables stay empty.
        assertNull(row("SELECT * FROM receive"));
        assertNull(row("SELECT * FROM approval_details"));
    }
}

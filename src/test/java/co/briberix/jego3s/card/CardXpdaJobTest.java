/*
 * Tests card payment on the xPDA reader. XPDACardPaymentAct sends a checkmobileitwell URI to the
 * KCP app, and the KCP answer, linked to XPDAResultAct, books the receipt and approval rows. MyApp
 * keeps the pending request from sending until booking, which is what lets MainAct offer to send
 * it again when the answer never arrived. The other tests cover a deposit the server refuses,
 * duty-free amounts and printing two receipt copies without blocking the screen.
 */
package co.briberix.jego3s.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.briberix.jego3s.MainAct;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

/** Card payment on the xPDA reader through the KCP app (checkmobileitwell link, answer xpdacardresult). */
public class CardXpdaJobTest extends CardTest {

    @Test
    public void cardPaymentOnReceiptSavesIt() throws Exception {
        // The second element of what cardReceipt returns is the payment screen's Intent.
        XPDACardPaymentAct pay = Robolectric.buildActivity(XPDACardPaymentAct.class, (Intent) cardReceipt("xpda")[1]).setup().get();
        click(pay, R.id.card_payment_btn_next);
        Uri sent = next(pay).getData();
        assertEquals("checkmobileitwell", sent.getScheme());
        // The 11000 total and its 1000 tax go out as whole numbers, with the callback name that
        // XPDAResultAct answers on.
        assertEquals("van|credit_auth|11000|1000|xpdacardresult", sent.getQueryParameter("mode") + "|" + sent.getQueryParameter("payment_method")
                + "|" + sent.getQueryParameter("tot_amt") + "|" + sent.getQueryParameter("tax_amt") + "|" + sent.getQueryParameter("callback_url"));
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertEquals(2, app.FinduKeyForXPDA()); // the request kept until the answer is booked

        // The KCP answer for approval 30012345 is delivered as a link to XPDAResultAct.
        link(XPDAResultAct.class, kcpApproval("30012345"));
        waitFor(() -> "영수증을 출력 하시겠습니까?".equals(shown()));
        // The receipt row takes customer 7, the card name in submemo and the approval number in
        // remarks.
        assertEquals("7|1|국민카드|11000.0000|30012345", row("SELECT ccode, dealtype, submemo, amount, remarks FROM receive"));
        assertEquals("신용카드결제|30012345|11000|F1234|sale:0",
                row("SELECT trade_type, auth_number, auth_sum, franchise_number, remarks FROM approval_details"));
        assertEquals("국민카드", row(VANOUT_CARD));
        // After booking, the kept request is gone, so a later MainAct start finds nothing to
        // recover.
        assertEquals(0, app.FinduKeyForXPDA());
    }

    @Test
    public void refusedDepositIsNotReportedAsCompleted() throws Exception {
        XPDACardPaymentAct pay = Robolectric.buildActivity(XPDACardPaymentAct.class, (Intent) cardReceipt("xpda")[1]).setup().get();
        click(pay, R.id.card_payment_btn_next);
        next(pay);
        exec(db, "DROP TABLE receive"); // the server refuses the deposit
        link(XPDAResultAct.class, kcpApproval("30012345"));
        waitFor(() -> "영수증을 출력 하시겠습니까?".equals(shown()));
        // The print question still appears; only this toast reports that saving failed, with no
        // completion message.
        assertEquals("[6] 결제 내역 저장 중 오류가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dutyFreePaymentSendsNoTax() throws Exception {
        XPDACardPaymentAct pay = Robolectric.buildActivity(XPDACardPaymentAct.class, (Intent) cardReceipt("xpda")[1]).setup().get();
        // With duty-free chosen, tax_amt goes out as 0 while tot_amt stays 11000.
        click(pay, R.id.rbtn_duty_free);
        click(pay, R.id.card_payment_btn_next);
        Uri sent = next(pay).getData();
        assertEquals("11000|0", sent.getQueryParameter("tot_amt") + "|" + sent.getQueryParameter("tax_amt"));
    }

    @Test
    public void missedRecordIsRecoveredFromMain() throws Exception {
        XPDACardPaymentAct pay = Robolectric.buildActivity(XPDACardPaymentAct.class, (Intent) cardReceipt("xpda")[1]).setup().get();
        click(pay, R.id.card_payment_btn_next);
        Uri sent = next(pay).getData();
        // the KCP app approved, but its answer never came back: the next start of MainAct finds the kept request
        MainAct main = main();
        // The negative button is the one that leads on to the recovery Intent read below.
        dialog("카드결제는 정상처리 되었으나, 기록이 누락된 내역이 확인 되었습니다.").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent again = next(main);
        // The flag marks the payment screen as started for recovery, and there it resends the kept
        // request instead of asking for a new payment.
        assertEquals(1, again.getIntExtra("XPDACardResult", 0));
        XPDACardPaymentAct re = Robolectric.buildActivity(XPDACardPaymentAct.class, again).setup().get();
        assertEquals(sent, next(re).getData()); // the same request again: the KCP app answers its unique_key
        assertTrue(re.isFinishing());

        // The late answer is then booked like a normal one.
        link(XPDAResultAct.class, kcpApproval("30012345"));
        waitRow("7|30012345", "SELECT ccode, remarks FROM receive");
        waitRow("신용카드결제|30012345", "SELECT trade_type, auth_number FROM approval_details");
    }

    @Test
    public void printingTwoReceiptsLeavesTheScreenWithoutWaitingOutTheDelay() throws Exception {
        XPDACardPaymentAct pay = Robolectric.buildActivity(XPDACardPaymentAct.class, (Intent) cardReceipt("xpda")[1]).setup().get();
        click(pay, R.id.card_payment_btn_next);
        next(pay);
        // Both copies are enabled with a two-second delay after the request has gone out, before
        // the answer arrives.
        prefs("receiptset_print_type_client", true, "receiptset_print_type_user", true, "receiptset_print_delay", "2");
        XPDAResultAct result = link(XPDAResultAct.class, kcpApproval("30012345")).get();
        waitFor(() -> "영수증을 출력 하시겠습니까?".equals(shown()));
        long tapped = System.currentTimeMillis();
        // The timing is measured from this tap, so only work done before the screen finishes
        // counts toward the two seconds.
        yes();
        assertTrue(result.isFinishing());
        assertTrue(System.currentTimeMillis() - tapped < 2000); // the two copies, two seconds apart, print in the background
    }
}

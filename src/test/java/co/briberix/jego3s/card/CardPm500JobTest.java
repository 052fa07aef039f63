/*
 * Runs a PM500 card payment from a receipt. PM500CardPaymentActivity sends a pmposapp link, and
 * the test feeds the payment app's answer back as the data of an activity result. On response code
 * 0000 the screen saves to receive, approval_details and vanoutdata and then finishes, and its
 * result is handed back to RecvEditAct. A failed save is reported by toast. A cancel on the
 * terminal shows a dialog, leaves the screen open and saves nothing.
 */
package co.briberix.jego3s.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import co.briberix.jego3s.R;
import co.briberix.jego3s.RecvEditAct;
import co.briberix.jego3s.card.pm500.PM500CardPaymentActivity;

/** Card payment on the PM500 through its payment app (pmposapp link, answered as an activity result). */
public class CardPm500JobTest extends CardTest {

    @Test
    public void cardPaymentOnReceiptSavesIt() throws Exception {
        Object[] r = cardReceipt("pm500");
        RecvEditAct recv = (RecvEditAct) r[0];
        Intent payIntent = (Intent) r[1];
        PM500CardPaymentActivity pay = Robolectric.buildActivity(PM500CardPaymentActivity.class, payIntent).setup().get();
        click(pay, R.id.card_payment_btn_next);
        Intent app = next(pay);
        Uri sent = app.getData();
        // The 11,000 receipt is split into amount 10000 and surtax 1000 under trade type F1.
        assertEquals("pmposapp|F1|10000|1000", sent.getScheme() + "|" + sent.getQueryParameter("trdtype") + "|"
                + sent.getQueryParameter("amount") + "|" + sent.getQueryParameter("surtax"));

        // pm500 builds the answer link: code 0000 with message 정상 and auth number 30012345.
        shadowOf(pay).receiveResult(app, Activity.RESULT_OK, new Intent().setData(pm500("0000", "정상", "30012345")));
        // The screen finishes only after handling an approved answer.
        waitFor(pay::isFinishing);
        assertEquals("7|1|국민카드|11000.0000|30012345", row("SELECT ccode, dealtype, submemo, amount, remarks FROM receive"));
        assertEquals("신용카드결제|30012345|11000|9411-12**-****-1234",
                row("SELECT trade_type, auth_number, auth_sum, card_number FROM approval_details"));
        // The van-out record's outcom resolves through credit_card to the card company name.
        assertEquals("국민카드", row(VANOUT_CARD));
        // Handing the payment result back lets RecvEditAct complete and finish.
        shadowOf(recv).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        waitFor(recv::isFinishing);
    }

    @Test
    public void refusedDepositIsNotReportedAsCompleted() throws Exception {
        PM500CardPaymentActivity pay = Robolectric.buildActivity(PM500CardPaymentActivity.class, (Intent) cardReceipt("pm500")[1]).setup().get();
        click(pay, R.id.card_payment_btn_next);
        Intent app = next(pay);
        exec(db, "DROP TABLE receive"); // the server refuses the deposit
        shadowOf(pay).receiveResult(app, Activity.RESULT_OK, new Intent().setData(pm500("0000", "정상", "30012345")));
        waitFor(pay::isFinishing);
        // The screen still finishes, but the toast with code [6] reports that the save failed.
        assertEquals("[6] 결제 내역 저장 중 오류가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledOnTerminalSavesNothing() throws Exception {
        PM500CardPaymentActivity pay = Robolectric.buildActivity(PM500CardPaymentActivity.class, (Intent) cardReceipt("pm500")[1]).setup().get();
        click(pay, R.id.card_payment_btn_next);
        // Response code 0022 with PAYMENT_CANCEL is how the app reports a cancel on the terminal.
        shadowOf(pay).receiveResult(next(pay), Activity.RESULT_OK, new Intent().setData(pm500("0022", "PAYMENT_CANCEL", "")));
        waitFor(() -> true);
        dialog("거래 취소");
        // After a cancel the payment screen stays open, so the payment can be tried again.
        assertFalse(pay.isFinishing());
        assertNull(row("SELECT * FROM receive"));
        assertNull(row("SELECT * FROM approval_details"));
    }
}

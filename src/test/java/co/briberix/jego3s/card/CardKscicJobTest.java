/*
 * Runs card payments through the KSNET reader app, ksnet.kscic, whose answers come back as
 * activity results. In the first test a receipt payment is made against an older server version.
 * There the approval lands in the device's SQLite approval_list, and only the result handed back
 * to RecvEditAct writes the server rows. In the second test a payment starts from CardMainAct,
 * shows its result, then is cancelled on KscicResultAct. That writes a cancel row pointing at the
 * original approval. The third checks that a sum of 5 is refused before any app starts.
 */
package co.briberix.jego3s.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import co.briberix.jego3s.R;
import co.briberix.jego3s.RecvEditAct;

/** Card payment through the KSNET reader app (ksnet.kscic), its result and cancel screens. */
public class CardKscicJobTest extends CardTest {

    @Test
    public void cardPaymentOnReceiptStoresApprovalOnDevice() throws Exception {
        exec(db, "UPDATE db_version SET ver = 19"); // older servers: approvals stay in the device's approval_list
        Object[] r = cardReceipt("ksnet_btic0");
        RecvEditAct recv = (RecvEditAct) r[0];
        Intent payIntent = (Intent) r[1];
        // RecvEditAct opens the payment screen with process_state 21.
        assertEquals(21, payIntent.getIntExtra("process_state", 0));
        KscicCardPaymentAct pay = Robolectric.buildActivity(KscicCardPaymentAct.class, payIntent).setup().get();
        click(pay, R.id.card_payment_btn_next);
        Intent ksnetApp = next(pay);
        // The KSNET app is reached by an explicit component, not a link.
        assertEquals("ksnet.kscic/ksnet.kscic.PaymentDlg", ksnetApp.getComponent().flattenToString());
        HashMap<?, ?> sent = (HashMap<?, ?>) ksnetApp.getSerializableExtra("AdminInfo_Hash");
        assertEquals("000000011000", new String((byte[]) sent.get("TotalAmount")));
        // Both amounts are zero-padded to 12 digits: 11000 total and the receipt's tax of 1000.
        assertEquals("000000001000", new String((byte[]) sent.get("TaxAmount")));

        shadowOf(pay).receiveResult(ksnetApp, Activity.RESULT_OK, new Intent().putExtra("result", ksnet("30012345")));
        // The payment screen sets its result Intent once it has handled the answer.
        waitFor(() -> shadowOf(pay).getResultIntent() != null);
        waitFor(() -> local("SELECT * FROM approval_list") != null);
        // remarks holds "sale", matching the screenType extra the receipt was opened with.
        assertEquals("신용카드결제|30012345|9411-12**-****-1234|2024-03-15 09:30:00|11000|sale",
                local("SELECT trade_type, auth_number, card_number, auth_date, auth_sum, remarks FROM approval_list"));
        // The payment screen's result has to be passed back to RecvEditAct by hand; only then does
        // it save the receipt and finish.
        shadowOf(recv).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        waitFor(recv::isFinishing);
        // Here remarks ends with a comma after the auth number.
        assertEquals("7|1|1|국민카드|11000.0000|30012345,", row("SELECT ccode, dealtype, subcode, submemo, amount, remarks FROM receive"));
        assertEquals("30012345|11000|1000.0000", row("SELECT agreeno, price, vat FROM vanindata"));
        // memno takes the FranchiseID F1234 from the answer.
        assertEquals("30012345|국민카드|F1234", row("SELECT agreeno, outcom, memno FROM vanoutdata"));
    }

    @Test
    public void paymentFromCardMainShowsResultThenCancels() throws Exception {
        CardMainAct main = cardMain("ksnet_btic0");
        click(main, R.id.main_button_payment);
        KscicCardPaymentAct pay = Robolectric.buildActivity(KscicCardPaymentAct.class, next(main)).setup().get();
        type(pay, R.id.card_payment_edittext_sum, "11000");
        click(pay, R.id.card_payment_btn_next);
        Intent ksnetApp = next(pay);
        shadowOf(pay).receiveResult(ksnetApp, Activity.RESULT_OK, new Intent().putExtra("result", ksnet("30012345")));
        KscicResultAct res = Robolectric.buildActivity(KscicResultAct.class, next(pay)).setup().get();
        assertEquals("30012345", text(res, R.id.approval_result_auth_number));
        // The result screen formats the sum as 11,000 with the unit 원.
        assertEquals("11,000원", text(res, R.id.approval_result_sum));
        // A new approval has an empty cancel_flag, hence the trailing separator.
        waitRow("신용카드결제|30012345|11000|", "SELECT trade_type, auth_number, auth_sum, cancel_flag FROM approval_details");

        // mOnClick is called directly with the cancel button's view.
        res.mOnClick(res.findViewById(R.id.approval_result_cancel));
        Intent cancel = next(res);
        HashMap<?, ?> sent = (HashMap<?, ?>) cancel.getSerializableExtra("AdminInfo_Hash");
        // The cancel request uses telegram type 0420, and AuthNum is padded, so it is trimmed
        // before comparing.
        assertEquals("0420", new String((byte[]) sent.get("TelegramType")));
        assertEquals("30012345", new String((byte[]) sent.get("AuthNum")).trim());
        // The cancel answer carries its own auth number, 30012399.
        shadowOf(res).receiveResult(cancel, Activity.RESULT_OK, new Intent().putExtra("result", ksnet("30012399")));
        KscicCancelResultAct done = Robolectric.buildActivity(KscicCancelResultAct.class, next(res)).setup().get();
        assertEquals("30012399", text(done, R.id.approval_result_auth_number));
        assertEquals("2024-03-15 09:30:00", text(done, R.id.approval_result_auth_date));
        // The cancel row keeps the original approval 30012345 in cancel_flag, and the WHERE clause
        // skips the approval row, whose cancel_flag is empty.
        waitRow("신용카드취소|30012399|30012345", "SELECT trade_type, auth_number, cancel_flag FROM approval_details WHERE cancel_flag <> ''");
    }

    @Test
    public void amountUnderTenWonIsRefused() throws Exception {
        CardMainAct main = cardMain("ksnet_btic0");
        click(main, R.id.main_button_payment);
        KscicCardPaymentAct pay = Robolectric.buildActivity(KscicCardPaymentAct.class, next(main)).setup().get();
        type(pay, R.id.card_payment_edittext_sum, "5");
        click(pay, R.id.card_payment_btn_next);
        waitFor(() -> true);
        // A sum of 5 is refused with this message before the KSNET app is opened.
        assertEquals("결제 금액을 확인해 주십시오.", shown());
        assertNull(shadowOf(pay).getNextStartedActivity());
        // row returns COUNT(*) as the string "0", so nothing was written to vanindata.
        assertTrue(row("SELECT COUNT(*) FROM vanindata").equals("0"));
    }
}

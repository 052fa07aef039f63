/*
 * Tests that deleting a card receipt from RecvListAct opens the cancellation screen for the
 * terminal kind set in preferences, and that the terminal's answer removes the receipt and records
 * the cancellation. deleteCardReceipt seeds one receipt and its approval rows, opens the list,
 * deletes the row through the long-press menu and returns the Intent that was started. Each test
 * builds that terminal's activity from the returned Intent, presses cancel and checks the request
 * that goes out. It then feeds back a canned answer and checks the database through cancelled.
 * deletePointReceipt adds point settings before calling deleteCardReceipt, and pointsTakenBack
 * checks the balances afterwards.
 */
package co.briberix.jego3s.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDate;

import co.briberix.jego3s.R;
import co.briberix.jego3s.RecvListAct;
import co.briberix.jego3s.card.pm500.PM500CardWithdrawalAct;
import co.briberix.jego3s.tbl.TblCust;

/** Deleting a card receipt in RecvListAct cancels its card approval on the terminal it was paid on. */
public class CardWithdrawalJobTest extends CardTest {
    /**
     * Set by deleteCardReceipt. The KSNET test later hands the cancellation result back to this
     * activity, so deleteCardReceipt must run before it is read.
     */
    RecvListAct list;

    /**
     * A card receipt of today for customer 7 paid on terminal KIND (approval 30012345, trade number 3, as the payment
     * stored it), then RecvListAct's long-press "삭제" on it: answers the Intent of the cancellation screen it opens.
     */
    Intent deleteCardReceipt(String kind) throws Exception {
        // Every row shares approval number 30012345 and trade number '3', and the receive row
        // keeps the approval number in remarks. An empty cancel_flag marks the approval as not yet
        // cancelled, which is what cancelled() later tells apart from the cancellation row.
        exec(db, "INSERT INTO customers (code, comp_name, ocode, biztype) VALUES (7, '가나상회', 1, 1)",
                "INSERT INTO receive (dealdate, ccode, ocode, dealtype, subcode, submemo, card_code, amount, remarks, total,"
                        + " data_creator, data_created) VALUES (CURDATE(), 7, 1, 1, 1, '국민카드', 1, 11000, '30012345', 11000, 1, NOW())",
                "INSERT INTO vanindata (code, ocode, dealidx, cashcard, cardgu, cardno, price, vat, allot, agreeno, agreedate)"
                        + " VALUES (5, 1, 0, '0', 'A', '9411-12**-****-1234', 11000, 1000, '00', '30012345', '240315093000')",
                "INSERT INTO vanoutdata (ocode, dealidx, agreedate, agreeweek, agreeno, memno, memcom, tradeno)"
                        + " VALUES (1, 0, '240315093000', '5', '30012345', 'F1234', '국민카드', '3')",
                "INSERT INTO approval_details (trade_number, licensee_name, licensee_number, licensee_owner, licensee_address,"
                        + " licensee_phone, trade_type, card_name, card_number, installment, auth_number, auth_date, card_comp,"
                        + " cancel_flag, franchise_number, tax_mode, auth_sum, remarks, data_created, data_creator)"
                        + " VALUES ('3', '본사', '1234567890', '홍길동', '서울', '0212345678', '신용카드결제', '국민카드',"
                        + " '9411-12**-****-1234', '00', '30012345', '2024-03-15 09:30:00', '국민카드', '', 'F1234', 1, 11000, 'sale:0', NOW(), 1)");
        login();
        // The device kind chosen here decides both which cancellation screen opens and which extra
        // name carries the trade number in the assertion below.
        prefs("card_device_kind", kind, "card_device_id", "DPT0001");
        TblCust cust = new TblCust();
        cust.code = "7";
        // The deal date is today so that the receipt inserted with CURDATE() falls in the list's
        // range, giving the one row waited for below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RecvListAct.class).putExtra("tblcust", cust).putExtra("bizmode", 1)
                .putExtra("dealdate", LocalDate.now().toString()).putExtra("ccode", "7").putExtra("saletot", 11000d)
                .putExtra("taxtot", 1000d).putExtra("curbaln", 0d).putExtra("screenType", "sale");
        list = Robolectric.buildActivity(RecvListAct.class, i).setup().get();
        ListView lv = list.findViewById(R.id.list_main);
        // The adapter fills asynchronously, so the menu is only used once the single row is in.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        list.onContextItemSelected(new RoboMenuItem(1) { // the long-press menu's "삭제" on the first row
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // onContextItemSelected takes the row from the menu info, so position 0 here
                // selects the only receipt.
                return new AdapterView.AdapterContextMenuInfo(lv, 0, 0);
            }
        });
        // Confirming the delete question is what makes the list start the cancellation screen that
        // next(list) picks up.
        dialog("정말 삭제하시겠습니까?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = next(list);
        // KSNET kinds, those whose name starts with "ksnet", carry the trade number as "tradeno"
        // and the others as "trade_number". The expected string reads approval 30012345, trade 3
        // and process_state 31; a missing process_state would read 0 and fail.
        assertEquals("30012345|3|31", open.getStringExtra("auth_number") + "|" + open.getStringExtra(kind.startsWith("ksnet") ? "tradeno" : "trade_number")
                + "|" + open.getIntExtra("process_state", 0));
        return open;
    }

    /** The receipt is gone, the cancellation stored next to the approval, the deletion logged. */
    void cancelled(boolean logged) {
        // The only row with a non-empty cancel_flag must be the cancellation, and it holds the
        // original approval number as its flag with the full 11000.
        waitRow("신용카드취소|30012345|11000", "SELECT trade_type, cancel_flag, auth_sum FROM approval_details WHERE cancel_flag <> ''");
        waitRow("0", "SELECT COUNT(*) FROM receive");
        // Only the PM500 test passes false, so its flow is not checked for a receive_log row.
        if (logged) waitRow("1", "SELECT COUNT(*) FROM receive_log");
    }

    @Test
    public void xpdaReceiptDeletedCancelsApproval() throws Exception {
        XPDACardWithdrawalAct w = Robolectric.buildActivity(XPDACardWithdrawalAct.class, deleteCardReceipt("xpda")).setup().get();
        waitFor(() -> text(w, R.id.approval_result_auth_number).equals("30012345"));
        assertEquals("11,000원", text(w, R.id.approval_result_sum));
        w.mOnClick(w.findViewById(R.id.approval_result_cancel));
        Uri sent = next(w).getData();
        // tx_dt 240315 is the first six digits of the seeded agreedate '240315093000', and
        // callback_url names the link the answer comes back on.
        assertEquals("credit_auth_cancel|30012345|240315|xpdacardcancelresult", sent.getQueryParameter("payment_method") + "|"
                + sent.getQueryParameter("app_no") + "|" + sent.getQueryParameter("tx_dt") + "|" + sent.getQueryParameter("callback_url"));
        // The KCP answer arrives as a link to the screen, just as the payment answer does.
        link(XPDACardWithdrawalAct.class, kcpCancel("xpdacardcancelresult", "30012345"));
        cancelled(true);
        assertEquals("국민카드", row(VANOUT_CARD));
        // the card name and the approval number of the answer land in their own columns
        waitRow("국민카드|30012345", "SELECT d.card_name, v.agreeno FROM approval_details d, vanindata v WHERE d.cancel_flag <> '' AND v.cashcard = '1'");
    }

    @Test
    public void bixolonReceiptDeletedCancelsApproval() throws Exception {
        // The Bixolon flow is run with the com.bixolon.icpayksn package present.
        installApp("com.bixolon.icpayksn");
        BixolonCardWithdrawalAct w = Robolectric.buildActivity(BixolonCardWithdrawalAct.class, deleteCardReceipt("spp-r215")).setup().get();
        waitFor(() -> text(w, R.id.approval_result_auth_number).equals("30012345"));
        w.mOnClick(w.findViewById(R.id.approval_result_cancel));
        String sent = next(w).getData().toString();
        // The request URI must carry the approval number and the result callback name for the
        // answer to be matched.
        assertTrue(sent, sent.contains("30012345") && sent.contains("only_payment_cancel_result_3s:"));
        link(BixolonCardWithdrawalAct.class, bixolon("only_payment_cancel_result_3s", "0430", "30012345", "Finish"));
        cancelled(true);
    }

    @Test
    public void pm500ReceiptDeletedCancelsApproval() throws Exception {
        PM500CardWithdrawalAct w = Robolectric.buildActivity(PM500CardWithdrawalAct.class, deleteCardReceipt("pm500")).setup().get();
        waitFor(() -> text(w, R.id.approval_result_auth_number).equals("30012345"));
        w.mOnClick(w.findViewById(R.id.approval_result_cancel));
        Intent app = next(w);
        assertEquals("F2|30012345", app.getData().getQueryParameter("trdtype") + "|" + app.getData().getQueryParameter("org_approval_no"));
        // PM500 answers through an activity result on the request Intent rather than through a
        // link.
        shadowOf(w).receiveResult(app, Activity.RESULT_OK, new Intent().setData(pm500("0000", "정상", "30012345")));
        cancelled(false);
        assertEquals("국민카드", row(VANOUT_CARD));
    }

    @Test
    public void ksnetReceiptDeletedCancelsApproval() throws Exception {
        Intent open = deleteCardReceipt("ksnet_btic0");
        // The "ok" in recv_cancel makes KscicResultAct send the cancellation as soon as it opens,
        // so there is no cancel button to press.
        assertEquals("ok", open.getStringExtra("recv_cancel"));
        KscicResultAct w = Robolectric.buildActivity(KscicResultAct.class, open).setup().get();
        Intent app = next(w); // the cancellation goes to the KSNET app at once
        java.util.HashMap<?, ?> sent = (java.util.HashMap<?, ?>) app.getSerializableExtra("AdminInfo_Hash");
        // Telegram type 0420 with the 11000 total zero-padded to twelve digits, as 000000011000.
        assertEquals("0420|000000011000", new String((byte[]) sent.get("TelegramType")) + "|" + new String((byte[]) sent.get("TotalAmount")));
        shadowOf(w).receiveResult(app, Activity.RESULT_OK, new Intent().putExtra("result", ksnet("30012345")));
        // The database is only checked once KscicResultAct has finished with the answer.
        waitFor(w::isFinishing);
        cancelled(true);
        // Passing KscicResultAct's result back to the list is what empties it.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        ListView lv = list.findViewById(R.id.list_main);
        waitFor(() -> lv.getAdapter().getCount() == 0);
    }

    /**
     * deleteCardReceipt with points kept: customer 7 holds 1,000 points and its card receipt saved 100, customer 8
     * holds 500. Answers the Intent of the cancellation screen.
     */
    Intent deletePointReceipt(String kind) throws Exception {
        // The ALTERs give every customer and receive row inserted afterwards 1000 points and a
        // savepoint of 100. deleteCardReceipt's inserts name neither column, so customer 7 and its
        // receipt take these defaults, and the ALTERs must run before those inserts.
        exec(db, "INSERT INTO options (optname, optvalue) VALUES ('addon_포인트관리', '931745'), ('포인트관리_3s', '1')",
                "INSERT INTO customers (code, comp_name, ocode, biztype, cur_pt) VALUES (8, '다라상사', 1, 1, 500)",
                "ALTER TABLE customers ALTER cur_pt SET DEFAULT 1000", "ALTER TABLE receive ALTER savepoint SET DEFAULT 100");
        return deleteCardReceipt(kind);
    }

    /** The cancelled receipt's points come off its own customer only. */
    void pointsTakenBack() {
        // 1000 held minus the 100 the receipt saved gives 900, which the column returns with four
        // decimals.
        waitRow("900.0000", "SELECT cur_pt FROM customers WHERE code = 7");
        // Customer 8 set its 500 explicitly and must come out unchanged.
        assertEquals("500.0000", row("SELECT cur_pt FROM customers WHERE code = 8"));
    }

    @Test
    public void xpdaCancellationTakesPointsFromItsCustomer() throws Exception {
        XPDACardWithdrawalAct w = Robolectric.buildActivity(XPDACardWithdrawalAct.class, deletePointReceipt("xpda")).setup().get();
        waitFor(() -> text(w, R.id.approval_result_auth_number).equals("30012345"));
        w.mOnClick(w.findViewById(R.id.approval_result_cancel));
        // The request is taken off the queue unchecked; its contents are covered by
        // xpdaReceiptDeletedCancelsApproval.
        next(w);
        link(XPDACardWithdrawalAct.class, kcpCancel("xpdacardcancelresult", "30012345"));
        cancelled(true);
        pointsTakenBack();
    }

    @Test
    public void bixolonCancellationTakesPointsFromItsCustomer() throws Exception {
        installApp("com.bixolon.icpayksn");
        BixolonCardWithdrawalAct w = Robolectric.buildActivity(BixolonCardWithdrawalAct.class, deletePointReceipt("spp-r215")).setup().get();
        waitFor(() -> text(w, R.id.approval_result_auth_number).equals("30012345"));
        w.mOnClick(w.findViewById(R.id.approval_result_cancel));
        next(w);
        link(BixolonCardWithdrawalAct.class, bixolon("only_payment_cancel_result_3s", "0430", "30012345", "Finish"));
        cancelled(true);
        pointsTakenBack();
    }
}

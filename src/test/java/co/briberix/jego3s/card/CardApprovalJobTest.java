/*
 * Robolectric tests walk an approval from CardMainAct's history list into each terminal's result
 * screen and cancel it there. Each test seeds one approval, either as a server row in
 * approval_details or, after lowering db_version, as a device row in approval_list. openFirst
 * opens the list, clicks its only row and returns the intent for the result screen. The test then
 * builds that screen, checks the cancel request it sends, and feeds back the terminal's reply. The
 * reply arrives through link, receiveResult or newIntent, depending on how that terminal answers.
 * The stored cancel row is then awaited by polling.
 */
package co.briberix.jego3s.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import co.briberix.jego3s.R;
import co.briberix.jego3s.card.pm500.PM500OnlyPaymentResult;
import co.briberix.jego3s.card.xpda.XPDACashResultAct;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;

/** Approval history (CardMainAct "목록"), the approval shown again from it and cancelled there. */
public class CardApprovalJobTest extends CardTest {
    /**
     * Set by openFirst and kept, so the KSNET test can long-press the same history after
     * cancelling.
     */
    ApprovalListAct list;

    /** A card approval of 11,000 a payment stored today on the server (trade number 3, approval 30012345). */
    void approvalOnServer() throws Exception {
        approvalOnServer("신용카드결제", "9411-12**-****-1234");
    }

    void approvalOnServer(String tradeType, String cardNumber) throws Exception {
        // auth_date comes from the database's current time, so the approval is dated today. The
        // two arguments are pasted into the statement between single quotes.
        exec(db, "INSERT INTO approval_details (trade_number, licensee_name, licensee_number, licensee_owner, licensee_address,"
                + " licensee_phone, trade_type, card_name, card_number, installment, auth_number, auth_date, card_comp,"
                + " cancel_flag, franchise_number, tax_mode, auth_sum, remarks, data_created, data_creator)"
                + " VALUES ('3', '본사', '1234567890', '홍길동', '서울', '0212345678', '" + tradeType + "', '국민카드', '" + cardNumber + "',"
                + " '00', '30012345', DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'), '국민카드', '', 'F1234', 1, 11000, 'sale:0', NOW(), 1)");
    }

    /** CardMainAct "목록" with terminal KIND: the history shown, its first row clicked; answers the screen it opens. */
    Intent openFirst(String kind) throws Exception {
        CardMainAct main = cardMain(kind);
        click(main, R.id.main_button_list);
        list = Robolectric.buildActivity(ApprovalListAct.class, next(main)).setup().get();
        ListView lv = list.findViewById(R.id.approval_list);
        // The rows arrive after setup returns, so this polls. It requires exactly one row, so
        // position 0 is surely the seeded approval.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // The click uses a row view built by the adapter itself, as the list would show it.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent open = next(list);
        // The list opens the result screen in reissue mode and marks that it came from the list.
        // Approval and trade number are joined with | so one assertion shows both.
        assertTrue(open.getBooleanExtra("reissue", false) && open.getBooleanExtra("list", false));
        assertEquals("30012345|3", open.getStringExtra("auth_number") + "|" + open.getStringExtra("trade_number"));
        return open;
    }

    @Test
    public void xpdaApprovalShownAgainAndCancelled() throws Exception {
        approvalOnServer();
        XPDAOnlyPaymentResult res = Robolectric.buildActivity(XPDAOnlyPaymentResult.class, openFirst("xpda")).setup().get();
        waitFor(() -> text(res, R.id.approval_result_auth_number).equals("30012345"));
        assertEquals("11,000원", text(res, R.id.approval_result_sum));
        assertEquals("9411-12**-****-1234", text(res, R.id.approval_result_card_number));

        res.mOnClick(res.findViewById(R.id.approval_result_cancel));
        Uri sent = next(res).getData();
        // Four query parameters of the KCP request are joined into one string, checking the cancel
        // method, original approval, amount and callback together.
        assertEquals("credit_auth_cancel|30012345|11000|xpdacardcancelresultmain", sent.getQueryParameter("payment_method") + "|"
                + sent.getQueryParameter("app_no") + "|" + sent.getQueryParameter("tot_amt") + "|" + sent.getQueryParameter("callback_url"));
        // kcpCancel builds the app's reply for that callback and approval, and link starts a fresh
        // result screen with it.
        XPDAOnlyPaymentResult done = link(XPDAOnlyPaymentResult.class, kcpCancel("xpdacardcancelresultmain", "30012345")).get();
        // waitRow polls until the query yields exactly these joined columns. cancel_flag holds the
        // original approval number of the cancelled sale.
        waitRow("신용카드취소|30012345|11000|30012345", "SELECT trade_type, auth_number, auth_sum, cancel_flag FROM approval_details WHERE cancel_flag <> ''");
        assertEquals("국민카드", row(VANOUT_CARD));
        assertEquals("30012345", text(done, R.id.approval_result_auth_number));
    }

    @Test
    public void bixolonApprovalCancelled() throws Exception {
        approvalOnServer();
        // The screen sends its request only once this package is present on the device.
        installApp("com.bixolon.icpayksn");
        BixolonOnlyPaymentResult res = Robolectric.buildActivity(BixolonOnlyPaymentResult.class, openFirst("spp-r215")).setup().get();
        waitFor(() -> text(res, R.id.approval_result_auth_number).equals("30012345"));
        res.mOnClick(res.findViewById(R.id.approval_result_cancel));
        String sent = next(res).getData().toString();
        // The whole sent link is the assertion message, so a failure shows what went out.
        assertTrue(sent, sent.contains("\"Attributes.approvalNo\":\"30012345\"") && sent.contains("only_payment_result_3s:"));
        link(BixolonOnlyPaymentResult.class, bixolon("only_payment_result_3s", "0430", "30012345", "Finish"));
        waitRow("신용카드취소|30012345|11000", "SELECT trade_type, auth_number, auth_sum FROM approval_details WHERE cancel_flag <> ''");
    }

    @Test
    public void pm500ApprovalCancelled() throws Exception {
        approvalOnServer();
        PM500OnlyPaymentResult res = Robolectric.buildActivity(PM500OnlyPaymentResult.class, openFirst("pm500")).setup().get();
        waitFor(() -> text(res, R.id.approval_result_auth_number).equals("30012345"));
        res.mOnClick(res.findViewById(R.id.approval_result_cancel));
        Intent app = next(res);
        assertEquals("F2|30012345", app.getData().getQueryParameter("trdtype") + "|" + app.getData().getQueryParameter("org_approval_no"));
        // The PM500 app's answer is handed back as an activity result whose data URI pm500 builds
        // with approval 30012345.
        shadowOf(res).receiveResult(app, Activity.RESULT_OK, new Intent().setData(pm500("0000", "정상", "30012345")));
        waitRow("신용카드취소|30012345|11000", "SELECT trade_type, auth_number, auth_sum FROM approval_details WHERE cancel_flag <> ''");
        assertEquals("국민카드", row(VANOUT_CARD));
    }

    @Test
    public void ksnetHistoryOnDeviceCancelledAndDeleted() throws Exception {
        exec(db, "UPDATE db_version SET ver = 19"); // older servers: the history is the device's approval_list
        // The device table is filled through the app's own DBManager, opened and closed around the
        // insert, with the same values as the server row.
        ContentValues v = new ContentValues();
        String[] kv = { "trade_number", "3", "licensee_name", "본사", "licensee_number", "1234567890", "licensee_owner", "홍길동",
                "licensee_address", "서울", "licensee_phone", "02", "trade_type", "신용카드결제", "card_name", "국민카드",
                "card_number", "9411-12**-****-1234", "installment", "00", "auth_number", "30012345", "cancel_flag", "",
                "auth_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "card_comp", "국민카드",
                "franchise_number", "F1234", "tax_mode", "1", "auth_sum", "11000" };
        // kv holds column and value pairs in turn; the step of two walks one pair at a time.
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        DBManager m = new DBManager(RuntimeEnvironment.getApplication(), DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
        m.open();
        m.insertQuery("approval_list", v);
        m.close();

        Intent open = openFirst("ksnet_btic0");
        // pay_type is "card" here because the row's trade type is a card payment.
        assertEquals("card", open.getStringExtra("pay_type"));
        KscicResultAct res = Robolectric.buildActivity(KscicResultAct.class, open).setup().get();
        assertEquals("30012345", text(res, R.id.approval_result_auth_number));
        assertEquals("11,000원", text(res, R.id.approval_result_sum));
        res.mOnClick(res.findViewById(R.id.approval_result_cancel));
        Intent app = next(res);
        shadowOf(res).receiveResult(app, Activity.RESULT_OK, new Intent().putExtra("result", ksnet("30012399")));
        waitFor(() -> local("SELECT * FROM approval_list WHERE cancel_flag <> ''") != null);
        assertEquals("신용카드취소|30012399|11000", local("SELECT trade_type, auth_number, auth_sum FROM approval_list WHERE cancel_flag = '30012345'"));

        // a long press on a row deletes it from the history
        ListView lv = list.findViewById(R.id.approval_list);
        // The listener is called directly for position 0, with no row view.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        dialog("선택된 거래 정보를 삭제하시겠습니까?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the cancel the table holds the sale and its cancel row. Deleting the selected one
        // leaves a count of 1.
        waitFor(() -> "1".equals(local("SELECT COUNT(*) FROM approval_list")));
    }

    @Test
    public void xpdaCashReceiptCancelled() throws Exception {
        // A cash receipt stores the phone number where a card number would go. The list then opens
        // the cash screen, as the pay_type check shows.
        approvalOnServer("현금영수증발행", "01012345678");
        Intent open = openFirst("xpda");
        assertEquals("cash", open.getStringExtra("pay_type"));
        ActivityController<XPDACashResultAct> c = Robolectric.buildActivity(XPDACashResultAct.class, open).setup();
        XPDACashResultAct res = c.get();
        waitFor(() -> text(res, R.id.approval_result_auth_number).equals("30012345"));
        res.mOnClick(res.findViewById(R.id.approval_result_cancel));
        Uri sent = next(res).getData();
        assertEquals("cash_auth_cancel|30012345|jego3sxpdacashcancelresult", sent.getQueryParameter("payment_method") + "|"
                + sent.getQueryParameter("app_no") + "|" + sent.getQueryParameter("callback_url"));
        PreferenceManager.getDefaultSharedPreferences(res).edit().putInt("card_trade_number", 5).commit(); // trades 3 and 4 came after
        // the KCP app answers the open screen (singleTask), the manifest sends its link there
        c.newIntent(routed(XPDACashResultAct.class, Uri.parse("jego3sxpdacashcancelresult://default?"
                + "payment_method=cash_auth_cancel&result=1&message=&ms_data=01012345678&trade_type=10&cc_name=소득공제"
                + "&tx_dt=240316100000&app_no=30012345&tot_amt=11000")));
        waitRow("현금영수증취소|30012345|11000", "SELECT trade_type, auth_number, auth_sum FROM approval_details WHERE cancel_flag <> ''");
        assertEquals("6", row("SELECT trade_number FROM approval_details WHERE cancel_flag <> ''")); // the next number, not one reused
    }

    @Test
    public void xpdaApprovalPrintsTwoReceiptsWithoutHoldingTheScreen() throws Exception {
        approvalOnServer();
        Intent open = openFirst("xpda");
        // Both receipt copies and a two-second delay are set before the result screen is built.
        prefs("printer_kind", "xpda", "receiptset_print_type_client", true, "receiptset_print_type_user", true, "receiptset_print_delay", "2");
        XPDAOnlyPaymentResult res = Robolectric.buildActivity(XPDAOnlyPaymentResult.class, open).setup().get();
        waitFor(() -> text(res, R.id.approval_result_auth_number).equals("30012345"));
        // The click must return in under 2000 ms, less than the delay between the two copies.
        long tapped = System.currentTimeMillis();
        click(res, R.id.approval_result_print);
        assertTrue(System.currentTimeMillis() - tapped < 2000); // the two copies, two seconds apart, print in the background
    }
}

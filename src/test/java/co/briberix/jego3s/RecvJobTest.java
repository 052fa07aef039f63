/*
 * Drives the receipt and payment screens under Robolectric against a backend database, checking
 * both what the screens show and what lands in the customers, receive and payment tables. Each
 * test seeds rows with SQL and then walks the app the way a user would: main menu, slip screen,
 * receipt list, receipt editor, or one of the inquiry screens. The helpers build the list's
 * intent, pick a customer through CustFindAct, read single values over JDBC, fake a paired Woosim
 * printer and capture the bytes sent to it. customer() must run before any screen that loads
 * customer 1, and woosimPaired() before the screen whose printing is checked.
 */
package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.sql.Connection;
import java.sql.ResultSet;

import co.briberix.jego3s.tbl.TblCust;
import co.briberix.stub.BackendServer;

/** Receipts and payments: enter/edit, delete and print, list, balance status, ledger. */
public class RecvJobTest extends AppTest {

    /**
     * Formatted by the app's own date utility so the screens' date text and the printed dates can
     * be compared with it; the print checks strip its dashes and century.
     */
    static final String TODAY = co.briberix.pub.util.DateTimeUtil.getToDay();

    /** A sales customer with an opening receivable of 50,000 that ADMIN is in charge of. */
    void customer() throws Exception {
        // The opening receivable is written twice, as the current balance and as the begin balance
        // for period 000000, so the two agree before any receipt moves cur_recvbl.
        exec(db, "INSERT INTO customers (code, code1, comp_name, comp_alias, ceo_name, comp_sn, telno, hpno, addr_m, addr_d, biztype, charge_code, charge_code2, ocode, cur_recvbl)"
                        + " VALUES (1, '000001', '가나상회', '가나', '김가나', '111-22-33333', '02-111-2222', '010-1111-2222', '서울', '1층', 1, 1, 1, 1, 50000)",
                "INSERT INTO customer_begin_balance (ccode, yyyymm, begin_recvbl) VALUES (1, '000000', 50000)");
    }

    /** The customer as the slip screen holds it (CustFindAct with get_fulldata loads it so). */
    static TblCust loaded(String code) {
        // Only the code is set; loadData(true) then fills the rest from the database, so
        // customer() must already have inserted the row.
        TblCust c = new TblCust();
        c.code = code;
        c.loadData(true);
        return c;
    }

    /**
     * Shared between helpers: fromSlip() replaces it, while recvList() creates it only when no
     * test has set it yet, so a second list reuses the same main screen.
     */
    MainAct main;

    /** The receipt list as SaleEditAct's 입금 button starts it for a slip without lines. */
    RecvListAct recvList() {
        // Reusing the main screen lets a test reopen the list after fromSlip() without starting a
        // new app session.
        if (main == null) main = main();
        Intent i = new Intent(main, RecvListAct.class);
        i.putExtra("tblcust", loaded("1"));
        i.putExtra("bizmode", 1);
        i.putExtra("dealdate", TODAY);
        i.putExtra("ccode", "1");
        // midx -1 with saletot 0 is what marks the slip as having no lines; curbaln must be put as
        // a double (50000d), or the list reading it as a double would not find it.
        i.putExtra("midx", -1);
        i.putExtra("saletot", 0);
        i.putExtra("curbaln", 50000d);
        i.putExtra("screenType", "sale");
        return Robolectric.buildActivity(RecvListAct.class, i).setup().get();
    }

    /** The slip screen of that menu with the customer picked, and the receipt list its 입금/출금 button starts for a slip without lines. */
    Intent fromSlip(String slipMenu, String customer) {
        main = main();
        // The menu title picks the slip screen's mode: 매출등록 gives a sales slip with a 입금 button,
        // 매입등록 a purchase slip whose same button pays out.
        SaleEditAct s = start(SaleEditAct.class, menu(main, slipMenu));
        pickCustomer(s, s.findViewById(R.id.txt_cust_name), customer);
        // Waits until the customer's data has finished loading in the background, because the pay
        // button's check depends on the picked customer.
        waitFor(AppTest::tasksDone);
        click(s, R.id.btn_pay);
        // With no lines on the slip the screen first asks whether to record a receipt against the
        // outstanding balance; answering yes is what starts the list.
        assertEquals("거래내역이 입력되지 않았습니다. 미수금 입금을 등록하시겠습니까?", shown());
        yes();
        Intent started = next(s);
        assertEquals(RecvListAct.class.getName(), started.getComponent().getClassName());
        // The intent is returned instead of a built activity so a test can build the list more
        // than once from the same extras.
        return started;
    }

    /** The receipt editor the list starts for its result. */
    static RecvEditAct edit(Intent started) {
        return Robolectric.buildActivity(RecvEditAct.class, started).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent started) {
        // Checking the target first makes a test fail on the wrong screen here rather than later
        // inside an unrelated assertion.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Picks a customer as the screens do: CustFindAct started for its result, one match taken at once. */
    static void pickCustomer(Activity from, android.widget.EditText name, String typed) {
        // The search editor action is what triggers the lookup; typing alone does not start
        // CustFindAct.
        name.setText(typed);
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Intent find = shadowOf(from).getNextStartedActivity();
        CustFindAct f = open(CustFindAct.class, find);
        // With exactly one match CustFindAct finishes by itself, so the test waits for that rather
        // than tapping a row.
        waitFor(f::isFinishing);
        // Handing CustFindAct's result back to the calling screen completes the round trip a real
        // startActivityForResult would make.
        shadowOf(from).receiveResult(find, Activity.RESULT_OK, shadowOf(f).getResultIntent());
    }

    static String oneIn(String database, String sql) throws Exception {
        // Opens its own connection per call so the check sees whatever the app committed; it
        // yields the first column of the first row, or null when there are no rows. Decimal
        // columns come back with four places, e.g. 30000.0000.
        try (Connection c = BackendServer.connect(database); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void receiptEnteredAndEditedMovesTheBalance() throws Exception {
        customer();
        RecvListAct list = open(RecvListAct.class, fromSlip("매출등록", "가나"));
        // no receipt yet: the list opens the editor at once
        Intent add = next(list);
        assertEquals(RecvEditAct.class.getName(), add.getComponent().getClassName());
        RecvEditAct ed = edit(add);
        // The editor fills the current balance asynchronously; 50,000 is the opening receivable,
        // so waiting for it means the customer is loaded.
        waitFor(() -> text(ed, R.id.txt_curbaln).equals("50,000"));
        assertEquals("입금액:|전미수:|현미수:", text(ed, R.id.lbl_amt) + "|" + text(ed, R.id.lbl_prebaln) + "|" + text(ed, R.id.lbl_curbaln));
        type(ed, R.id.txt_amt, "30000");
        click(ed, R.id.btn_save);
        waitFor(ed::isFinishing);
        // dealtype 0 is the cash receipt, which the list later shows as 현금.
        assertEquals("30000.0000", oneIn(db, "SELECT amount FROM receive WHERE ccode = 1 AND dealtype = 0 AND dealdate = CURDATE()"));
        // Receiving 30,000 against 50,000 leaves 20,000 outstanding.
        assertEquals("20000.0000", oneIn(db, "SELECT cur_recvbl FROM customers WHERE code = 1"));
        // Only after the editor's result is handed back does the list finish, since it was opened
        // just to add the first receipt.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(ed).getResultIntent());
        waitFor(list::isFinishing);
        settled(list);

        // opened again, the list shows it; a tap edits it
        RecvListAct again = recvList();
        ListView lv = again.findViewById(R.id.list_main);
        // The adapter fills in the background; populateItems then creates the row views the text
        // lookups below read.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).populateItems();
        assertEquals("입금액|현금", text(again, R.id.head_amt) + "|" + text(again, R.id.item_recv_typename));
        assertEquals("30,000", text(again, R.id.item_recv_amount));
        shadowOf(lv).performItemClick(0);
        Intent change = next(again);
        // A tapped row opens the editor in edit mode 'E'; the add button uses 'A'.
        assertEquals('E', change.getCharExtra("saveMode", ' '));
        RecvEditAct ed2 = edit(change);
        type(ed2, R.id.txt_amt, "25000");
        click(ed2, R.id.btn_save);
        waitFor(ed2::isFinishing);
        // The amount changes in place and no second row appears, so the edit updates the existing
        // receipt.
        assertEquals("25000.0000", oneIn(db, "SELECT amount FROM receive WHERE ccode = 1"));
        // The balance is recomputed from the original 50,000, not from 20,000: 50,000 minus 25,000
        // gives 25,000.
        assertEquals("25000.0000", oneIn(db, "SELECT cur_recvbl FROM customers WHERE code = 1"));
        shadowOf(again).receiveResult(change, Activity.RESULT_OK, shadowOf(ed2).getResultIntent());
        settled(again);
        shadowOf(lv).populateItems();
        assertEquals("25,000", text(again, R.id.item_recv_amount));
    }

    /** With amounts in decimals, a discount begun with its decimal point counts as 0. */
    @Test
    public void discountBegunWithThePointInDecimalAmounts() throws Exception {
        customer();
        // The option sets amounts to two decimal places, which is what lets a lone point be typed
        // into the discount field.
        exec(db, "INSERT INTO options (optname, optvalue) VALUES ('금액소수점수', '2')");
        RecvEditAct ed = edit(next(open(RecvListAct.class, fromSlip("매출등록", "가나"))));
        waitFor(() -> text(ed, R.id.txt_curbaln).equals("50,000"));
        type(ed, R.id.txt_amt, "30000");
        type(ed, R.id.txt_dc, ".");
        // The lone point is shown as 0, so the leftover stays 50,000 minus 30,000, i.e. 20,000.
        assertEquals("0|20,000", text(ed, R.id.txt_dc) + "|" + text(ed, R.id.EditTextLeftOverMisu));
    }

    /** A Woosim printer paired and switched on, named as IDevice looks for it (printer_kind "woosim"). */
    static void woosimPaired() {
        // commit() rather than apply() so the preference is stored before the screen reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("printer_kind", "woosim").commit();
        // A fixed address is enough; only the name and the bonded set are looked at when the
        // printer is found.
        android.bluetooth.BluetoothDevice dev = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(dev).setName("woosim");
        android.bluetooth.BluetoothAdapter ad = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(ad).setEnabled(true);
        // The bonded set is wrapped in a new HashSet so the adapter holds a mutable set, not the
        // fixed singleton.
        shadowOf(ad).setBondedDevices(new java.util.HashSet<>(java.util.Collections.singleton(dev)));
    }

    /** Does the print action and answers what the screen's Woosim printer was sent meanwhile, as text. */
    static String print(Activity a, Runnable action) throws Exception {
        // Reaches the screen's device object and its manager by reflection, as these screens keep
        // the manager in m_device.
        return print(a, () -> org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(a, "m_device"), "m_manager"), action);
    }

    /** The same for a screen that keeps its own WoosimManager. */
    static String print(Activity a, java.util.function.Supplier<Object> manager, Runnable action) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The screen's progress dialog serves as the signal for when printing begins and ends.
        android.app.Dialog progress = org.robolectric.util.ReflectionHelpers.getField(a, "mProgDiag");
        // One-element arrays so the lambda passed to waitFor can update them across polls.
        java.io.InputStream[] in = new java.io.InputStream[1];
        boolean[] printing = new boolean[1];
        action.run();
        // Read immediately after the action, because a quick print could show and hide the dialog
        // before the first poll.
        printing[0] = progress.isShowing();
        waitFor(() -> {
            // The manager and its connected thread are created only after printing starts, so each
            // poll looks them up again.
            Object connected = manager.get() == null ? null : org.robolectric.util.ReflectionHelpers.getField(manager.get(), "mConnectedThread");
            if (in[0] == null && connected != null)
                in[0] = shadowOf((android.bluetooth.BluetoothSocket) org.robolectric.util.ReflectionHelpers.getField(connected, "mSocket")).getOutputStreamSink();
            try {
                // Drains whatever is available on each poll, because the sink holds bytes until
                // read and polling only at the end could miss the order of writes.
                if (in[0] != null) out.write(in[0].readNBytes(in[0].available()));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            // Latches true once the dialog has been seen, so a dialog that is not yet shown is not
            // taken as printing being finished.
            printing[0] |= progress.isShowing();
            // Done only when printing was seen to start, background tasks have finished and the
            // dialog has closed again.
            return printing[0] && tasksDone() && !progress.isShowing();
        });
        // The printer bytes are decoded as EUC-KR so the Korean text in the receipt can be
        // compared with plain strings.
        return out.toString("EUC-KR");
    }

    /** The context menu's 삭제 on a row, as a long press offers it. */
    static void deleteRow(RecvListAct list, int pos) {
        // No row view is needed; position and id both carry the row index the screen reads from
        // the menu info.
        android.view.ContextMenu.ContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(null, pos, pos);
        // getMenuInfo is overridden so the menu item carries the row info that a long press would
        // otherwise attach.
        list.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    @Test
    public void receiptDeletedAndListPrinted() throws Exception {
        customer();
        // Row 2 is a card receipt (dealtype 1) of 5,000 with a 1,000 discount, total 6,000; with
        // row 1's 10,000 the balance becomes 50,000 minus 16,000, i.e. 34,000.
        exec(db, "INSERT INTO receive (nidx, dealdate, ccode, ocode, dealtype, subcode, amount, dc, total, remarks, data_created) VALUES"
                + " (1, CURDATE(), 1, 1, 0, NULL, 10000, 0, 10000, '', NOW()), (2, CURDATE(), 1, 1, 1, 1, 5000, 1000, 6000, '', NOW())",
                "UPDATE customers SET cur_recvbl = 34000 WHERE code = 1");
        woosimPaired();
        RecvListAct list = recvList();
        ListView lv = list.findViewById(R.id.list_main);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // The toast confirms the printer connection is ready; printing earlier would find no
        // connected manager.
        waitFor(() -> "영수증 출력 준비가 완료되었습니다.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // a card receipt keyed in by hand (no terminal approval in its remarks) goes at once
        assertEquals("카드", row(lv, 1, R.id.item_recv_typename));
        // Deleting without a confirming terminal step is expected because the card row's remarks
        // are empty.
        deleteRow(list, 1);
        assertEquals("정말 삭제하시겠습니까?", shown());
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("0", oneIn(db, "SELECT COUNT(*) FROM receive WHERE nidx = 2"));
        // Removing the 6,000 total puts it back on the balance: 34,000 plus 6,000 gives 40,000.
        assertEquals("40000.0000", oneIn(db, "SELECT cur_recvbl FROM customers WHERE code = 1"));
        settled(list);

        String out = print(list, () -> click(list, R.id.btn_print));
        assertTrue(out, out.contains("가나상회") && out.contains("입금내역"));
        // Printed rows are dated yyMMdd and show amount and discount in fixed-width columns; only
        // the remaining cash row is expected.
        assertTrue(out, out.contains(TODAY.replace("-", "").substring(2) + " 현금      10,000        0"));
        // The previous balance is printed as 50,000 and the current one as 40,000 after the
        // remaining 10,000 receipt.
        assertTrue(out, out.contains("전미수:                   50,000") && out.contains("현미수:                   40,000"));
    }

    @Test
    public void receiptListOfACustomerPrinted() throws Exception {
        customer();
        // Customer 2 and the supplier payment give the list rows it must leave out once a customer
        // is picked.
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, biztype, charge_code, charge_code2, ocode) VALUES (2, '다라상사', '다라', 1, 1, 1, 1)",
                "INSERT INTO receive (dealdate, ccode, ocode, dealtype, subcode, amount, dc, total, remarks) VALUES"
                        + " (CURDATE(), 1, 1, 0, NULL, 10000, 500, 10500, ''), (CURDATE(), 1, 1, 1, 3, 20000, 0, 20000, ''),"
                        + " (CURDATE(), 2, 1, 0, NULL, 7000, 0, 7000, '')",
                "INSERT INTO payment (dealdate, ccode, ocode, dealtype, amount, total, remarks) VALUES (CURDATE(), 1, 1, 0, 9000, 9000, '')");
        woosimPaired();
        MainAct m = main();
        SaleListSubMenuAct sub = open(SaleListSubMenuAct.class, menu(m, "매출조회"));
        click(sub, R.id.btn_query4);
        SaleList4Act list = open(SaleList4Act.class, next(sub));
        ListView lv = list.findViewById(R.id.list_main);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        // Before a customer is picked all three receipts count: 10,000 plus 20,000 plus 7,000 is
        // 37,000, so the total sums amount, not total, and the payment is excluded.
        assertEquals("37,000", text(list, R.id.lbl_saletot));

        pickCustomer(list, list.findViewById(R.id.txt_cust_name), "가나");
        // Picking 가나 narrows the list to its two receipts, 10,000 plus 20,000, giving 30,000.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("30,000", text(list, R.id.lbl_saletot));
        waitFor(() -> "영수증 출력 준비가 완료되었습니다.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        String out = print(list, () -> {
            // Options item 0 is the print action on this screen; it asks for confirmation before
            // sending anything.
            list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(0));
            assertEquals("입금내역 현황을 출력하시겠습니까?", shown());
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        });
        String day = TODAY.replace("-", "").substring(2);
        assertTrue(out, out.contains("가나상회") && out.contains(day + " 현금      10,000      500") && out.contains(day + " 카드      20,000        0"));
        // Customer 2's 7,000 must not appear, proving the print follows the filtered list.
        assertTrue(out, out.contains("합계:     30,000") && !out.contains("7,000"));
    }

    @Test
    public void balanceStatusOfTheCustomersPrinted() throws Exception {
        customer();
        // Customer 3 never trades, and customer 2 sells 8,000 and receives 8,000, so neither
        // should end up with a balance.
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, biztype, charge_code, charge_code2, ocode) VALUES (2, '다라상사', '다라', 1, 1, 1, 1),"
                        + " (3, '마바상사', '마바', 1, 1, 1, 1)",
                "INSERT INTO product_m (code, name) VALUES (1, '콜라')",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (1, CURDATE() - INTERVAL 1 DAY, 1, 1), (2, CURDATE(), 1, 1), (3, CURDATE(), 2, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, qty, price, sup_amt, vat, tot_amt) VALUES (1, 1, 1, 1, 20000, 20000, 0, 20000),"
                        + " (2, 1, 1, 1, 30000, 30000, 0, 30000), (3, 1, 1, 1, 8000, 8000, 0, 8000)",
                "INSERT INTO receive (dealdate, ccode, ocode, dealtype, amount, dc, total) VALUES (CURDATE(), 1, 1, 0, 10000, 0, 10000), (CURDATE(), 2, 1, 0, 8000, 0, 8000)");
        woosimPaired();
        MainAct m = main();
        CustBalnSubMenuAct sub = open(CustBalnSubMenuAct.class, menu(m, "미수조회"));
        click(sub, R.id.btn_query1);
        CustBalnAct baln = open(CustBalnAct.class, next(sub));
        ListView lv = baln.findViewById(R.id.list_main);
        // The screen fills its list only when the query button is pressed, not on open.
        click(baln, R.id.btn_query);
        // One row, so customers with a zero current balance are left out.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("매출|입금|총매출:|총입금:", text(baln, R.id.lbl_saletot_text) + "|" + text(baln, R.id.lbl_recvtot_text) + "|" + text(baln, R.id.lbl_tot_sale) + "|" + text(baln, R.id.lbl_tot_recv));
        // 가나: carried 50,000 + yesterday's 20,000, sold 30,000, received 10,000; 다라 is even, 마바 never traded
        assertEquals("70,000|30,000|10,000|90,000", text(baln, R.id.txt_tot_prebaln).trim() + "|" + text(baln, R.id.txt_tot_sale).trim()
                + "|" + text(baln, R.id.txt_tot_recv).trim() + "|" + text(baln, R.id.txt_tot_curbaln).trim());
        // This screen keeps its own print service, so the manager supplier reads mPrintService
        // instead of m_device.
        String out = print(baln, () -> org.robolectric.util.ReflectionHelpers.getField(baln, "mPrintService"), () -> {
            baln.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(0));
            assertEquals("미수현황을 출력하시겠습니까?", shown());
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // The printed status lists 가나 with 90,000 and leaves out 다라, whose balance is zero.
        assertTrue(out, out.contains("미수현황") && out.contains("가나                      90,000") && !out.contains("다라"));
    }

    @Test
    public void ledgerOfACustomer() throws Exception {
        customer();
        // The sale 40 days back falls before the period the ledger shows and yesterday's sale
        // inside it, which the totals below rely on.
        exec(db, "INSERT INTO product_m (code, name) VALUES (1, '콜라')",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (1, CURDATE() - INTERVAL 40 DAY, 1, 1), (2, CURDATE() - INTERVAL 1 DAY, 1, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, pnorm, qty, price, sup_amt, vat, tot_amt) VALUES (1, 1, 1, '콜라', '1.5L', 1, 5000, 5000, 0, 5000),"
                        + " (2, 1, 1, '콜라', '500ml', 20, 1000, 20000, 0, 20000)",
                "INSERT INTO receive (dealdate, ccode, ocode, dealtype, amount, dc, total, remarks, data_created) VALUES (CURDATE(), 1, 1, 0, 10000, 0, 10000, '현금수금', NOW())");
        MainAct m = main();
        CustBalnSubMenuAct sub = open(CustBalnSubMenuAct.class, menu(m, "미수조회"));
        click(sub, R.id.btn_query2);
        CustBaln2Act ledger = open(CustBaln2Act.class, next(sub));
        click(ledger, R.id.btn_query);
        // Querying before a customer is picked only shows this message.
        assertEquals("먼저 거래처를 선택하세요.", shown());
        pickCustomer(ledger, ledger.findViewById(R.id.txt_cust_name), "가나");
        ListView lv = ledger.findViewById(R.id.list_main);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        shadowOf(lv).populateItems();
        // Previous balance is the carried 50,000 plus the older 5,000 sale, 55,000; then 20,000
        // sold and 10,000 received gives 65,000.
        assertEquals("55,000|20,000|10,000|65,000", text(ledger, R.id.txt_tot_prebaln) + "|" + text(ledger, R.id.txt_tot_sale)
                + "|" + text(ledger, R.id.txt_tot_recv) + "|" + text(ledger, R.id.txt_tot_curbaln));
        android.view.View sale = lv.getChildAt(0), recv = lv.getChildAt(1);
        // Sale rows show the product name joined with its size.
        assertEquals("콜라 500ml", ((TextView) sale.findViewById(R.id.item_sale_pname)).getText().toString());
        assertEquals("20,000", ((TextView) sale.findViewById(R.id.item_sale_total)).getText().toString());
        // Receipt rows reuse the product column, showing 입금 followed by the receipt's remarks.
        assertEquals("입금 현금수금", ((TextView) recv.findViewById(R.id.item_sale_pname)).getText().toString());
        assertEquals("10,000", ((TextView) recv.findViewById(R.id.item_sale_total)).getText().toString());
    }

    @Test
    public void paymentToASupplierByBankTransfer() throws Exception {
        // biztype 0 makes the customer a supplier, so its balance is cur_arrear, the amount still
        // owed to it.
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, addr_m, addr_d, biztype, charge_code, charge_code2, ocode, cur_arrear) VALUES (9, '공급상사', '공급', '', '', 0, 1, 1, 1, 30000)",
                "INSERT INTO customer_begin_balance (ccode, yyyymm, begin_arrear) VALUES (9, '000000', 30000)");
        Intent i = fromSlip("매입등록", "공급");
        RecvListAct list = Robolectric.buildActivity(RecvListAct.class, i).setup().get();
        Intent add = next(list);
        RecvEditAct ed = edit(add);
        waitFor(() -> text(ed, R.id.txt_curbaln).equals("30,000"));
        assertEquals("출금액:|전미불:|현미불:", text(ed, R.id.lbl_amt) + "|" + text(ed, R.id.lbl_prebaln) + "|" + text(ed, R.id.lbl_curbaln));
        // nothing entered: the editor says so and saves nothing
        type(ed, R.id.txt_amt, "0");
        click(ed, R.id.btn_save);
        assertEquals("입금액 또는 할인금액이 입력되지 않았습니다.", shown());
        ((android.widget.Spinner) ed.findViewById(R.id.spin_recv_type)).setSelection(2);
        // Running the main looper lets the spinner's selection listener run, and that listener is
        // what shows the fee row.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, ed.findViewById(R.id.TableRowFee).getVisibility());
        type(ed, R.id.txt_amt, "7000");
        type(ed, R.id.txt_fee, "500");
        click(ed, R.id.btn_save);
        waitFor(ed::isFinishing);
        // The bank transfer is stored as dealtype 2 with the bank account's code and memo, amount
        // 7,000 and fee 500.
        assertEquals("2|1|국민 주거래 111-222|7000.0000|500.0000", oneIn(db, "SELECT CONCAT_WS('|', dealtype, subcode, submemo, amount, fee) FROM payment WHERE ccode = 9"));
        // Only the amount reduces what is owed: 30,000 minus 7,000 is 23,000, the 500 fee does not
        // count.
        assertEquals("23000.0000", oneIn(db, "SELECT cur_arrear FROM customers WHERE code = 9"));
        // Paying a supplier writes to payment alone; receive stays empty.
        assertEquals("0", oneIn(db, "SELECT COUNT(*) FROM receive"));
        shadowOf(list).receiveResult(add, android.app.Activity.RESULT_OK, shadowOf(ed).getResultIntent());

        // the list again: the transfer shows as 통장, and 추가 opens the editor with the day's total so far
        RecvListAct again = Robolectric.buildActivity(RecvListAct.class, i).setup().get();
        ListView lv = again.findViewById(R.id.list_main);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).populateItems();
        assertEquals("통장|7,000", text(again, R.id.item_recv_typename) + "|" + text(again, R.id.item_recv_amount));
        click(again, R.id.btn_add);
        Intent more = next(again);
        assertEquals('A', more.getCharExtra("saveMode", ' '));
        // The add intent carries the day's total so far, here the single 7,000 transfer.
        assertEquals(7000d, more.getDoubleExtra("recvamttot", 0), 0);
    }

    /** A card receipt edited with card payments set to go through the terminal only: saved as an update, no new charge. */
    @Test
    public void cardReceiptEditedWithTerminalOnlyIsUpdated() throws Exception {
        customer();
        // Sets every card company to biztype 1 so they are loaded for this sales-side session.
        exec(db, "UPDATE credit_card SET biztype = 1", // the card companies Login2Act loads
                "INSERT INTO receive (nidx, dealdate, ccode, ocode, dealtype, subcode, submemo, amount, dc, total, remarks, data_created)"
                        + " VALUES (1, CURDATE(), 1, 1, 1, '1', '국민카드', 10000, 0, 10000, '', NOW())");
        RecvListAct list = open(RecvListAct.class, fromSlip("매출등록", "가나"));
        // The terminal preferences are set after the list opens but before the editor, which reads
        // them when saving.
        android.preference.PreferenceManager.getDefaultSharedPreferences(list).edit().putString("card_device_kind", "ksnet_btic0")
                .putBoolean("is_use_card_device", true).putBoolean("is_use_card_device_only", true).commit();
        ListView lv = list.findViewById(R.id.list_main);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).performItemClick(0);
        RecvEditAct ed = edit(next(list));
        type(ed, R.id.txt_amt, "8000");
        click(ed, R.id.btn_save);
        settled(ed);
        // Still one row, with card type and company kept and only the amount changed to 8,000.
        assertEquals("1|1|1|국민카드|8000.0000", oneIn(db, "SELECT CONCAT_WS('|', COUNT(*), dealtype, subcode, submemo, amount) FROM receive"));
        // No activity was started, so the save did not hand the edit to the card terminal.
        assertNull(shadowOf(ed).getNextStartedActivity());
        assertTrue(ed.isFinishing());
    }

    /** The server refuses to delete a receipt with saved points (a closed slip): the customer keeps the points. */
    @Test
    public void refusedDeleteKeepsThePoints() throws Exception {
        customer();
        // The options rows switch on point handling, and savepoint 100 on the receipt is what a
        // delete would take back.
        exec(db, "UPDATE customers SET pt_index = 1, cur_pt = 1000 WHERE code = 1",
                "INSERT INTO options (optname, optvalue) VALUES ('addon_포인트관리', '931745'), ('포인트관리_3s', '1')",
                "INSERT INTO receive (nidx, dealdate, ccode, ocode, dealtype, amount, dc, total, savepoint, remarks, data_created)"
                        + " VALUES (1, CURDATE(), 1, 1, 0, 10000, 0, 10000, 100, '', NOW())",
                "CREATE TRIGGER receive_closed BEFORE DELETE ON receive FOR EACH ROW SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = '마감된 전표입니다.'");
        RecvListAct list = open(RecvListAct.class, fromSlip("매출등록", "가나"));
        ListView lv = list.findViewById(R.id.list_main);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // from the editor's 삭제
        shadowOf(lv).performItemClick(0);
        RecvEditAct ed = edit(next(list));
        click(ed, R.id.btn_del);
        assertEquals("정말 삭제하시겠습니까?", shown());
        yes();
        settled(ed);
        // Points stay at 1,000 and the receipt is still there, so the failed delete did not take
        // back the 100 saved points.
        assertEquals("1000.0000|1", oneIn(db, "SELECT CONCAT_WS('|', cur_pt, (SELECT COUNT(*) FROM receive)) FROM customers WHERE code = 1"));
        // The server's own message is passed on to the user.
        assertTrue(shown(), shown().contains("마감된 전표입니다."));
        // from the list's long-press 삭제
        deleteRow(list, 0);
        yes();
        settled(list);
        assertEquals("1000.0000|1", oneIn(db, "SELECT CONCAT_WS('|', cur_pt, (SELECT COUNT(*) FROM receive)) FROM customers WHERE code = 1"));
        assertTrue(shown(), shown().contains("마감된 전표입니다."));
    }
}

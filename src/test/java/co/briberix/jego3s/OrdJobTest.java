/*
 * Exercises order entry, order lists, goods inspection and warehouse packing under Robolectric.
 * Each test seeds rows, opens a screen from MainAct's menu or an intent, and works through it as a
 * user. It then checks screen texts and the rows written. seed supplies one customer and one taxed
 * product priced at office 1. seedOrder adds today's two-line sales order 7 on top of that, and
 * seedHeadOffice adds the head-office links on top of seedOrder. Screens are chained by building
 * the next one from the intent the last one started, and a print helper captures the bytes a print
 * sends over a shadowed Bluetooth socket.
 */
package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import co.briberix.jego3s.Kofas.Activity.OrdList2_Kofas_Act;
import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.stub.BackendServer;

/**
 * Orders and inspection: entry, edit and print, detail list and reopening, daily summary, goods inspection of slips
 * and orders, warehouse packing.
 */
public class OrdJobTest extends AppTest {

    /** A customer (VAT added on top) and a taxed product with its prices at office 1. */
    static void seed(String db) throws Exception {
        // The customer gets VAT on top of the price; sale 1100, buy 700, so 3 sold come to 3300 +
        // 330 VAT = 3630.
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, ceo_name, biztype, ocode, charge_code, charge_code2, hidden, vattype, pt_index, sale_price_no, buy_price_no)"
                        + " VALUES (10, '가나상사', '가나', '김가나', 2, 1, 1, 1, 0, 2, 0, 0, 0)",
                "INSERT INTO product_m (code, name, norm, pce_bcode1, tax_yn, packqty, prod_cate_code) VALUES (100, '사이다', '250ml', '8800001', 1, 0, 3)",
                "INSERT INTO product_d (pcode, ocode, saleprice, buyprice, baseprice) VALUES (100, 1, 1100, 700, 1000)");
    }

    /** Enters an order line through CustFindAct, ProdFindAct and OrdEditProdAct on the order screen. */
    static void addLine(OrdEditAct ord, String prod, String qty) {
        // The product search on the order screen starts ProdFindAct; its answer then starts the
        // line editor.
        search(ord, R.id.txt_prod_name, prod);
        Intent find = next(ord);
        answer(ord, find, start(ProdFindAct.class, find));
        Intent add = next(ord);
        OrdEditProdAct line = start(OrdEditProdAct.class, add);
        waitFor(() -> !text(line, R.id.txt_price).isEmpty()); // the customer's price is looked up
        shadowOf(line).setCurrentFocus(line.findViewById(R.id.txt_piceqnt)); // the field typed in (Robolectric keeps no focus)
        type(line, R.id.txt_piceqnt, qty);
        click(line, R.id.btn_save);
        answer(ord, add, line);
    }

    /** Prints through the order screen's print button to a paired Woosim printer; answers what it received. */
    static String printWoosim(Activity act) throws Exception {
        woosimPrinter();
        // Clearing the shadow's static socket makes the reader wait for the socket this print
        // opens, not one left by an earlier test.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // The reader polls every 10 ms (10,000,000 ns) until the app opens its socket, then copies
        // each byte written to it into got.
        Thread reader = new Thread(() -> {
            BluetoothSocket socket;
            while ((socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket")) == null) LockSupport.parkNanos(10_000_000);
            try (InputStream in = shadowOf(socket).getOutputStreamSink()) {
                // got is shared with the test thread, so every write and read holds its lock.
                for (int b; (b = in.read()) >= 0; ) synchronized (got) { got.write(b); }
            } catch (IOException end) { // the printer was let go
            }
        });
        // Daemon, so a reader blocked on a socket that is never closed cannot keep the JVM
        // running.
        reader.setDaemon(true);
        reader.start();
        click(act, R.id.btn_print);
        yes();
        // Bytes decode as EUC-KR; waiting for the marker word means the return below holds at
        // least everything printed up to it.
        waitFor(() -> { synchronized (got) { return new String(got.toByteArray(), Charset.forName("EUC-KR")).contains("서명"); } });
        synchronized (got) { return new String(got.toByteArray(), Charset.forName("EUC-KR")); }
    }

    @Test
    public void salesOrderIsEnteredWithMemoAndPrinted() throws Exception {
        seed(db);
        MainAct m = main();
        OrdEditAct ord = start(OrdEditAct.class, menu(m, "수주등록"));
        // The order date shows in yyyy-mm-dd form once the screen has loaded.
        waitFor(() -> text(ord, R.id.btn_orddate).matches("\\d{4}-\\d\\d-\\d\\d"));
        search(ord, R.id.txt_cust_name, "가나");
        Intent find = next(ord);
        answer(ord, find, start(CustFindAct.class, find));
        assertEquals("가나", text(ord, R.id.txt_cust_name));
        addLine(ord, "사이다", "3");
        // 3 x 1100 = 3300 plus 10 % VAT of 330 gives 3630, with data_creator 1.
        assertEquals("3.0000 1100.0000 3630.0000 1", one("SELECT CONCAT_WS(' ', qty, price, tot_amt, data_creator) FROM sale_ord_d"));
        // The header holds customer 10, office 1 and charge code 1.
        assertEquals("10 1 1", one("SELECT CONCAT_WS(' ', ccode, ocode, charge_code) FROM sale_ord_m"));

        click(ord, R.id.btn_bigo); // memo through DataInputAct
        Intent memo = next(ord);
        DataInputAct in = start(DataInputAct.class, memo);
        type(in, R.id.edt_data, "오전 배송");
        click(in, R.id.btn_ok);
        answer(ord, memo, in);
        // The memo is saved in the background, so the test waits for the row.
        waitFor(() -> "오전 배송".equals(one("SELECT remarks FROM sale_ord_m")));
        assertEquals("오전 배송", text(ord, R.id.txt_bigo));

        ListView list = ord.findViewById(R.id.list_main); // edit the line
        list.performItemClick(null, 0, 0);
        Intent edit = next(ord);
        OrdEditProdAct line = start(OrdEditProdAct.class, edit);
        // The editor first loads the line's current count of 3.
        waitFor(() -> text(line, R.id.txt_piceqnt).equals("3"));
        shadowOf(line).setCurrentFocus(line.findViewById(R.id.txt_piceqnt));
        type(line, R.id.txt_piceqnt, "5");
        click(line, R.id.btn_save);
        answer(ord, edit, line);
        // 5 x 1100 = 5500 plus 550 VAT gives 6050.
        assertEquals("5.0000 6050.0000", one("SELECT CONCAT_WS(' ', qty, tot_amt) FROM sale_ord_d"));
        assertEquals("총수량:5(6,050)", text(ord, R.id.lbl_saletot));

        String printed = printWoosim(ord);
        // The printed text is the failure message, so a miss shows what was printed.
        assertTrue(printed, printed.contains("주 문 서") && printed.contains("가나상사") && printed.contains("사이다(250ml)") && printed.contains("6,050"));

        // Mailing asks for confirmation, then starts an ACTION_SEND intent whose stream points at
        // the order sheet file.
        click(ord, R.id.btn_email);
        yes();
        Intent mail = next(ord);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri html = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The sheet is found in the files directory by the stream's last path segment and read as
        // UTF-8.
        String sheet = new String(Files.readAllBytes(new File(ord.getFilesDir(), "Documents/BribeRix/order/" + html.getLastPathSegment()).toPath()), "UTF-8");
        assertTrue(sheet, sheet.contains("가나상사") && sheet.contains("사이다") && sheet.contains("6,050"));
    }

    @Test
    public void purchaseOrderIsEnteredAndALineDeleted() throws Exception {
        seed(db);
        OrdEditAct ord = start(OrdEditAct.class, menu(main(), "발주등록"));
        waitFor(() -> text(ord, R.id.btn_orddate).matches("\\d{4}-.*"));
        // A purchase order has no print button.
        assertEquals(android.view.View.GONE, ord.findViewById(R.id.btn_print).getVisibility());
        search(ord, R.id.txt_prod_name, "사이다"); // no supplier chosen yet
        assertEquals("거래처를 먼저 검색 해 주세요", ShadowToast.getTextOfLatestToast());
        search(ord, R.id.txt_cust_name, "가나");
        Intent find = next(ord);
        answer(ord, find, start(CustFindAct.class, find));
        addLine(ord, "사이다", "2");
        // Purchase lines use the buy price: 2 x 700 = 1400 plus 140 VAT gives 1540, and nothing
        // goes into the sales lines.
        assertEquals("2.0000 700.0000 1540.0000", one("SELECT CONCAT_WS(' ', qty, price, tot_amt) FROM buy_ord_d"));
        assertEquals("0", one("SELECT COUNT(*) FROM sale_ord_d"));

        ((ListView) ord.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        Intent edit = next(ord);
        OrdEditProdAct line = start(OrdEditProdAct.class, edit);
        waitFor(() -> text(line, R.id.txt_piceqnt).equals("2"));
        shadowOf(line).setCurrentFocus(line.findViewById(R.id.txt_piceqnt));
        // Delete asks for confirmation before removing the line.
        click(line, R.id.btn_del);
        yes();
        answer(ord, edit, line);
        assertEquals("0", one("SELECT COUNT(*) FROM buy_ord_d"));
        // Both the table and the list are empty afterwards.
        assertEquals(0, ((ListView) ord.findViewById(R.id.list_main)).getAdapter().getCount());
    }

    /** An order of today for the customer: two lines (3 x 1,100 and 1 x 500, VAT 10 %) with a memo. */
    void seedOrder() throws Exception {
        seed(db);
        // The line totals 3630 and 550 add up to 4180; before VAT, 3300 + 500 = 3800.
        exec(db, "INSERT INTO sale_ord_m (midx, orddate, deliverydate, ccode, ocode, charge_code, remarks) VALUES (7, CURDATE(), CURDATE() + INTERVAL 1 DAY, 10, 1, 1, '오전 배송')",
                "INSERT INTO sale_ord_d (midx, seq, pcode, pname, pnorm, qty, price, sup_amt, vat, tot_amt) VALUES"
                        + " (7, 1, 100, '사이다', '250ml', 3, 1100, 3300, 330, 3630), (7, 2, 100, '사이다', '250ml', 1, 500, 500, 50, 550)");
    }

    @Test
    public void orderDetailListReopensTheOrder() throws Exception {
        seedOrder();
        OrdListSubMenuAct sub = start(OrdListSubMenuAct.class, menu(main(), "수주조회"));
        click(sub, R.id.btn_query1);
        assertEquals(android.view.View.GONE, sub.findViewById(R.id.RelativeLayoutKofas).getVisibility()); // not this company
        OrdListAct list = start(OrdListAct.class, next(sub));
        click(list, R.id.btn_query); // no customer chosen
        assertEquals("조회 할 거래처명을 입력해야 합니다.", shown());
        search(list, R.id.txt_cust_name, "가나");
        Intent find = next(list);
        answer(list, find, start(CustFindAct.class, find));
        ListView rows = list.findViewById(R.id.list_main);
        // Both lines of order 7 are listed once the customer is picked.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("4,180", text(list, R.id.lbl_ordtot));
        // Tapping the second line asks to reopen the order, and the intent carries its number 7.
        rows.performItemClick(null, 1, 1);
        yes();
        Intent reopen = next(list);
        assertEquals(7, reopen.getIntExtra("ordno", 0));
        OrdEditAct ord = start(OrdEditAct.class, reopen);
        ListView lines = ord.findViewById(R.id.list_main);
        waitFor(() -> lines.getAdapter().getCount() == 2);
        assertEquals("가나", text(ord, R.id.txt_cust_name));
        assertEquals("오전 배송", text(ord, R.id.txt_bigo));
        // 4 pieces in all, with 4,180 in total.
        assertEquals("총수량:4(4,180)", text(ord, R.id.lbl_saletot));
    }

    @Test
    public void dailySummaryTotalsEachOrderAndOpensItsLines() throws Exception {
        seedOrder();
        exec(db, "INSERT INTO sale_ord_sd (midx, seq, dealqty) VALUES (7, 1, 3)");
        OrdListSubMenuAct sub = start(OrdListSubMenuAct.class, menu(main(), "수주조회"));
        click(sub, R.id.btn_query2);
        OrdList2Act sum = start(OrdList2Act.class, next(sub));
        click(sum, R.id.btn_query);
        ListView rows = sum.findViewById(R.id.list_main);
        // Today's one order is the only summary row.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("3,800", text(sum, R.id.lbl_ordtot)); // qty x price, before VAT
        // Tapping the summary row and confirming opens the detail list of its lines.
        rows.performItemClick(null, 0, 0);
        yes();
        OrdListAct list = start(OrdListAct.class, next(sum));
        ListView lines = list.findViewById(R.id.list_main);
        waitFor(() -> lines.getAdapter().getCount() == 2);
        assertEquals("4,180", text(list, R.id.lbl_ordtot));
    }

    /** Long-presses a row of the inspection list and enters the counted pieces. */
    static void count(ProdCheckingAct chk, int row, String pieces) {
        ListView lines = chk.findViewById(R.id.list_main);
        // The listener is invoked directly at the given position, with no row view.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, row, row);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_dialog_edittext)).setText(pieces);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive click posted before the caller reads
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens an inspection screen from the main menu (the add-on code set in options shows the item). */
    ProdCheckingAct inspection(int button) throws Exception {
        // The add-on option must be in place before main() builds the menu, which is why it is
        // written first.
        exec(db, "INSERT INTO options (optname, optvalue) VALUES ('addon_천3S주문검수', '785599')");
        ProdCheckingSubMenuAct sub = start(ProdCheckingSubMenuAct.class, menu(main(), "상품검수"));
        click(sub, button);
        return start(ProdCheckingAct.class, next(sub));
    }

    @Test
    public void salesSlipInspectionSavesTheCountedQuantity() throws Exception {
        seed(db);
        // A sales slip of 4 pieces for customer 10, dated today.
        exec(db, "INSERT INTO sale_m (midx, dealdate, dealnum, ccode, ocode) VALUES (5, CURDATE(), 'S-5', 10, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, pnorm, qty, price, tot_amt, scode) VALUES (5, 1, 100, '사이다', '250ml', 4, 1100, 4840, 1)");
        ProdCheckingAct chk = inspection(R.id.btn_query1);
        click(chk, R.id.btn_count_save); // nothing looked up yet
        assertEquals("리스트 항목이 없습니다.\n먼저 조회 해주십시오.", ShadowToast.getTextOfLatestToast());
        click(chk, R.id.btn_find);
        Intent find = next(chk);
        // The slip list opens in its inspection mode, marked by the prod_checking extra.
        assertTrue(find.getBooleanExtra("prod_checking", false));
        SaleList2Act slips = start(SaleList2Act.class, find);
        click(slips, R.id.btn_query);
        ListView rows = slips.findViewById(R.id.list_main);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        answer(chk, find, slips);
        ListView lines = chk.findViewById(R.id.list_main);
        waitFor(() -> lines.getAdapter().getCount() == 1);
        assertEquals("가나", text(chk, R.id.txt_compname));
        // Counting 3 of 4 leaves a difference of 1, shown as the error quantity with an X in the
        // agreement column.
        count(chk, 0, "3");
        android.view.View row = lines.getAdapter().getView(0, null, lines);
        assertEquals("1", ((TextView) row.findViewById(R.id.txt_error_qnt)).getText().toString());
        assertEquals("X", ((TextView) row.findViewById(R.id.txt_agreement)).getText().toString());
        click(chk, R.id.btn_count_save);
        yes();
        // The save writes the counted 3 into the slip line's checkqty.
        waitFor(() -> "3".equals(one("SELECT checkqty FROM sale_d WHERE midx = 5")));
    }

    /** Picks the one order that OrdList2Act lists for the inspection screen. */
    static void pickOrder(ProdCheckingAct chk) {
        click(chk, R.id.btn_find);
        Intent find = next(chk);
        OrdList2Act orders = start(OrdList2Act.class, find);
        click(orders, R.id.btn_query);
        ListView rows = orders.findViewById(R.id.list_main);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        answer(chk, find, orders);
    }

    @Test
    public void salesOrderInspectionDeliversTheCheckedLineAsASalesSlip() throws Exception {
        seedOrder();
        ProdCheckingAct chk = inspection(R.id.btn_query3);
        pickOrder(chk);
        ListView lines = chk.findViewById(R.id.list_main);
        // Both order lines are listed.
        waitFor(() -> lines.getAdapter().getCount() == 2);
        count(chk, 0, "3"); // all 3 of line 1 arrived; line 2 is not sent
        click(chk, R.id.btn_send);
        yes(); // deliver on the order date
        waitFor(() -> "3.0000 3.0000 0.0000".equals(one("SELECT CONCAT_WS(' ', out_tot_qty, delivery_qty, cancel_qty) FROM sale_ord_d WHERE seq = 1")));
        waitFor(() -> one("SELECT dealqty FROM sale_ord_sd") != null);
        assertEquals("0", one("SELECT out_tot_qty FROM sale_ord_d WHERE seq = 2"));
        assertEquals("10 3.0000 1100.0000 3630.0000", one("SELECT CONCAT_WS(' ', m.ccode, d.qty, d.price, d.tot_amt) FROM sale_m m JOIN sale_d d ON d.midx = m.midx WHERE m.dealdate = CURDATE()"));
        // The delivery record for seq 1 (dealtype 0, 3 pieces) points at that slip's line.
        assertEquals("1 0 3.0000 1", one("SELECT CONCAT_WS(' ', sd.seq, sd.dealtype, sd.dealqty, sd.dest_midx = d.midx) FROM sale_ord_sd sd JOIN sale_d d ON d.seq = sd.dest_seq"));

        // a purchase order under the same number: the goods go to a purchase slip, not the one numbered as the sales slip
        exec(db, "INSERT INTO buy_m (midx, dealdate, ccode, ocode) SELECT midx, CURDATE() - INTERVAL 1 DAY, 20, 1 FROM sale_m",
                "INSERT INTO buy_ord_m (midx, orddate, deliverydate, ccode, ocode, charge_code) VALUES (7, CURDATE(), CURDATE(), 10, 1, 1)",
                "INSERT INTO buy_ord_d (midx, seq, pcode, pname, pnorm, qty, price, sup_amt, vat, tot_amt) VALUES (7, 1, 100, '사이다', '250ml', 2, 700, 1400, 140, 1540)");
        // The buy_m row written above copies the sales slip's midx for supplier 20, so a purchase
        // slip with that number already exists before this purchase inspection.
        ProdCheckingAct buy = start(ProdCheckingAct.class, new Intent(chk, ProdCheckingAct.class).putExtra("call_type", 3)); // 발주검수
        pickOrder(buy);
        // The purchase order has one line of 2.
        waitFor(() -> count(buy, R.id.list_main) == 1);
        count(buy, 0, "2");
        click(buy, R.id.btn_send);
        yes();
        waitFor(() -> one("SELECT dealqty FROM buy_ord_sd") != null);
        // The new purchase slip is for supplier 10, holds 2 pieces and is the one the delivery
        // record points at, not the copied one for supplier 20.
        assertEquals("10 2.0000 1", one("SELECT CONCAT_WS(' ', m.ccode, d.qty, sd.dest_midx = m.midx) FROM buy_m m JOIN buy_d d ON d.midx = m.midx JOIN buy_ord_sd sd"));
    }

    @Test
    public void fullDeliveryBillsEachLineAtItsOrderedQuantity() throws Exception {
        seedOrder();
        ProdCheckingAct chk = inspection(R.id.btn_query3);
        pickOrder(chk);
        waitFor(() -> count(chk, R.id.list_main) == 2);
        count(chk, 0, "2"); // 2 of line 1's 3 counted; 일괄완납 delivers every line whole all the same
        click(chk, R.id.btn_all_send);
        yes();
        yes(); // "일괄완납 처리시 주문 수량으로 등록됩니다."
        // Two slip lines, one for each order line.
        waitFor(() -> "2".equals(one("SELECT COUNT(*) FROM sale_d")));
        // Each line is billed at its ordered quantity, not the counted 2: 3 x 1100 = 3630 and 1 x
        // 500 = 550.
        assertEquals("3.0000 3630.0000, 1.0000 550.0000", one("SELECT GROUP_CONCAT(CONCAT_WS(' ', qty, tot_amt) ORDER BY seq SEPARATOR ', ') FROM sale_d"));
        waitFor(() -> "일괄 완납 처리를 완료하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1 0 3.0000, 2 0 1.0000", one("SELECT GROUP_CONCAT(CONCAT_WS(' ', seq, dealtype, dealqty) ORDER BY seq SEPARATOR ', ') FROM sale_ord_sd")); // delivered whole, nothing cancelled
    }

    /**
     * A fresh row view from the adapter shows the row's current data whether or not the row is on
     * screen.
     */
    static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void warehousePackingMarksTheCheckedLinesPacked() throws Exception {
        seedOrder();
        exec(db, "UPDATE sale_ord_d SET data_updater = 1");
        corp = "kofas68"; // the company the order submenu shows packing for
        // The company is registered with this test's database, so signing in with it reaches the
        // seeded order.
        exec("jego3s_registry", "REPLACE INTO corp (id, passwd, dbname, dbip, edate) VALUES ('kofas68', '" + CORP_PW + "', '" + db + "', '127.0.0.1', '2099-12-31')");
        OrdListSubMenuAct sub = start(OrdListSubMenuAct.class, menu(main(), "수주조회"));
        // performClick returns true only when a click listener ran, so this checks that the
        // packing item is live.
        assertTrue(sub.findViewById(R.id.RelativeLayoutKofas).performClick());
        OrdList2_Kofas_Act pack = start(OrdList2_Kofas_Act.class, next(sub));
        click(pack, R.id.ButtonQuery);
        // The master list holds orders, and the detail list holds the lines of the tapped order.
        ListView orders = pack.findViewById(R.id.ListViewMaster), lines = pack.findViewById(R.id.ListViewDetail);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        assertEquals("2/0/0", cell(orders, 0, R.id.TextViewStateTitle)); // lines / packed / not packed
        orders.performItemClick(null, 0, 0);
        waitFor(() -> lines.getAdapter().getCount() == 2);
        click(pack, R.id.ButtonWrap); // nothing checked
        assertEquals("선택된 데이터가 없습니다.", ShadowToast.getTextOfLatestToast());
        lines.performItemClick(null, 1, 1);
        click(pack, R.id.ButtonWrap);
        yes();
        waitFor(() -> "0 1".equals(one("SELECT GROUP_CONCAT(wrap_state ORDER BY seq SEPARATOR ' ') FROM sale_ord_d")));
        waitFor(() -> "2/1/0".equals(cell(orders, 0, R.id.TextViewStateTitle)));
        assertEquals("포장완료", cell(lines, 1, R.id.TextViewWrapState));
    }

    /** A product packed in boxes opens the box field with one box in it, and the box count shows. */
    @Test
    public void boxProductOpensTheBoxFieldReadable() throws Exception {
        seed(db);
        // 12 to a box, so the line editor starts with one box.
        exec(db, "UPDATE product_m SET packqty = 12");
        OrdEditAct ord = start(OrdEditAct.class, menu(main(), "수주등록"));
        search(ord, R.id.txt_cust_name, "가나");
        Intent find = next(ord);
        answer(ord, find, start(CustFindAct.class, find));
        search(ord, R.id.txt_prod_name, "사이다");
        find = next(ord);
        answer(ord, find, start(ProdFindAct.class, find));
        OrdEditProdAct line = start(OrdEditProdAct.class, next(ord));
        waitFor(() -> text(line, R.id.txt_boxqnt).equals("1"));
        // The box count must be drawn in a visible color.
        assertTrue(((TextView) line.findViewById(R.id.txt_boxqnt)).getCurrentTextColor() != android.graphics.Color.TRANSPARENT);
    }

    /** The head office (20) that this office buys from, and this office as the head office's customer 10. */
    void seedHeadOffice() throws Exception {
        seedOrder();
        // The head office (20) and this office as customer 10 each link office 1 to itself.
        exec(db, "INSERT INTO customer (code, compname, part, biztype) VALUES (20, '본사', 0, 2), (10, '가나상사', 1, 2)",
                "INSERT INTO ocustlink (ccode, ocode_from, ocode_to) VALUES (20, 1, 1), (10, 1, 1)");
    }

    @Test
    public void headOfficeOrderLoadsItsLinesAndSavesItsStateAndALine() throws Exception {
        seedHeadOffice();
        Intent it = new Intent(main(), OrdEditOfcAct.class).putExtra("bizmode", 1).putExtra("ordno", 7) // as OrdOfcListAct opens it
                .putExtra("orddate", "2024-05-02").putExtra("ccode", "10").putExtra("cname", "가나").putExtra("ceoname", "김가나").putExtra("deldate", "2024-05-03");
        OrdEditOfcAct ofc = start(OrdEditOfcAct.class, it);
        settled(ofc);
        // The two lines of order 7 load into the list.
        assertEquals(2, count(ofc, R.id.list_main));
        assertEquals("오전 배송", text(ofc, R.id.txt_bigo));
        click(ofc, R.id.btn_state_1); // 신청
        // The state button writes ordstate 1 for the order.
        waitFor(() -> "1".equals(one("SELECT ordstate FROM sale_ord_m WHERE midx = 7")));
        // Set before the line editor opens, so it reads the product with taxmode 1.
        exec(db, "UPDATE product_m SET taxmode = '1'");
        ((ListView) ofc.findViewById(R.id.list_main)).performItemClick(null, 0, 0); // edit line 1
        Intent edit = next(ofc);
        OrdEditOfcProdAct line = start(OrdEditOfcProdAct.class, edit);
        // The editor first shows the line's ordered count of 3.
        waitFor(() -> text(line, R.id.txt_qnt).equals("3"));
        type(line, R.id.txt_piceqnt, "5");
        click(line, R.id.btn_save);
        answer(ofc, edit, line);
        // Saving writes 5 as the new quantity and keeps the price of 1100.
        assertEquals("5.0000 1100.0000", one("SELECT CONCAT_WS(' ', qty, price) FROM sale_ord_d WHERE midx = 7 AND seq = 1"));
        exec(db, "DELETE FROM sale_ord_d WHERE seq = 2"); // line 2 is gone meanwhile: the editor says so and closes
        ((ListView) ofc.findViewById(R.id.list_main)).performItemClick(null, 1, 1);
        OrdEditOfcProdAct gone = start(OrdEditOfcProdAct.class, next(ofc));
        waitFor(gone::isFinishing);
        assertEquals("전표자료를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headOfficeOrderListFindsTheOrder() throws Exception {
        seedHeadOffice();
        // The head-office order book holds order 7 with one line of 3 at 1100.
        exec(db, "INSERT INTO ordbook_m (ordno, orddate, deldate, ccode, ocode, part, ordstate, ucode) VALUES (7, CURDATE(), CURDATE(), 10, 1, 1, 0, 1)",
                "INSERT INTO ordbook_d (ordno, seq, parentseq, pcode, ordqnt, price) VALUES (7, 1, 1, 100, 3, 1100)");
        OrdOfcListAct list = start(OrdOfcListAct.class, new Intent(main(), OrdOfcListAct.class).putExtra("bizmode", 1).putExtra("useResult", true));
        assertTrue(list.getTitle().toString().endsWith(" - 본사 수주 조회"));
        settled(list);
        click(list, R.id.btn_query);
        waitFor(() -> count(list, R.id.list_main) == 1);
        // 3 x 1100 = 3,300, with no VAT added.
        assertEquals("3,300", text(list, R.id.lbl_ordtot));
        ((ListView) list.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        yes();
        // Confirming the tap sets the result intent, which carries order number 7.
        assertEquals(7, shadowOf(list).getResultIntent().getIntExtra("ordno", 0));
    }
}

/*
 * Robolectric tests of the WMS add-on screens opened from MainAct's WMS item: purchase order
 * requests, inspection and loading of buy orders, picking, packing and release of sale orders, and
 * pallet counts. wmsData enables the add-on and seeds one customer, a cola packed 10 to a box with
 * piece barcode 8801 and box barcode 8802, and two racks. buyOrder and saleOrder add a today's
 * order in a chosen state, and orderOf walks from the WMS menu through an order list to that
 * list's first order. Scans are fed after xpdaScanner through scan or TtyDevice.deliver, and each
 * test then reads the tables the screen wrote.
 */
package co.briberix.jego3s;

import static co.briberix.jego3s.StockJobTest.pause;
import static co.briberix.jego3s.StockJobTest.scannerHeard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.briberix.jego3s.wms.Activity.CheckBuyOrdActivity;
import co.briberix.jego3s.wms.Activity.CheckBuyOrdListActivity;
import co.briberix.jego3s.wms.Activity.CheckSaleOrdActivity;
import co.briberix.jego3s.wms.Activity.CheckSaleOrdListActivity;
import co.briberix.jego3s.wms.Activity.InputPalletDialogActivity;
import co.briberix.jego3s.wms.Activity.WMSAutoOrdBuyActivity;
import co.briberix.jego3s.wms.Activity.WMSAutoOrdBuyEditProdActivity;
import co.briberix.jego3s.wms.Activity.WMSListActivity;
import co.briberix.pub.mjview.ImageAdapter;

/** WMS jobs from MainAct's WMS item (add-on 202201). */
public class WmsJobTest extends FloorJobTest {

    @Before
    public void wmsData() throws Exception {
        // The option row switches the add-on on. All tests here rely on product 1's packqty of 10
        // and its barcodes 8801 and 8802; rack 0 is 공용 and rack 1 is A-1-1, both in store 1.
        exec(db, "INSERT INTO options (optname, optvalue) VALUES ('addon_WMS관리옵션', '202201')",
                "INSERT INTO customers (code, comp_name, comp_alias, ocode) VALUES (1, '한빛상사', '한빛', 1)",
                "INSERT INTO product_m (code, code1, name, norm, packqty, pce_bcode1, pce_bcode2, pce_bcode3, box_bcode1, box_bcode2,"
                        + " box_bcode3, prod_cate_code, tax_yn) VALUES (1, 'P1', '콜라', '500ml', 10, '8801', '', '', '8802', '', '', 3, 1)",
                "INSERT INTO product_d (pcode, ocode, saleprice, buyprice, cust_buy_code_d) VALUES (1, 1, 1000, 800, 1)",
                "INSERT INTO wms_rack_category1 (code, name) VALUES (1, 'A')", "INSERT INTO wms_rack_category2 (code, name) VALUES (1, '1열')",
                "INSERT INTO wms_rack_category3 (code, name) VALUES (1, '1단')",
                "INSERT INTO wms_rack (code, name, scode, rack_cate1_code, rack_cate2_code, rack_cate3_code, data_creator, data_updater)"
                        + " VALUES (0, '공용', 1, 1, 1, 1, 1, 1), (1, 'A-1-1', 1, 1, 1, 1, 1, 1)");
    }

    @Test
    public void purchaseOrderRequestAddsALineForTheDay() {
        MainAct m = main();
        GridView grid = m.findViewById(R.id.grid_main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) // product and rack search stay off in every branch
            assertFalse(((ImageAdapter.MainActItem) grid.getAdapter().getItem(i)).name.endsWith("검색"));
        Intent toList = menu(m, "WMS");
        WMSListActivity list = Robolectric.buildActivity(WMSListActivity.class, toList).setup().get();
        click(list, R.id.Button0);
        // With no request for the date, the screen opens with this toast.
        WMSAutoOrdBuyActivity req = Robolectric.buildActivity(WMSAutoOrdBuyActivity.class, next(list)).setup().get();
        waitFor(() -> "해당 날짜에 발주요청건이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));

        EditText name = req.findViewById(R.id.EditTextProdName);
        name.setText("콜라");
        // The search action starts ProdFindAct, and answering with its pick starts the quantity
        // editor that next(req) picks up.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent toFind = next(req);
        ProdFindAct find = Robolectric.buildActivity(ProdFindAct.class, toFind).setup().get();
        answer(req, toFind, find);

        Intent toEdit = next(req);
        WMSAutoOrdBuyEditProdActivity edit = Robolectric.buildActivity(WMSAutoOrdBuyEditProdActivity.class, toEdit).setup().get();
        // 2 boxes of 10 and 3 pieces make 23, as asserted below.
        type(edit, R.id.txt_boxqnt, "2");
        type(edit, R.id.txt_piceqnt, "3");
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.txt_piceqnt)); // the user is in the field
        edit.mOnClick(edit.findViewById(R.id.btn_save));
        answer(req, toEdit, edit);

        // The request date is whatever ButtonDate shows, so the test reads it back instead of
        // formatting a date of its own.
        String today = ((android.widget.Button) req.findViewById(R.id.ButtonDate)).getText().toString();
        // One row: store 1, the shown date, product 1, qty 23 = 2 × 10 + 3, 2 boxes, 3 pieces,
        // check_state 0.
        assertEquals("1," + today + ",1,콜라,23.0000,2.0000,3.0000,0",
                rows("SELECT ocode, reqdate, pcode, pname, qty, box_qty, pce_qty, check_state FROM wms_auto_ordlist"));
        ListView lines = req.findViewById(R.id.ListViewMain);
        assertEquals(1, lines.getAdapter().getCount());
    }

    /** A buy order of today for customer 1: 12 colas (1 box of 10 and 2 pieces). */
    void buyOrder(int checkState) throws Exception {
        // Supply 8,727 plus VAT 873 make 9,600 = 12 × 800. With CHECKSTATE above 0 the line's
        // check_code points at buy_ord_check midx 1, a check row of 1 box and 2 pieces in state 1;
        // otherwise check_code is NULL and no check row exists.
        exec(db, "INSERT INTO buy_ord_m (midx, ccode, ocode, orddate, deliverydate) VALUES (1, 1, 1, CURDATE(), CURDATE())",
                "INSERT INTO buy_ord_d (midx, seq, pcode, pname, pnorm, qty, box_qty, pce_qty, price, sup_amt, vat, tot_amt, tax_type, check_code)"
                        + " VALUES (1, 1, 1, '콜라', '500ml', 12, 1, 2, 800, 8727, 873, 9600, 2, " + (checkState > 0 ? "1" : "NULL") + ")");
        if (checkState > 0) exec(db, "INSERT INTO buy_ord_check (midx, ocode, ccode, pcode, qty, box_qty, pce_qty, check_state) VALUES (1, 1, 1, 1, 2, 1, 2, 1)");
    }

    /** WMS menu button BUTTON, then the first order of the list it opens. */
    <T extends Activity> T orderOf(MainAct m, int button, Class<? extends Activity> listType, Class<T> orderType) {
        // Each call builds a new WMSListActivity from a fresh WMS menu intent. The list must show
        // exactly one order before row 0 is clicked, and the order screen is returned only once it
        // lists a line, so callers can scan at once.
        WMSListActivity wms = Robolectric.buildActivity(WMSListActivity.class, menu(m, "WMS")).setup().get();
        click(wms, button);
        Activity list = Robolectric.buildActivity(listType, next(wms)).setup().get();
        ListView orders = list.findViewById(R.id.ListViewMain);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        orders.performItemClick(null, 0, 0);
        T order = Robolectric.buildActivity(orderType, next(list)).setup().get();
        ListView lines = order.findViewById(R.id.ListViewMain);
        waitFor(() -> lines.getAdapter().getCount() > 0);
        return order;
    }

    @Test
    public void inspectionCountsScannedBoxesAndPieces() throws Exception {
        buyOrder(0);
        xpdaScanner();
        CheckBuyOrdActivity check = orderOf(main(), R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        // 8802 counts one box and each 8801 one piece: 10 + 2 = 12 fills the line, so the screen
        // saves and finishes.
        scan("8802");
        scan("8801");
        scan("8801");
        waitFor(check::isFinishing);
        assertEquals("검수가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // Read through check_code: customer 1, 1 box, 2 pieces, qty 2, and the order line in state
        // 1.
        assertEquals("1,1.0000,2.0000,2.0000,1", rows("SELECT ck.ccode, ck.box_qty, ck.pce_qty, ck.qty, d.check_state"
                + " FROM buy_ord_d d INNER JOIN buy_ord_check ck ON d.check_code = ck.midx"));
    }

    @Test
    public void loadingBooksTheCheckedLinesIntoAPurchaseSlip() throws Exception {
        buyOrder(1);
        // Customer vattype 3 with line tax_type 1 sets the tax case that the slip line's tax_type
        // is checked against below.
        exec(db, "UPDATE customers SET vattype = 3", "UPDATE buy_ord_d SET tax_type = 1");
        xpdaScanner();
        CheckBuyOrdActivity load = orderOf(main(), R.id.Button2, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        scan("8802");
        scan("8801");
        scan("8801");
        waitFor(load::isFinishing);
        assertEquals("수량체크가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // Loading moves the check row to state 2 and writes 12 to the line's out_tot_qty and
        // delivery_qty.
        assertEquals("2,12.0000,12.0000", rows("SELECT ck.check_state, d.out_tot_qty, d.delivery_qty FROM buy_ord_d d"
                + " INNER JOIN buy_ord_check ck ON d.check_code = ck.midx"));
        // The purchase slip line repeats 12 × 800 = 9,600 with tax_type 2, and stock_current for
        // the cola reads 12.
        assertEquals("1,1,12.0000,800.0000,9600.0000,2 | 12.0000", rows("SELECT m.ccode, d.pcode, d.qty, d.price, d.tot_amt, d.tax_type"
                + " FROM buy_m m INNER JOIN buy_d d ON m.midx = d.midx") + " | " + rows("SELECT qty FROM stock_current WHERE pcode = 1"));
        assertEquals("1,1,1,12.0000", rows("SELECT sd.seq, sd.subseq, sd.dest_seq, sd.dealqty FROM buy_ord_sd sd"
                + " INNER JOIN buy_d d ON sd.dest_midx = d.midx AND sd.dest_seq = d.seq"));
    }

    /** Sets the pallet count of the first pallet row of the pallet screen, as a user types it and confirms. */
    static void palletCount(InputPalletDialogActivity pallets, String count) {
        ListView rows = pallets.findViewById(R.id.ListViewMain);
        // Callers insert two pallet kinds, so the list must show both rows before row 0 is built
        // with getView; setting its count and sending the done action is what saves it.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        EditText qty = rows.getAdapter().getView(0, null, rows).findViewById(R.id.EditTextPalletQty);
        qty.setText(count);
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void palletsReceivedAtInspectionAreCountedForTheSupplier() throws Exception {
        buyOrder(0);
        exec(db, "INSERT INTO pallet (code, name) VALUES (1, 'KPP 1100'), (2, '아주 1200')");
        CheckBuyOrdActivity check = orderOf(main(), R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        click(check, R.id.ButtonAddPallet);
        InputPalletDialogActivity pallets = Robolectric.buildActivity(InputPalletDialogActivity.class, next(check)).setup().get();
        assertEquals("파렛트 입고등록", ((TextView) pallets.findViewById(R.id.TextViewTitle)).getText().toString());
        palletCount(pallets, "3");
        waitFor(() -> !rows("SELECT pallet_qty FROM wms_pallet_in").isEmpty());
        // Three pallets of code 1, the first row, for store 1 and customer 1 on today's date.
        assertEquals("1,1,1,3.0000", rows("SELECT ocode, ccode, pallet_code, pallet_qty FROM wms_pallet_in WHERE dealdate = CURDATE()"));
    }

    /** A sale order of today for customer 1: 2 colas, picked (1) and packed (2) as far as STATE says. */
    void saleOrder(int state) throws Exception {
        // Supply 1,818 plus VAT 182 make 2,000 = 2 × 1,000. Math.min caps the line's check_state
        // at 1, so STATE 1 to 3 all mark it picked, while the sale_ord_out row, written only for
        // STATE above 0, keeps STATE itself: the tests read 1 as picked, 2 packed, 3 released.
        exec(db, "INSERT INTO sale_ord_m (midx, ccode, ocode, orddate, deliverydate) VALUES (1, 1, 1, CURDATE(), CURDATE())",
                "INSERT INTO sale_ord_d (midx, seq, pcode, pname, pnorm, qty, box_qty, pce_qty, price, sup_amt, vat, tot_amt, tax_type, check_state)"
                        + " VALUES (1, 1, 1, '콜라', '500ml', 2, 0, 2, 1000, 1818, 182, 2000, 2, " + Math.min(state, 1) + ")");
        if (state > 0) exec(db, "INSERT INTO sale_ord_out (ord_midx, ord_seq, ocode, scode, ocode_in, scode_in, ccode, pcode, qty, check_state)"
                + " VALUES (1, 1, 1, 1, 1, 1, 1, 1, 2, " + state + ")");
    }

    @Test
    public void pickingMarksTheScannedLinesReadyWithoutAMoveWhenBothPlacesAreOneOnlyOnceConfirmed() throws Exception {
        saleOrder(0);
        // The bowl count of 1 is carried into sale_ord_out, read back below as 1.0000.
        exec(db, "UPDATE sale_ord_d SET bowl_qty = 1");
        xpdaScanner();
        CheckSaleOrdActivity pick = orderOf(main(), R.id.Button3, CheckSaleOrdListActivity.class, CheckSaleOrdActivity.class);
        // Two piece scans fill the line of 2 and raise the same-place dialog.
        scan("8801");
        scan("8801");
        waitFor(() -> String.valueOf(shown()).startsWith("불출창고위치와 대기창고위치가 같습니다."));
        android.app.Dialog declined = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) declined).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not picked: counted again
        ListView lines = pick.findViewById(R.id.ListViewMain);
        // After the refusal the line's cover is hidden again, so the line can be scanned a second
        // time.
        waitFor(() -> lines.getAdapter().getView(0, null, lines).findViewById(R.id.RelativeLayoutCorver).getVisibility() == android.view.View.GONE);
        scan("8801");
        scan("8801");
        // The second confirmation is a new dialog; comparing with the declined one waits for it to
        // appear.
        waitFor(() -> ShadowDialog.getLatestDialog() != declined);
        yes();
        waitFor(pick::isFinishing);
        assertEquals("검수가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // One out row in state 1 with qty 2, bowl 1 and no nidx_move, the order line at 1, and no
        // stock_move rows, since both places are the same.
        assertEquals("1,1,1,1,2.0000,1.0000,null | 1 | 0", rows("SELECT o.ord_midx, o.ord_seq, o.check_state, o.ccode, o.qty, o.bowl_qty, o.nidx_move FROM sale_ord_out o")
                + " | " + rows("SELECT check_state FROM sale_ord_d") + " | " + rows("SELECT COUNT(*) FROM stock_move"));
    }

    @Test
    public void packingThenReleaseMakesTheSaleAndIssuesPallets() throws Exception {
        saleOrder(1);
        exec(db, "INSERT INTO pallet (code, name) VALUES (1, 'KPP 1100'), (2, '아주 1200')",
                "UPDATE customers SET vattype = 3", "UPDATE sale_ord_d SET tax_type = 1"); // tax mode 3: a zero-rated line is written as taxed
        xpdaScanner();
        MainAct m = main();
        // Button4 opens both packing and release; on this first pass the order is packed.
        CheckSaleOrdActivity pack = orderOf(m, R.id.Button4, CheckSaleOrdListActivity.class, CheckSaleOrdActivity.class);
        scan("8801");
        scan("8801");
        waitFor(pack::isFinishing);
        // Packing dates the out row today and raises it to 2, while the order line stays at 1.
        assertEquals("2 | 1", rows("SELECT check_state FROM sale_ord_out WHERE packingdate = CURDATE()") + " | " + rows("SELECT check_state FROM sale_ord_d"));

        // The second pass through the same button finds the packed order and releases it.
        CheckSaleOrdActivity release = orderOf(m, R.id.Button4, CheckSaleOrdListActivity.class, CheckSaleOrdActivity.class);
        click(release, R.id.ButtonOutPallet);
        InputPalletDialogActivity pallets = Robolectric.buildActivity(InputPalletDialogActivity.class, next(release)).setup().get();
        assertEquals("파렛트 출고등록", ((TextView) pallets.findViewById(R.id.TextViewTitle)).getText().toString());
        // One pallet of the first kind is counted as going out.
        palletCount(pallets, "1");
        click(release, R.id.ButtonRelease);
        assertEquals("일괄출고를 진행합니다", shown());
        yes();
        waitFor(release::isFinishing);
        // Release raises the out row to 3 and the order line to 2, with out and delivery
        // quantities of 2.
        assertEquals("3 | 2,2.0000,2.0000", rows("SELECT check_state FROM sale_ord_out WHERE releasedate = CURDATE()")
                + " | " + rows("SELECT check_state, out_tot_qty, delivery_qty FROM sale_ord_d"));
        // The sale slip holds 2 × 1,000 = 2,000 with tax_type 2; stock_current reads -2 after the
        // two leave; sale_ord_sd links subseq 1 to slip seq 1 for 2.
        assertEquals("1,1,2.0000,2000.0000,2 | -2.0000 | 1,1,2.0000", rows("SELECT m.ccode, d.pcode, d.qty, d.tot_amt, d.tax_type FROM sale_m m INNER JOIN sale_d d ON m.midx = d.midx")
                + " | " + rows("SELECT qty FROM stock_current WHERE pcode = 1")
                + " | " + rows("SELECT sd.subseq, sd.dest_seq, sd.dealqty FROM sale_ord_sd sd INNER JOIN sale_d d ON sd.dest_midx = d.midx"));
        assertEquals("1,1,1.0000", rows("SELECT ccode, pallet_code, pallet_qty FROM wms_pallet_out"));
    }

    @Test
    public void loadingListsOnlyInspectedOrdersAndAnOrderNumberMustBeGiven() throws Exception {
        buyOrder(0);
        WMSListActivity wms = Robolectric.buildActivity(WMSListActivity.class, menu(main(), "WMS")).setup().get();
        click(wms, R.id.Button2);
        CheckBuyOrdListActivity list = Robolectric.buildActivity(CheckBuyOrdListActivity.class, next(wms)).setup().get();
        // Loading lists only inspected orders, and the one order here is not inspected, so the
        // list opens empty.
        waitFor(() -> "검색 된 자료가 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        click(list, R.id.RadioOrdNumber);
        // The order-number search with an empty field is refused with a toast.
        click(list, R.id.ButtonQuery);
        assertEquals("주문번호가 비었습니다.", ShadowToast.getTextOfLatestToast());
        // Marking the line inspected by hand makes the order listable, and searching number 1
        // finds it.
        exec(db, "INSERT INTO buy_ord_check (midx, ocode, ccode, pcode, qty, check_state) VALUES (1, 1, 1, 1, 12, 1)",
                "UPDATE buy_ord_d SET check_code = 1");
        type(list, R.id.EditTextOrdNumber, "1");
        click(list, R.id.ButtonQuery);
        ListView orders = list.findViewById(R.id.ListViewMain);
        waitFor(() -> orders.getAdapter().getCount() == 1);
    }

    @Test
    public void inspectionIgnoresUnknownCodesAndSavesALineOnlyWhenItsCountIsFull() throws Exception {
        buyOrder(0);
        // Product 2 has packqty 0 and only the piece barcode 8803; its order line of 1 has a NULL
        // price.
        exec(db, "INSERT INTO product_m (code, name, packqty, pce_bcode1, pce_bcode2, pce_bcode3, box_bcode1, box_bcode2, box_bcode3, prod_cate_code)"
                        + " VALUES (2, '사이다', 0, '8803', '', '', '', '', '', 3)",
                "INSERT INTO buy_ord_d (midx, seq, pcode, pname, pnorm, qty, price) VALUES (1, 2, 2, '사이다', '', 1, NULL)"); // a line without a price is listed too
        xpdaScanner();
        CheckBuyOrdActivity check = orderOf(main(), R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        // 9999 matches no barcode, one 8801 counts 1 of the cola's 12, and one 8803 fills the
        // cider line of 1.
        scan("9999");
        scan("8801");
        scan("8803");
        // Only the full line is saved: seq 1 stays 0, seq 2 turns 1, and its check row holds
        // product 2 with qty 1. The cola line is still open, so the screen stays.
        waitFor(() -> rows("SELECT check_state FROM buy_ord_d ORDER BY seq").equals("0 | 1"));
        assertEquals("2,1.0000", rows("SELECT pcode, qty FROM buy_ord_check"));
        assertFalse(check.isFinishing());
    }

    @Test
    public void aCancelledInspectionIsCountedAndSavedAnew() throws Exception {
        buyOrder(0);
        exec(db, "INSERT INTO product_m (code, name, packqty, pce_bcode1, pce_bcode2, pce_bcode3, box_bcode1, box_bcode2, box_bcode3, prod_cate_code)"
                        + " VALUES (2, '사이다', 0, '8803', '', '', '', '', '', 3)",
                "INSERT INTO buy_ord_d (midx, seq, pcode, pname, pnorm, qty) VALUES (1, 2, 2, '사이다', '', 1)");
        xpdaScanner();
        CheckBuyOrdActivity check = orderOf(main(), R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        scan("8802");
        scan("8801");
        scan("8801");
        // The cola line is full and saved (1), the cider line still 0.
        waitFor(() -> rows("SELECT check_state FROM buy_ord_d ORDER BY seq").equals("1 | 0"));
        ListView lines = check.findViewById(R.id.ListViewMain);
        // Long-clicking row 0's cover and confirming cancels the saved inspection of the cola
        // line.
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.RelativeLayoutCorver).performLongClick();
        yes();
        // Counted again in another order, 2 pieces then the box, the line reaches 12 once more.
        scan("8801");
        scan("8801");
        scan("8802");
        // The new save gets a fresh check row, midx 2, and the line's check_code follows it; the
        // query below shows that row is the only one, with 1 box and 2 pieces.
        waitFor(() -> "2".equals(rows("SELECT check_code FROM buy_ord_d WHERE seq = 1")));
        assertEquals("2,1.0000,2.0000", rows("SELECT midx, box_qty, pce_qty FROM buy_ord_check"));
    }

    @Test
    public void aLineInspectedAgainByTheBoxSavesThePiecesNowCounted() throws Exception {
        buyOrder(1);
        // The saved check counted all 12 as pieces.
        exec(db, "UPDATE buy_ord_check SET box_qty = 0, pce_qty = 12, qty = 12");
        xpdaScanner();
        CheckBuyOrdActivity check = orderOf(main(), R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        scan("8802");
        scan("8801");
        scan("8801");
        waitFor(check::isFinishing);
        // The row now holds the new count, 1 box and 2 pieces with qty 2, in place of 0 boxes and
        // 12 pieces.
        assertEquals("1.0000,2.0000,2.0000", rows("SELECT box_qty, pce_qty, qty FROM buy_ord_check"));
    }

    @Test
    public void aLineScannedWhileAPickAwaitsItsAnswerLeavesThatPickItsOwnLine() throws Exception {
        saleOrder(0);
        exec(db, "INSERT INTO product_m (code, name, packqty, pce_bcode1, pce_bcode2, pce_bcode3, box_bcode1, box_bcode2, box_bcode3, prod_cate_code)"
                        + " VALUES (2, '사이다', 0, '8803', '', '', '', '', '', 3)",
                "INSERT INTO sale_ord_d (midx, seq, pcode, pname, pnorm, qty, bowl_qty) VALUES (1, 2, 2, '사이다', '', 1, NULL)"); // a line without a bowl count is listed too
        xpdaScanner();
        orderOf(main(), R.id.Button3, CheckSaleOrdListActivity.class, CheckSaleOrdActivity.class);
        scan("8801");
        scan("8801");
        // The cola line's pick waits on this dialog.
        waitFor(() -> String.valueOf(shown()).startsWith("불출창고위치와 대기창고위치가 같습니다."));
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        // Scanning the cider while that dialog is open fills the cider line of 1 and raises a
        // second dialog.
        scan("8803");
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        ((android.app.AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first dialog was confirmed just above; yes answers the second, and each pick must
        // end in its own out row: seq 1 for product 1, seq 2 for product 2.
        yes();
        waitFor(() -> rows("SELECT COUNT(*) FROM sale_ord_out").equals("2"));
        assertEquals("1,1 | 2,2", rows("SELECT ord_seq, pcode FROM sale_ord_out ORDER BY ord_seq"));
    }

    @Test
    public void anOrderAlreadyReleasedOrWithoutItsCustomerIsNotReleased() throws Exception {
        // STATE 3 seeds an out row already released.
        saleOrder(3);
        MainAct m = main();
        CheckSaleOrdActivity release = orderOf(m, R.id.Button4, CheckSaleOrdListActivity.class, CheckSaleOrdActivity.class);
        click(release, R.id.ButtonRelease);
        assertEquals("이미 출고가 완료 된 주문입니다.", ShadowToast.getTextOfLatestToast());
        // The refused release writes no sale slip.
        assertEquals("0", rows("SELECT COUNT(*) FROM sale_m"));

        exec(db, "UPDATE sale_ord_out SET check_state = 2"); // packed, but the release screen finds no customer
        WMSListActivity wms = Robolectric.buildActivity(WMSListActivity.class, menu(m, "WMS")).setup().get();
        click(wms, R.id.Button4);
        CheckSaleOrdListActivity list = Robolectric.buildActivity(CheckSaleOrdListActivity.class, next(wms)).setup().get();
        ListView orders = list.findViewById(R.id.ListViewMain);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        // Customers are deleted only after the list has loaded, so the list still shows the order
        // and only the order screen misses its customer.
        exec(db, "DELETE FROM customers");
        orders.performItemClick(null, 0, 0);
        CheckSaleOrdActivity noCustomer = Robolectric.buildActivity(CheckSaleOrdActivity.class, next(list)).setup().get();
        ListView lines = noCustomer.findViewById(R.id.ListViewMain);
        waitFor(() -> lines.getAdapter().getCount() == 1);
        click(noCustomer, R.id.ButtonRelease);
        // Release stops with this toast.
        assertEquals("거래처 정보를 불러오지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoScansReadAtOnceAreBothCounted() throws Exception {
        buyOrder(0);
        xpdaScanner();
        CheckBuyOrdActivity check = orderOf(main(), R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        com.odm.tty.TtyDevice.deliver("8802\r\n8801\r\n".getBytes()); // the port hands both codes over in one read
        // One more piece scan makes 1 box + 2 pieces = 12, so the line fills only if both codes of
        // the single read were counted.
        scan("8801");
        waitFor(check::isFinishing);
        assertEquals("1.0000,2.0000", rows("SELECT box_qty, pce_qty FROM buy_ord_check"));
    }

    @Test
    public void aCustomerNameTypedWithoutSearchingStillListsTheOrdersAndAMissingCustomerStopsAProductSearch() throws Exception {
        buyOrder(0);
        WMSListActivity wms = Robolectric.buildActivity(WMSListActivity.class, menu(main(), "WMS")).setup().get();
        click(wms, R.id.Button1);
        CheckBuyOrdListActivity list = Robolectric.buildActivity(CheckBuyOrdListActivity.class, next(wms)).setup().get();
        ListView orders = list.findViewById(R.id.ListViewMain);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        // Only the name is typed; no customer is picked from a search.
        type(list, R.id.EditTextCustomers, "한빛");
        click(list, R.id.ButtonQuery);
        // Once the latest dialog is no longer showing, the query is done, and the list still holds
        // the one order.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, orders.getAdapter().getCount());

        exec(db, "DELETE FROM customers"); // the order screen finds no customer
        orders.performItemClick(null, 0, 0);
        CheckBuyOrdActivity check = Robolectric.buildActivity(CheckBuyOrdActivity.class, next(list)).setup().get();
        ListView lines = check.findViewById(R.id.ListViewMain);
        waitFor(() -> lines.getAdapter().getCount() == 1);
        // The product search needs the order's customer, so it stops at this dialog.
        search(check, R.id.txt_prod_name, "콜라");
        assertEquals("거래처 정보를 불러오지 못했습니다.", shown());
    }

    @Test
    public void aRowViewReusedForAnotherLineFinishesThatLine() throws Exception {
        buyOrder(0);
        // A second cola line of 1.
        exec(db, "INSERT INTO buy_ord_d (midx, seq, pcode, pname, pnorm, qty) VALUES (1, 2, 1, '콜라', '', 1)");
        CheckBuyOrdActivity check = orderOf(main(), R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        ListView lines = check.findViewById(R.id.ListViewMain);
        lines.getAdapter().getView(1, lines.getAdapter().getView(0, null, lines), lines).findViewById(R.id.ButtonFinish).performClick();
        yes();
        waitFor(() -> !rows("SELECT seq FROM buy_ord_d WHERE check_state = 1").isEmpty());
        assertEquals("2", rows("SELECT seq FROM buy_ord_d WHERE check_state = 1"));
    }

    @Test
    public void aSuppliersNewPalletCountLeavesOtherSuppliersPalletsAlone() throws Exception {
        buyOrder(0);
        // Today's counts: customer 1 has 3, customer 2 has 5.
        exec(db, "INSERT INTO pallet (code, name) VALUES (1, 'KPP 1100'), (2, '아주 1200')",
                "INSERT INTO wms_pallet_in (ocode, ccode, dealdate, pallet_code, pallet_qty) VALUES (1, 1, CURDATE(), 1, 3), (1, 2, CURDATE(), 1, 5)");
        CheckBuyOrdActivity check = orderOf(main(), R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        click(check, R.id.ButtonAddPallet);
        palletCount(Robolectric.buildActivity(InputPalletDialogActivity.class, next(check)).setup().get(), "4");
        waitFor(() -> rows("SELECT COUNT(*) FROM wms_pallet_in WHERE pallet_qty = 4").equals("1"));
        // Customer 1's row now reads 4 and customer 2's 5 is untouched; there are still two rows.
        assertEquals("1,4.0000 | 2,5.0000", rows("SELECT ccode, pallet_qty FROM wms_pallet_in ORDER BY ccode"));
    }

    @Test
    public void aPalletCountOnAnotherDayChangesThatDaysCount() throws Exception {
        buyOrder(0);
        exec(db, "INSERT INTO pallet (code, name) VALUES (1, 'KPP 1100'), (2, '아주 1200')",
                "INSERT INTO wms_pallet_in (ocode, ccode, dealdate, pallet_code, pallet_qty) VALUES (1, 1, CURDATE() - INTERVAL 1 DAY, 1, 3)");
        CheckBuyOrdActivity check = orderOf(main(), R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        click(check, R.id.ButtonAddPallet);
        InputPalletDialogActivity pallets = Robolectric.buildActivity(InputPalletDialogActivity.class, next(check)).setup().get();
        click(pallets, R.id.ButtonDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(1);
        // DatePicker months count from 0, hence the minus one: for March, 2 is passed.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        palletCount(pallets, "4");
        waitFor(() -> rows("SELECT COUNT(*) FROM wms_pallet_in WHERE pallet_qty = 4").equals("1"));
        // Still a single row, now 4: yesterday's count was changed and no row was added for today.
        assertEquals("4.0000", rows("SELECT pallet_qty FROM wms_pallet_in"));
    }

    @Test
    public void aPickedCountTypedIntoTheLineCountsTowardsItsQuantityAndARefusedPickIsUndone() throws Exception {
        saleOrder(0);
        xpdaScanner();
        CheckSaleOrdActivity pick = orderOf(main(), R.id.Button3, CheckSaleOrdListActivity.class, CheckSaleOrdActivity.class);
        ListView lines = pick.findViewById(R.id.ListViewMain);
        ((EditText) lines.getAdapter().getView(0, null, lines).findViewById(R.id.EditTextCheckLoadQty)).setText("1");
        // The line's load field was set to 1 just above, so one scan brings the picked count to
        // the ordered 2 and raises the dialog.
        scan("8801");
        waitFor(() -> String.valueOf(shown()).startsWith("불출창고위치와 대기창고위치가 같습니다."));
        exec(db, "DROP TABLE sale_ord_d"); // the server refuses the picking state
        yes();
        // The failed save shows this toast; the screen stays open and the line's cover is hidden
        // again, so the pick is undone on screen.
        waitFor(() -> "저장에 실패하였습니다.\n다시 시도해주세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pick.isFinishing());
        assertEquals(android.view.View.GONE, lines.getAdapter().getView(0, null, lines).findViewById(R.id.RelativeLayoutCorver).getVisibility());
    }

    @Test
    public void inspectionAndPickingStopHearingThePhoneScannerWhenLeft() throws Exception {
        buyOrder(0);
        // Both kinds of order exist, so each screen opens on one.
        saleOrder(0);
        MainAct m = main();
        CheckBuyOrdActivity check = orderOf(m, R.id.Button1, CheckBuyOrdListActivity.class, CheckBuyOrdActivity.class);
        // The scanner is heard while the inspection screen is open and no longer after pause; the
        // picking screen is checked the same way.
        assertTrue(scannerHeard());
        pause(check);
        assertFalse(scannerHeard());
        CheckSaleOrdActivity pick = orderOf(m, R.id.Button3, CheckSaleOrdListActivity.class, CheckSaleOrdActivity.class);
        assertTrue(scannerHeard());
        pause(pick);
        assertFalse(scannerHeard());
    }
}

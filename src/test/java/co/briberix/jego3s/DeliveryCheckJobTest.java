/*
 * Sets up a registry entry for corp1005 and one sales order of two lines for driver 2, then drives
 * DeliveryCheckAct through EmpFindAct and DeliveryCheckDetailAct. Each child screen's result is
 * handed back with answer, and the outcome is read from sale_ord_m, sale_ord_d, sale_ord_sd,
 * sale_m and sale_d. check fills one detail line the way a driver does and is shared by all three
 * tests.
 */
package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.briberix.jego3s.weblink.DeliveryCheckAct;
import co.briberix.jego3s.weblink.DeliveryCheckDetailAct;

/** Delivery check of a driver's sales orders and their conversion to sales, for company corp1005 that MainAct opens it for. */
public class DeliveryCheckJobTest extends FloorJobTest {

    /**
     * Runs before each test, so every test starts from the same corp and order data.
     */
    @Before
    public void deliveryData() throws Exception {
        corp = "corp1005";
        // REPLACE overwrites any earlier corp1005 row, pointing it at this test's database on the
        // local host.
        exec("jego3s_registry", "REPLACE INTO corp (id, passwd, dbname, dbip, edate) VALUES ('corp1005', '" + CORP_PW + "', '" + db
                + "', '127.0.0.1', '2099-12-31')");
        // Employee 2 is the delivery driver named on the order (charge_code_delivery 2). The order
        // is dated today with ordstate 1, and its lines come to 10 × 20000 = 200000 and 4 × 15000
        // = 60000, 260000 in all.
        exec(db, "INSERT INTO employees (code, login_id, passwd, name, gcode, ocode, scode, hidden) VALUES (2, 'KIM', '1', '김기사', 3, 1, 1, 0)",
                "INSERT INTO customers (code, comp_name, comp_alias, addr_m, addr_d, ocode, taxptype) VALUES (1, '한빛마트', '한빛', '서울', '1층', 1, '0')",
                "INSERT INTO product_m (code, name, norm, prod_cate_code) VALUES (1, '사과', '5kg', 3), (2, '배', '3kg', 3)",
                "INSERT INTO product_d (pcode, ocode, loadplace) VALUES (1, 1, 'A1'), (2, 1, 'A2')",
                "INSERT INTO sale_ord_m (midx, ccode, ocode, orddate, deliverydate, route, ordstate, gcode, charge_code_delivery, remarks)"
                        + " VALUES (1, 1, 1, CURDATE(), CURDATE(), 0, 1, 0, 2, '')",
                "INSERT INTO sale_ord_d (midx, seq, pcode, pname, pnorm, qty, price, sup_amt, vat, tot_amt, tax_type, check_bigo, data_creator)"
                        + " VALUES (1, 1, 1, '사과', '5kg', 10, 20000, 181818, 18182, 200000, 2, '', 1),"
                        + " (1, 2, 2, '배', '3kg', 4, 15000, 54545, 5455, 60000, 2, '', 1)");
    }

    /** Fills the check of line POSITION as the driver does: checked quantity, note, checker code (looked up), tick. */
    static void check(ListView lines, int position, String qty, String note) {
        // A fresh row from getView(position, null, ...) stands in for the one on screen; the last
        // test shows a ticked line stays locked when rebuilt, so the state lives in the adapter.
        View row = lines.getAdapter().getView(position, null, lines);
        ((EditText) row.findViewById(R.id.EditTextCheckQnt)).setText(qty);
        ((EditText) row.findViewById(R.id.EditTextCheckBigo)).setText(note);
        EditText checker = row.findViewById(R.id.EditTextChecker);
        checker.setText("2");
        // The done action looks up the typed checker code; the second test shows an unknown code 9
        // is rejected with a message.
        checker.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The tick comes last, after the checker is resolved; ticking without a known checker is
        // refused.
        row.findViewById(R.id.item_selected).performClick();
    }

    @Test
    public void checkingAllLinesOfADriversOrderMakesTheSaleAndShipsTheOrder() {
        DeliveryCheckAct list = Robolectric.buildActivity(DeliveryCheckAct.class, menu(main(), "배송검수")).setup().get();
        EditText driver = list.findViewById(R.id.EditTextDriver);
        driver.setText("2");
        // The search action on the driver field opens EmpFindAct, which next(list) captures.
        driver.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent toEmp = next(list);
        EmpFindAct emp = Robolectric.buildActivity(EmpFindAct.class, toEmp).setup().get();
        ListView emps = emp.findViewById(R.id.list_main);
        waitFor(() -> emps.getAdapter().getCount() == 1);
        search(emp, R.id.txt_find, "9"); // no such driver: the list empties
        waitFor(() -> "검색 결과가 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, emps.getCount());
        search(emp, R.id.txt_find, "2");
        waitFor(() -> emps.getCount() == 1);
        // Picking the row and handing its result back to the list replaces the code 2 in the
        // driver field with the employee's name.
        emps.performItemClick(null, 0, 0);
        answer(list, toEmp, emp);
        assertEquals("김기사", driver.getText().toString());

        list.mOnClick(list.findViewById(R.id.ButtonQuery));
        ListView orders = list.findViewById(R.id.ListViewMain);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        orders.performItemClick(null, 0, 0);
        Intent toDetail = next(list);
        DeliveryCheckDetailAct detail = Robolectric.buildActivity(DeliveryCheckDetailAct.class, toDetail).setup().get();
        ListView lines = detail.findViewById(R.id.ListViewDetail);
        waitFor(() -> lines.getAdapter().getCount() == 2);
        // Before the check both lines have isused 1, and the address is addr_m and addr_d joined
        // by a space.
        assertEquals("1,1 | 서울 1층", rows("SELECT isused FROM sale_ord_d ORDER BY seq").replace(" | ", ",") + " | "
                + ((android.widget.TextView) detail.findViewById(R.id.TextViewCompAddr)).getText());
        check(lines, 0, "10", "이상없음");
        // The second line is checked at 3 of the 4 ordered, with a damage note.
        check(lines, 1, "3", "1개 파손");
        type(detail, R.id.EditTextRemark, "오전 배송");
        click(detail, R.id.ButtonOK);
        answer(list, toDetail, detail);
        assertEquals("검수가 완료되어 주문상태가 배송으로 변경됩니다.", ShadowToast.getTextOfLatestToast());

        // Both lines record the checked quantity as check_qnt and delivery_qty, checker 2, and
        // isused back to 0.
        assertEquals("1,10.0000,이상없음,2,10.0000,0 | 1,3.0000,1개 파손,2,3.0000,0", rows("SELECT check_suc, check_qnt, check_bigo, checker, delivery_qty, isused"
                + " FROM sale_ord_d ORDER BY seq"));
        // With every line checked the order moves from state 1 to 2 and takes the remark.
        assertEquals("2,오전 배송", rows("SELECT ordstate, remarks FROM sale_ord_m"));
        assertEquals("1,오전 배송,260000.0000 | 1,1,10.0000,2 | 2,2,4.0000,2", rows("SELECT m.ccode, m.remarks, SUM(d.tot_amt) FROM sale_m m"
                + " INNER JOIN sale_d d ON m.midx = d.midx GROUP BY m.midx") + " | " + rows("SELECT seq, pcode, qty, charge_code FROM sale_d ORDER BY seq"));
        // sale_ord_sd links each order line to its sale line, with the checked quantity as dealqty
        // (10 and 3).
        assertEquals("1,1,10.0000 | 2,2,3.0000", rows("SELECT seq, dest_seq, dealqty FROM sale_ord_sd ORDER BY seq"));
    }

    @Test
    public void anOlderOrderIsListedFromItsDateAndALineIsTickedOnlyWithAKnownChecker() throws Exception {
        // Dated three days back, the order falls outside the default start date, so the first
        // query finds nothing.
        exec(db, "UPDATE sale_ord_m SET orddate = CURDATE() - INTERVAL 3 DAY");
        DeliveryCheckAct list = Robolectric.buildActivity(DeliveryCheckAct.class, menu(main(), "배송검수")).setup().get();
        list.mOnClick(list.findViewById(R.id.ButtonQuery));
        waitFor(() -> "검수할 내역이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        list.mOnClick(list.findViewById(R.id.ButtonStartDate));
        java.time.LocalDate from = java.time.LocalDate.now().minusDays(3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        yes();
        assertEquals(from.toString(), text(list, R.id.ButtonStartDate));
        list.mOnClick(list.findViewById(R.id.ButtonQuery));
        ListView orders = list.findViewById(R.id.ListViewMain);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        orders.performItemClick(null, 0, 0);
        Intent toDetail = next(list);
        DeliveryCheckDetailAct detail = Robolectric.buildActivity(DeliveryCheckDetailAct.class, toDetail).setup().get();
        ListView lines = detail.findViewById(R.id.ListViewDetail);
        waitFor(() -> lines.getAdapter().getCount() == 2);
        // OK with no ticked line is refused with a message.
        click(detail, R.id.ButtonOK);
        assertEquals("검수완료된 상품이 없습니다.", ShadowToast.getTextOfLatestToast());

        View row = lines.getAdapter().getView(0, null, lines);
        ((EditText) row.findViewById(R.id.EditTextCheckQnt)).setText("10");
        EditText checker = row.findViewById(R.id.EditTextChecker);
        checker.setText("9");
        checker.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("해당 담당자 코드가 없습니다.\n다시 확인해주세요.", ShadowToast.getTextOfLatestToast());
        // A name typed straight into the field, with no lookup done, leaves the checker empty, so
        // the tick is refused and stays off.
        checker.setText("김기사");
        row.findViewById(R.id.item_selected).performClick();
        assertEquals("검수자가 비어있습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(((android.widget.CheckBox) row.findViewById(R.id.item_selected)).isChecked());

        check(lines, 0, "10", "이상없음");
        click(detail, R.id.ButtonOK);
        answer(list, toDetail, detail);
        assertEquals("1 | 1,0 | 1,10.0000", rows("SELECT ordstate FROM sale_ord_m") + " | " + rows("SELECT check_suc FROM sale_ord_d ORDER BY seq").replace(" | ", ",")
                + " | " + rows("SELECT d.pcode, d.qty FROM sale_m m INNER JOIN sale_d d ON m.midx = d.midx"));

        // In the reopened list position 0 is the still unchecked pcode 2 line, as the added sale
        // line shows; the second check adds to the same sale_m, so there is still one.
        DeliveryCheckDetailAct again = Robolectric.buildActivity(DeliveryCheckDetailAct.class, toDetail).setup().get();
        ListView rest = again.findViewById(R.id.ListViewDetail);
        waitFor(() -> rest.getAdapter().getCount() == 2);
        check(rest, 0, "4", "");
        click(again, R.id.ButtonOK);
        answer(list, toDetail, again);
        assertEquals("1 | 1,10.0000 | 2,4.0000", one("SELECT COUNT(*) FROM sale_m") + " | " + rows("SELECT d.pcode, d.qty FROM sale_d d ORDER BY d.seq"));
    }

    @Test
    public void anOrderWithoutAGroupOrTaxTypeIsCheckedAndALineWithoutACheckNoteShowsItsOrderNote() throws Exception {
        exec(db, "UPDATE sale_ord_m SET gcode = NULL", "UPDATE customers SET taxptype = NULL", "UPDATE sale_ord_d SET remarks = '냉장 보관' WHERE seq = 1");
        DeliveryCheckAct list = Robolectric.buildActivity(DeliveryCheckAct.class, menu(main(), "배송검수")).setup().get();
        list.mOnClick(list.findViewById(R.id.ButtonQuery));
        ListView orders = list.findViewById(R.id.ListViewMain);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        orders.performItemClick(null, 0, 0);
        DeliveryCheckDetailAct detail = Robolectric.buildActivity(DeliveryCheckDetailAct.class, next(list)).setup().get();
        ListView lines = detail.findViewById(R.id.ListViewDetail);
        waitFor(() -> lines.getAdapter().getCount() == 2);
        assertEquals("냉장 보관", ((EditText) lines.getAdapter().getView(0, null, lines).findViewById(R.id.EditTextCheckBigo)).getText().toString());
        check(lines, 0, "10", "냉장 보관");
        assertFalse(lines.getAdapter().getView(0, null, lines).findViewById(R.id.EditTextCheckQnt).isEnabled()); // a ticked line scrolled back stays locked
    }
}

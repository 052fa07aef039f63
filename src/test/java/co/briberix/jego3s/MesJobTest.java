/*
 * Drives the production screens end to end under Robolectric against a seeded database. Each test
 * opens a screen through MainAct's menu and acts as an operator would, with scans, taps, typed
 * quantities and confirmations. It then checks toasts, view texts and the rows written. Before
 * each test, mesData seeds one order of 100 pieces of product 11 waiting at its first step, route
 * 2. atCutting and atInspection move that same order on to routes 3 and 4 by direct writes, so
 * later steps can be tested alone. Screens are chained by taking the intent one screen started and
 * building the next screen from it.
 */
package co.briberix.jego3s;

import static co.briberix.jego3s.StockJobTest.pause;
import static co.briberix.jego3s.StockJobTest.pm3Phone;
import static co.briberix.jego3s.StockJobTest.scannerHeard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import co.briberix.jego3s.CST.Activity.MESMenu1Act;
import co.briberix.jego3s.CST.Activity.MESMenu2Act;
import co.briberix.jego3s.CST.Activity.MESMenu2_2Act;
import co.briberix.jego3s.CST.Activity.MESMenu2_3Act;
import co.briberix.jego3s.CST.Activity.MESMenu2_outAct;
import co.briberix.jego3s.CST.Activity.MESMenu4Act;
import co.briberix.jego3s.CST.Activity.MESProdResultReportActivity;
import co.briberix.jego3s.CST.Activity.MESMenuPoorAct;
import co.briberix.jego3s.CST.Activity.MESSubMenuAct;
import co.briberix.jego3s.CST.dialog.CTS_Dialog;
import co.briberix.jego3s.adt.PoorFindAdt;

/** MES jobs (Daeil CST add-on 200622) for company corp1008, which MainAct opens them for, on an xPDA with its scanner. */
public class MesJobTest extends FloorJobTest {
    /**
     * The seeded order number; scans add the lot suffix "_L1", and the bare number shows that a
     * scan without it finds nothing.
     */
    static final String ORDER = "2024061508-01";

    @Before
    public void mesData() throws Exception {
        corp = "corp1008";
        // REPLACE lets the registry row for this company be written again on every run; its dbname
        // points the company at this test's database.
        exec("jego3s_registry", "REPLACE INTO corp (id, passwd, dbname, dbip, edate) VALUES ('corp1008', '" + CORP_PW + "', '" + db
                + "', '127.0.0.1', '2099-12-31')");
        // The add-on option row is what the menu needs. Product 11 is marked for cutting, and
        // order 1 starts at route 2 with its result row at work_state 0, not started.
        exec(db, "INSERT INTO options (optname, optvalue) VALUES ('addon_생산관리(대일CST)', '200622')",
                "INSERT INTO product_m (code, code1, name, norm, cst_cutting_yn, prod_cate_code) VALUES (11, 'G-11', '니트릴장갑', 'M', 1, 3)",
                "INSERT INTO product_d (pcode, ocode) VALUES (11, 1)",
                "INSERT INTO equip (equip_code, equip_name) VALUES (1, '딥핑1호기')",
                "INSERT INTO prodplan_mmdd (midx, plandate, plan_hour, plan_minute) VALUES (1, CURDATE(), 8, 0)",
                "INSERT INTO prod_order (midx, order_no, order_num, orderseq, rout_code, equip_code, code, order_dt, order_qty, plan_midx,"
                        + " plan_hour_s, plan_hour_e) VALUES (1, '" + ORDER + "', 1, 1, 2, 1, 11, '2024061508', 100, 1, '8', '17')",
                "INSERT INTO prod_result (midx, order_no, orderseq, rout_code, equip_code, code, order_qty, work_state, order_midx)"
                        + " VALUES (1, '" + ORDER + "', 1, 2, 1, 11, 100, 0, 1)");
        xpdaScanner();
    }

    /** MainAct's item NAME, then the button BUTTON of the MES menu it opens, and the screen that starts. */
    <T extends android.app.Activity> T mesMenu(String name, int button, Class<T> type) {
        // setup() takes the sub-menu through create, start and resume, so its buttons are live
        // before the click; the chosen screen is then built from the intent the click started.
        MESSubMenuAct menu = Robolectric.buildActivity(MESSubMenuAct.class, menu(main(), name)).setup().get();
        click(menu, button);
        return Robolectric.buildActivity(type, next(menu)).setup().get();
    }

    @Test
    public void scanningAnOrderShowsItAndStartsTheWork() {
        MESMenu1Act scan = mesMenu("딥핑", R.id.ButtonBarcodeScan, MESMenu1Act.class);
        scan("2024061508-99"); // an order number without its LOT part
        waitFor(() -> "해당 내역이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        scan(ORDER + "_L1");
        // The lookup finishes later, so the test waits for the product name to fill before reading
        // the other fields.
        waitFor(() -> ((TextView) scan.findViewById(R.id.txt_pname)).getText().length() > 0);
        // Joined with spaces: name, size, order quantity with four decimals, step, planned hours
        // and the order's date.
        assertEquals("니트릴장갑 M 100.0000 디핑 8시 ~ 17시 2024년 06월 15일", text(scan, R.id.txt_pname) + " " + text(scan, R.id.txt_pnorm) + " "
                + text(scan, R.id.txt_ordnum) + " " + text(scan, R.id.txt_routseq) + " " + text(scan, R.id.txt_ordhour) + " " + text(scan, R.id.txt_orddate));
        // rows joins columns with commas and rows with " | "; work_state 1 and a start_dt equal to
        // today show that the scan started the work.
        assertEquals("1,1", rows("SELECT work_state, start_dt = CURDATE() FROM prod_result WHERE midx = 1"));
        // Cleared so the wait below passes only on a toast from the next scan, not the one already
        // shown.
        ShadowToast.reset();
        scan("2024061508-99_L1"); // after a found order, an unknown one is not taken for it
        waitFor(() -> "해당 내역이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scanningAnOrderWithoutItsLotFindsNoResultAndAPickedProductIsSoughtOnEachResultsScreen() {
        // Each index pairs a step's menu label with the results screen its button opens.
        String[] steps = {"딥핑", "컷팅", "검사"};
        List<Class<? extends android.app.Activity>> screens = List.of(MESMenu2Act.class, MESMenu2_2Act.class, MESMenu2_3Act.class);
        for (int i = 0; i < steps.length; i++) {
            android.app.Activity results = mesMenu(steps[i], R.id.ButtonAddResult, screens.get(i));
            // The screen settles before the toast is reset, so the wait matches only the toast
            // from this pass's scan.
            settled(results);
            ShadowToast.reset();
            // The order number without its lot suffix finds no result on any of the three screens.
            scan(ORDER);
            waitFor(() -> "해당 내역이 한건도 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
            EditText name = results.findViewById(R.id.etxt_find_prodname);
            // Touching the field's icon opens ProdFindAct; the picked product's name comes back
            // into the field.
            searchIcon(name);
            Intent toFind = next(results);
            ProdFindAct find = Robolectric.buildActivity(ProdFindAct.class, toFind).setup().get();
            search(find, R.id.txt_find, "니트릴");
            // Only one product matches the search word, so exactly one row is awaited before
            // tapping it.
            waitFor(() -> count(find, R.id.list_main) == 1);
            ((ListView) find.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
            answer(results, toFind, find);
            assertEquals("니트릴장갑", text(results, R.id.etxt_find_prodname));
        }
    }

    /** Touches the search icon at the right end of FIELD. */
    static void searchIcon(EditText field) {
        long t = SystemClock.uptimeMillis();
        // The touch lands on the last pixel column at mid-height, where the icon sits; a 200 x 40
        // field is touched at (199, 20).
        float x = field.getWidth() - 1, y = field.getHeight() / 2f;
        // Down and up share one timestamp, so the pair reads as a tap.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void dippingResultWithDefectsHandsTheGoodOnesToCutting() throws Exception {
        // Two defect categories; the search below names the first one.
        exec(db, "INSERT INTO prod_poor_category (code, name) VALUES (1, '핀홀'), (2, '두께불량')");
        MESMenu2Act results = mesMenu("딥핑", R.id.ButtonAddResult, MESMenu2Act.class);
        ListView list = results.findViewById(R.id.list_main);
        // The order seeded before each test is the only result row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent toDialog = next(results);
        CTS_Dialog dialog = Robolectric.buildActivity(CTS_Dialog.class, toDialog).setup().get();
        // The dialog shows the order number with its lot suffix.
        assertEquals(ORDER + "_L1", text(dialog, R.id.txt_check_ordno));

        // A click on the defect quantity field opens the defect screen instead of taking typed
        // input.
        click(dialog, R.id.etxt_check_badqty);
        Intent toPoor = next(dialog);
        MESMenuPoorAct poor = Robolectric.buildActivity(MESMenuPoorAct.class, toPoor).setup().get();
        EditText find = poor.findViewById(R.id.txt_find);
        find.setText("핀홀");
        searchIcon(find);
        Intent toFind = next(poor);
        PoorFindAct poorFind = Robolectric.buildActivity(PoorFindAct.class, toFind).setup().get();
        answer(poor, toFind, poorFind);
        // Picking the category brings up a quantity prompt as the latest dialog.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.etxt_check_badqty)).setText("5");
        yes();
        waitFor(() -> "저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The OK button closes the defect screen, and the defect count goes back into the dialog's
        // field.
        click(poor, R.id.btn_bad_ok);
        answer(dialog, toPoor, poor);
        assertEquals("5", text(dialog, R.id.etxt_check_badqty));

        // 95 good plus 5 defects equals the 100 ordered, so nothing is left over.
        type(dialog, R.id.etxt_check_prodqty, "95");
        click(dialog, R.id.ButtonOK);
        answer(results, toDialog, dialog);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
        // Expected: one defect row of 5. The dipping result is finished (state 2) with 95 good, 5
        // bad and none waiting. A new route 3 row has orderseq 2 with 95 ordered, nothing made
        // yet, at state 1.
        assertEquals("1,1,5.0000 | 2,95.0000,5.0000,0.0000 | 3,95.0000,0.0000,1", rows("SELECT midx, seq, qty FROM prod_result_poor")
                + " | " + rows("SELECT work_state, prod_qty, bad_qty, stay_qty FROM prod_result WHERE rout_code = 2")
                + " | " + rows("SELECT rout_code, order_qty, prod_qty, work_state FROM prod_result WHERE rout_code = 3 AND orderseq = 2 AND order_midx = 1"));
    }

    @Test
    public void editingADefectJustAddedChangesItsQuantity() throws Exception {
        exec(db, "INSERT INTO prod_poor_category (code, name) VALUES (1, '핀홀')");
        MESMenu2Act results = mesMenu("딥핑", R.id.ButtonAddResult, MESMenu2Act.class);
        CTS_Dialog dialog = Robolectric.buildActivity(CTS_Dialog.class, firstResult(results)).setup().get();
        click(dialog, R.id.etxt_check_badqty);
        MESMenuPoorAct poor = Robolectric.buildActivity(MESMenuPoorAct.class, next(dialog)).setup().get();
        EditText find = poor.findViewById(R.id.txt_find);
        find.setText("핀홀");
        searchIcon(find);
        Intent toFind = next(poor);
        PoorFindAct poorFind = Robolectric.buildActivity(PoorFindAct.class, toFind).setup().get();
        click(poorFind, R.id.title_right_text); // the title's barcode switch, off on this screen
        answer(poor, toFind, poorFind);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxt_check_badqty)).setText("5");
        yes();
        waitFor(() -> "저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        ((ListView) poor.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxt_check_badqty)).setText("7");
        // Reset so the wait below needs the save of the edit, not the first save.
        ShadowToast.reset();
        yes();
        waitFor(() -> "저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Editing keeps a single defect row at seq 1 and sets 7 in place of 5; the result's
        // bad_qty follows to 7.
        assertEquals("1,7.0000 | 7.0000", rows("SELECT seq, qty FROM prod_result_poor") + " | " + rows("SELECT bad_qty FROM prod_result WHERE midx = 1"));
    }

    @Test
    public void defectSearchAddsTheNextPageAtTheListEndInsteadOfRepeatingTheFirst() throws Exception {
        // 501 categories all match the search word, more than the first page of results holds.
        exec(db, "INSERT INTO prod_poor_category (code, name) SELECT seq, CONCAT('핀홀', seq) FROM seq_1_to_501");
        MESMenu2Act results = mesMenu("딥핑", R.id.ButtonAddResult, MESMenu2Act.class);
        CTS_Dialog dialog = Robolectric.buildActivity(CTS_Dialog.class, firstResult(results)).setup().get();
        click(dialog, R.id.etxt_check_badqty);
        MESMenuPoorAct poor = Robolectric.buildActivity(MESMenuPoorAct.class, next(dialog)).setup().get();
        EditText find = poor.findViewById(R.id.txt_find);
        find.setText("핀홀");
        searchIcon(find);
        PoorFindAct poorFind = Robolectric.buildActivity(PoorFindAct.class, next(poor)).setup().get();
        ListView list = poorFind.findViewById(R.id.list_main);
        // The first page must be loaded before the scroll, or there is no list end to reach.
        settled(poorFind);
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1); // to the list end, which asks for the next page
        // Advances the paused main looper by five seconds so the scroll, and the page request it
        // triggers, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settled(poorFind);
        // All 501 appear once each: the second page was appended after the first, and index 500
        // holds the category made from seq 501.
        assertEquals(501, list.getAdapter().getCount());
        assertEquals("핀홀501", ((PoorFindAdt.PoorFindItem) list.getAdapter().getItem(500)).name);
    }

    /** The order after dipping: 95 good ones wait at cutting (route 3), started today. */
    void atCutting() throws Exception {
        // work_state 2 with 95 and 5 matches what the dipping save writes. The route 3 row is
        // order 1's second step, holding the 95 good pieces.
        exec(db, "UPDATE prod_result SET work_state = 2, prod_qty = 95, bad_qty = 5 WHERE midx = 1",
                "INSERT INTO prod_result (midx, order_no, orderseq, rout_code, equip_code, code, order_qty, work_state, order_midx, start_dt)"
                        + " VALUES (2, '" + ORDER + "', 2, 3, 1, 11, 95, 1, 1, CURDATE())");
    }

    /** Opens the first result of the list of a results screen in the result dialog. */
    static Intent firstResult(android.app.Activity results) {
        ListView list = results.findViewById(R.id.list_main);
        // The wait passes only when the list holds exactly one row, the seeded result.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The tap started the result dialog; its intent is returned so the caller can build the
        // dialog and answer it.
        return next(results);
    }

    @Test
    public void cuttingResultHandsTheGoodOnesToInspection() throws Exception {
        atCutting();
        MESMenu2_2Act results = mesMenu("컷팅", R.id.ButtonAddResult, MESMenu2_2Act.class);
        Intent toDialog = firstResult(results);
        CTS_Dialog dialog = Robolectric.buildActivity(CTS_Dialog.class, toDialog).setup().get();
        // 90 good plus 5 bad uses up the 95 waiting, so no split is asked.
        type(dialog, R.id.etxt_check_prodqty, "90");
        type(dialog, R.id.etxt_check_badqty, "5");
        click(dialog, R.id.ButtonOK);
        answer(results, toDialog, dialog);
        // Cutting finishes at 90 and 5, and inspection (route 4) gets orderseq 3 with 90 ordered
        // at state 1.
        assertEquals("2,90.0000,5.0000 | 4,3,90.0000,1", rows("SELECT work_state, prod_qty, bad_qty FROM prod_result WHERE midx = 2")
                + " | " + rows("SELECT rout_code, orderseq, order_qty, work_state FROM prod_result WHERE rout_code = 4 AND order_midx = 1"));
    }

    @Test
    public void outsourcingPartOfACutSplitsItIntoANewOrderForTheVendor() throws Exception {
        atCutting();
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, biztype, ocode, charge_code, charge_code2, pt_index, sale_price_no, buy_price_no)"
                + " VALUES (7, '대성가공', '대성', 0, 1, 1, 1, 0, 0, 0)");
        MESMenu2_2Act results = mesMenu("컷팅", R.id.ButtonAddResult, MESMenu2_2Act.class);
        // The list must be loaded before the out button is tried with no row chosen.
        waitFor(() -> count(results, R.id.list_main) == 1);
        click(results, R.id.btn_Out); // no row tapped yet: nothing to outsource
        assertNull(shadowOf(results).getNextStartedActivity());
        Intent toDialog = firstResult(results);
        CTS_Dialog dialog = Robolectric.buildActivity(CTS_Dialog.class, toDialog).setup().get();
        ListView list = results.findViewById(R.id.list_main);
        // The array lets the anonymous observer set a flag that the wait below reads.
        boolean[] reloaded = {false};
        // Registered before the cancel, so the reload that follows the closed dialog is not
        // missed.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { reloaded[0] = true; }
        });
        click(dialog, R.id.ButtonCancel);
        answer(results, toDialog, dialog);
        waitFor(() -> reloaded[0]);
        // With a row now chosen, the out button opens the outsourcing screen.
        click(results, R.id.btn_Out);
        Intent toOut = next(results);
        MESMenu2_outAct out = Robolectric.buildActivity(MESMenu2_outAct.class, toOut).setup().get();
        EditText find = out.findViewById(R.id.txt_find);
        find.setText("대성");
        searchIcon(find);
        Intent toCust = next(out);
        CustFindAct cust = Robolectric.buildActivity(CustFindAct.class, toCust).setup().get();
        answer(out, toCust, cust);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxt_check_outqty)).setText("30");
        // Confirms 30 pieces for the vendor just picked; the prompt on save counts this one entry.
        yes();
        click(out, R.id.btn_out_result);
        assertEquals("1건을 외주처리하시겠습니까?", shown());
        yes();
        answer(results, toOut, out);
        assertEquals("30", text(results, R.id.txt_check_outqty));
        // The cutting row records 30 sent out. A new order is split off with orderseq 2 at route 3
        // for 30. Under it, dipping is already done (state 2, no vendor), and cutting waits at
        // state 1 with vendor 7.
        assertEquals("30.0000 | 2,3,30.0000 | 1,2,30.0000,2,null | 2,3,30.0000,1,7", rows("SELECT out_qty FROM prod_result WHERE midx = 2")
                + " | " + rows("SELECT orderseq, rout_code, order_qty FROM prod_order WHERE midx <> 1")
                + " | " + rows("SELECT r.orderseq, r.rout_code, r.order_qty, r.work_state, r.out_ccode FROM prod_result r"
                + " INNER JOIN prod_order o ON r.order_midx = o.midx WHERE o.midx <> 1 ORDER BY r.orderseq"));
    }

    @Test
    public void outsourcingToTwoVendorsBooksEachOnItsOwnVendor() throws Exception {
        atCutting();
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, biztype, ocode, charge_code, charge_code2, pt_index, sale_price_no, buy_price_no)"
                + " VALUES (7, '대성가공', '대성', 0, 1, 1, 1, 0, 0, 0), (8, '한결가공', '한결', 0, 1, 1, 1, 0, 0, 0)");
        MESMenu2_2Act results = mesMenu("컷팅", R.id.ButtonAddResult, MESMenu2_2Act.class);
        firstResult(results);
        click(results, R.id.btn_Out);
        MESMenu2_outAct out = Robolectric.buildActivity(MESMenu2_outAct.class, next(results)).setup().get();
        EditText find = out.findViewById(R.id.txt_find);
        // Each pass finds one vendor, picks it and books 20 pieces for it, so two entries wait
        // before saving.
        for (String vendor : new String[] {"대성", "한결"}) {
            find.setText(vendor);
            searchIcon(find);
            Intent toCust = next(out);
            answer(out, toCust, Robolectric.buildActivity(CustFindAct.class, toCust).setup().get());
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxt_check_outqty)).setText("20");
            yes();
        }
        // SQLSTATE 45000 raises a user error, so only the insert for vendor 8 fails.
        exec(db, "CREATE TRIGGER vendor_refused BEFORE INSERT ON prod_result FOR EACH ROW IF NEW.out_ccode = 8 THEN"
                + " SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = '거래중지'; END IF");
        click(out, R.id.btn_out_result);
        yes();
        waitFor(() -> "sSQL8_2에서 오류발생".equals(shown())); // the second vendor's row refused: nothing of the save stays
        // With the trigger gone, the same two entries are saved again.
        exec(db, "DROP TRIGGER vendor_refused");
        click(out, R.id.btn_out_result);
        yes();
        // The outsourcing screen closes once the save is done.
        waitFor(out::isFinishing);
        // 40 is 20 + 20 from the second save alone, which shows the refused first save left no
        // quantity behind.
        assertEquals("40.0000", rows("SELECT out_qty FROM prod_result WHERE midx = 2"));
        // Each split order's cutting row holds its own 20 and its own vendor, in the order of the
        // new orders.
        assertEquals("20.0000,7 | 20.0000,8", rows("SELECT r.order_qty, r.out_ccode FROM prod_result r INNER JOIN prod_order o ON r.order_midx = o.midx"
                + " WHERE o.midx <> 1 AND r.rout_code = 3 ORDER BY o.midx"));
    }

    /** The order after cutting: 90 wait at inspection (route 4), started today; the product has no stock yet. */
    void atInspection() throws Exception {
        atCutting();
        // The stock row starts at 0, so the inspection test sees exactly the produced quantity
        // arrive.
        exec(db, "UPDATE prod_result SET work_state = 2, prod_qty = 90, bad_qty = 5 WHERE midx = 2",
                "INSERT INTO prod_result (midx, order_no, orderseq, rout_code, equip_code, code, order_qty, work_state, order_midx, start_dt)"
                        + " VALUES (3, '" + ORDER + "', 3, 4, 1, 11, 90, 1, 1, CURDATE())",
                "INSERT INTO stock_current (pcode, ocode, scode, qty) VALUES (11, 1, 1, 0)");
    }

    @Test
    public void inspectionResultFinishesTheOrderAndBooksTheProduction() throws Exception {
        atInspection();
        MESMenu2_3Act results = mesMenu("검사", R.id.ButtonAddResult, MESMenu2_3Act.class);
        Intent toDialog = firstResult(results);
        CTS_Dialog dialog = Robolectric.buildActivity(CTS_Dialog.class, toDialog).setup().get();
        // 88 good plus 2 bad uses up the 90 waiting at inspection.
        type(dialog, R.id.etxt_check_prodqty, "88");
        type(dialog, R.id.etxt_check_badqty, "2");
        click(dialog, R.id.ButtonOK);
        answer(results, toDialog, dialog);
        // Inspection finishes at 88 and 2, and the order's state becomes 2. Today's production
        // record books 88 of product 11 into office 1, storehouse 1, linked to order 1 and step
        // seq 3. Stock rises from 0 to 88.
        assertEquals("2,88.0000,2.0000 | 2 | 1,1,11,88.0000,88.0000,1,3 | 88.0000", rows("SELECT work_state, prod_qty, bad_qty FROM prod_result WHERE midx = 3")
                + " | " + rows("SELECT order_state FROM prod_order WHERE midx = 1")
                + " | " + rows("SELECT ocode, scode, pcode, qty_ea, qty, makeord_midx, makeord_seq FROM makelist_m WHERE dealdate = CURDATE()")
                + " | " + rows("SELECT qty FROM stock_current WHERE pcode = 11"));
    }

    @Test
    public void packingAScannedBoxMovesItToTheStorehouse() throws Exception {
        // Storehouse 2 belongs to office 1, and product 11 packs 10 to a box. One unpacked box
        // (state 0) of 100 pieces is listed at storehouse 2.
        exec(db, "INSERT INTO storehouses (code, name) VALUES (2, '포장장')", "INSERT INTO office_x_storehouse (ocode, scode) VALUES (1, 2)",
                "UPDATE product_m SET cst_pack_qty = 10 WHERE code = 11",
                "INSERT INTO makeboxpacklist (midx, boxpacklot, boxpackdate, pcode, boxpackqty, boxpackbox_state) VALUES (1, 'BOX-0001', CURDATE(), 11, 100, 0)",
                "INSERT INTO makepacklist (midx, boxpackno, ocode, scode, pcode, packqty) VALUES (1, 1, 1, 2, 11, 100)");
        MESMenu4Act pack = Robolectric.buildActivity(MESMenu4Act.class, menu(main(), "포장")).setup().get();
        ListView boxes = pack.findViewById(R.id.list_main);
        // The list loads its one box before the scan.
        waitFor(() -> boxes.getAdapter().getCount() == 1);
        scan("BOX-0001");
        waitFor(() -> rows("SELECT boxpackbox_state FROM makeboxpacklist").equals("1"));
        // The move goes from storehouse 2 to 1 within office 1; qty_box 10 is 100 pieces over a
        // pack size of 10.
        assertEquals("1,1,2,1,11,10.0000,100.0000,포장박스자료", rows("SELECT ocode_o, ocode_i, scode_o, scode_i, pcode, qty_box, qty, remarks FROM stock_move"
                + " WHERE dealdate = CURDATE()"));
        // The box is marked packed and points at the move's nidx.
        assertEquals("1,1", rows("SELECT b.boxpackbox_state, b.stock_nidx = m.nidx FROM makeboxpacklist b, stock_move m"));
        // The expected text comes from the app's own string resource.
        waitFor(() -> getString(R.string.succ_save).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void packingFailsWhenTheStockMoveIsNotWrittenAndLeavesTheBoxUnpacked() throws Exception {
        // the product has no pack size (cst_pack_qty 0), so the stock move's box count is no number and its insert fails
        exec(db, "INSERT INTO storehouses (code, name) VALUES (2, '포장장')", "INSERT INTO office_x_storehouse (ocode, scode) VALUES (1, 2)",
                "INSERT INTO makeboxpacklist (midx, boxpacklot, boxpackdate, pcode, boxpackqty, boxpackbox_state) VALUES (1, 'BOX-0001', CURDATE(), 11, 100, 0)",
                "INSERT INTO makepacklist (midx, boxpackno, ocode, scode, pcode, packqty) VALUES (1, 1, 1, 2, 11, 100)");
        MESMenu4Act pack = Robolectric.buildActivity(MESMenu4Act.class, menu(main(), "포장")).setup().get();
        ListView boxes = pack.findViewById(R.id.list_main);
        waitFor(() -> boxes.getAdapter().getCount() == 1);
        scan("BOX-0001");
        // String.valueOf turns a null, while no dialog is up yet, into the text "null", so the
        // wait keeps polling instead of throwing.
        waitFor(() -> String.valueOf(shown()).startsWith("[error]"));
        // The failed move leaves the box unpacked and writes no stock_move row.
        assertEquals("0 | 0", rows("SELECT boxpackbox_state FROM makeboxpacklist") + " | " + rows("SELECT COUNT(*) FROM stock_move"));
    }

    /**
     * Reads a string resource from the Robolectric application, for comparing with shown texts.
     */
    static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void progressReportShowsEachProcessOfAnOrder() throws Exception {
        atInspection();
        // Inspection finished at 88 and 2, and the order marked state 2, so the whole order reads
        // as done.
        exec(db, "UPDATE prod_result SET work_state = 2, prod_qty = 88, bad_qty = 2 WHERE midx = 3", "UPDATE prod_order SET order_state = 2");
        // The menu label holds a line break, and the item is matched with it.
        MESProdResultReportActivity report = Robolectric.buildActivity(MESProdResultReportActivity.class, menu(main(), "공정별\n진행현황")).setup().get();
        EditText lot = report.findViewById(R.id.EditTextOrderNumber);
        lot.setText(ORDER + "_L1");
        // The keyboard's search action starts the lookup, as pressing search on the soft keyboard
        // would.
        lot.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> text(report, R.id.TextViewLOTNumber).length() > 0);
        // The header gives product, equipment, 100 ordered, 88 made and the state text. Each step
        // then gives its ordered, good and defect counts. Each step ordered what the one before
        // passed: 100 to 95, 95 to 90, 90 to 88.
        assertEquals("니트릴장갑 딥핑1호기 100 88 작업종료 | 100 95 5 | 95 90 5 | 90 88 2",
                text(report, R.id.TextViewPName) + " " + text(report, R.id.TextViewCreateLine) + " " + text(report, R.id.TextViewOrderQnt) + " "
                        + text(report, R.id.TextViewCreateQnt) + " " + text(report, R.id.TextViewWorkState)
                        + " | " + text(report, R.id.TextViewDeepingOrderQnt) + " " + text(report, R.id.TextViewDeepingQnt) + " " + text(report, R.id.TextViewDeepingDefectQnt)
                        + " | " + text(report, R.id.TextViewCuttingDeepingOrderQnt) + " " + text(report, R.id.TextViewCuttingQnt) + " " + text(report, R.id.TextViewCuttingDefectQnt)
                        + " | " + text(report, R.id.TextViewCheckOrderQnt) + " " + text(report, R.id.TextViewCheckQnt) + " " + text(report, R.id.TextViewCheckDefectQnt));
    }

    @Test
    public void dippingChecksTheQuantitiesAndSplitsWhatIsLeftIntoANewOrder() {
        MESMenu2Act results = mesMenu("딥핑", R.id.ButtonAddResult, MESMenu2Act.class);
        Intent toDialog = firstResult(results);
        CTS_Dialog dialog = Robolectric.buildActivity(CTS_Dialog.class, toDialog).setup().get();
        // With no quantity typed, OK is refused with a toast.
        click(dialog, R.id.ButtonOK);
        assertEquals("실적수량이 없습니다.", ShadowToast.getTextOfLatestToast());
        // 99 + 5 = 104 exceeds the 100 ordered, so OK is refused again.
        type(dialog, R.id.etxt_check_prodqty, "99");
        type(dialog, R.id.etxt_check_badqty, "5");
        click(dialog, R.id.ButtonOK);
        assertEquals("실적수량 + 불량수량이 지시수량보다 많습니다.", ShadowToast.getTextOfLatestToast());
        // 90 + 5 = 95 leaves 5 of the 100, which the dialog offers to split off.
        type(dialog, R.id.etxt_check_prodqty, "90");
        click(dialog, R.id.ButtonOK);
        assertEquals("5개의 수량이 분할처리됩니다.\n진행하시겠습니까?", shown());
        yes();
        answer(results, toDialog, dialog);
        // Dipping ends at 90 good, 5 bad and 5 left. The 5 become a new order, orderseq 2 at route
        // 2, whose single result row waits at state 1.
        assertEquals("2,90.0000,5.0000,5.0000 | 2,2,5.0000 | 1,2,5.0000,1", rows("SELECT work_state, prod_qty, bad_qty, stay_qty FROM prod_result WHERE midx = 1")
                + " | " + rows("SELECT orderseq, rout_code, order_qty FROM prod_order WHERE midx <> 1")
                + " | " + rows("SELECT r.orderseq, r.rout_code, r.order_qty, r.work_state FROM prod_result r INNER JOIN prod_order o ON r.order_midx = o.midx"
                + " WHERE o.midx <> 1"));
    }

    @Test
    public void packingRefusesAMoveIntoTheSameStorehouseAndFindsALotOfAnotherDay() throws Exception {
        // Box 1 was made yesterday and sits at storehouse 2; box 2 is today's and sits at
        // storehouse 1.
        exec(db, "INSERT INTO storehouses (code, name) VALUES (2, '포장장')", "INSERT INTO office_x_storehouse (ocode, scode) VALUES (1, 2)",
                "UPDATE product_m SET cst_pack_qty = 10 WHERE code = 11",
                "INSERT INTO makeboxpacklist (midx, boxpacklot, boxpackdate, pcode, boxpackqty, boxpackbox_state) VALUES"
                        + " (1, 'BOX-0001', CURDATE() - INTERVAL 1 DAY, 11, 100, 0), (2, 'BOX-0002', CURDATE(), 11, 50, 0)",
                "INSERT INTO makepacklist (midx, boxpackno, ocode, scode, pcode, packqty) VALUES (1, 1, 1, 2, 11, 100), (2, 2, 1, 1, 11, 50)");
        MESMenu4Act pack = Robolectric.buildActivity(MESMenu4Act.class, menu(main(), "포장")).setup().get();
        ListView boxes = pack.findViewById(R.id.list_main);
        // One row is listed before scanning.
        waitFor(() -> boxes.getAdapter().getCount() == 1);
        // Box 2 would move into storehouse 1, where it already is, so the move is refused.
        scan("BOX-0002");
        waitFor(() -> "같은 창고로 이동할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Box 1 is found by its scan even though it is from another day.
        scan("BOX-0001");
        waitFor(() -> rows("SELECT boxpackbox_state FROM makeboxpacklist ORDER BY midx").equals("1 | 0"));
        // Only box 1 moved: 100 pieces from storehouse 2 to 1.
        assertEquals("2,1,100.0000", rows("SELECT scode_o, scode_i, qty FROM stock_move"));
    }

    @Test
    public void progressReportStopsHearingAPhoneScannerWhenLeft() {
        // Switches to the phone scanner set-up shared with StockJobTest.
        pm3Phone();
        MESProdResultReportActivity report = Robolectric.buildActivity(MESProdResultReportActivity.class, menu(main(), "공정별\n진행현황")).setup().get();
        assertTrue(scannerHeard());
        // Pausing the screen must stop its scanner listening, so scannerHeard then reports false.
        pause(report);
        assertFalse(scannerHeard());
    }
}

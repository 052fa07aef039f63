/*
 * Robolectric tests of the stock and product screens, each run against the test database and
 * checked both on screen and by SQL. stockData writes the shared base data: two storehouses, two
 * products, and 콜라 stock in both storehouses. movementData adds dated records: a carry-over, an
 * adjustment, a purchase, a sale and a move. saleLine adds one sold line. pick, addMoveLine,
 * countLine, lineMenu and the rest drive a screen and return the result of the screen it starts.
 * Tests that change preferences, triggers or options do so in the database or app state before or
 * during the run.
 */
package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;

import co.briberix.jego3s.Expiration.ExpirationOutActivity;
import co.briberix.jego3s.adt.StockEditListAdt;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.stub.BackendServer;
import device.sdk.print.Printer;
import device.sdk.print.wrapper.IPrint;

/**
 * Stock and product jobs: final and daily stock with their prints, in/out movement, adjustments, stock moves, move
 * plans and takes, product list, picker, detail and UDI info, expiry lots of a sold line.
 */
public class StockJobTest extends AppTest {

    /** Two storehouses, 콜라 (code 1, barcode 8801) and 사이다 (code 2), stock of 콜라 in both. */
    protected void stockData() throws Exception {
        // The final closing date of 2000-01-01 puts every record after the close. Storehouse 2 is
        // linked to office 1. 사이다 has no stock_current row, so the final stock list shows it as 0.
        exec(db, "INSERT INTO storehouses (code, name) VALUES (2, '제2창고')",
                "INSERT INTO office_x_storehouse (ocode, scode) VALUES (1, 2)",
                "INSERT INTO options (optname, optvalue) VALUES ('최종마감일자', '2000-01-01')",
                "INSERT INTO product_m (code, code1, name, norm, pce_bcode1, packqty, stock_mng_yn, prod_cate_code, set_yn, hidden)"
                        + " VALUES (1, 'P001', '콜라', '500ml', '8801', 0, 1, 3, 0, 0), (2, 'P002', '사이다', '1.5L', '8802', 0, 1, 3, 0, 0)",
                "INSERT INTO product_d (pcode, ocode, buyprice, saleprice, baseprice) VALUES (1, 1, 700, 1000, 900), (2, 1, 800, 1200, 1100)",
                "INSERT INTO stock_current (pcode, ocode, scode, qty) VALUES (1, 1, 1, 30), (1, 1, 2, 5)");
    }

    @Test
    public void finalStockListsEachProductAndPrintsTheList() throws Exception {
        stockData();
        exec(db, "UPDATE product_m SET packqty = 0.5 WHERE code = 2");  // a pack size below one
        woosimPrinter();
        MainAct m = main();
        StockListSubMenuAct sub = start(StockListSubMenuAct.class, menu(m, "재고조회"));
        assertEquals(View.GONE, sub.findViewById(R.id.RelativeLayoutJegoNow).getVisibility()); // the expiry stock report stays hidden
        click(sub, R.id.btn_query1);
        StockListAct finalStock = start(StockListAct.class, next(sub));
        // The first query covers only the employee's storehouse, which is why 콜라 shows 30.
        waitFor(() -> count(finalStock, R.id.list_main) == 2);
        ListView lv = finalStock.findViewById(R.id.list_main);
        assertEquals("콜라", row(lv, 0, R.id.item_prod_name));
        assertEquals("30", row(lv, 0, R.id.item_curqnt));  // the employee's storehouse
        click(finalStock, R.id.spin_stohouses_new);
        choose(0); // [0] 창고 전체
        // Choosing all storehouses reloads the list, so the wait checks both the count and 콜라's
        // new total of 30 + 5 = 35.
        waitFor(() -> lv.getAdapter().getCount() == 2 && row(lv, 0, R.id.item_curqnt).equals("35"));
        assertEquals("0", row(lv, 1, R.id.item_curqnt));

        shadowOf(finalStock).clickMenuItem(0); // 최종재고현황 출력
        // Confirms the print question; the printed quantity then appears with one decimal, as
        // 35.0.
        yes();
        String paper = printed(finalStock);
        assertTrue(paper, paper.contains("최종 재고 현황") && paper.contains("콜라") && paper.contains("35.0"));
    }

    /** 콜라 in storehouse 1: 10 at the start, -1 adjusted yesterday; today 20 bought, 4 sold, 3 moved to storehouse 2. */
    protected void movementData() throws Exception {
        // The movement comes from these records, not from stock_current: carry-over 10 - 1 = 9, in
        // 20, out 4 + 3 = 7, balance 9 + 20 - 7 = 22.
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias) VALUES (1, '가나상회', '가나')",
                "INSERT INTO stock_begin (yyyymm, ocode, scode, pcode, qty) VALUES ('000000', 1, 1, 1, 10)",
                "INSERT INTO stock_edit (dealdate, ocode, scode, pcode, qty, remarks) VALUES (CURDATE() - INTERVAL 1 DAY, 1, 1, 1, -1, '파손')",
                "INSERT INTO buy_m (midx, dealdate, ccode, ocode) VALUES (1, CURDATE(), 1, 1)",
                "INSERT INTO buy_d (midx, seq, pcode, qty, price, scode) VALUES (1, 1, 1, 20, 700, 1)",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (1, CURDATE(), 1, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, qty, price, scode, slip_type) VALUES (1, 1, 1, 4, 1000, 1, 0)",
                "INSERT INTO stock_move (dealdate, ocode_o, ocode_i, scode_o, scode_i, pcode, qty, price) VALUES (CURDATE(), 1, 1, 1, 2, 1, 3, 700)");
    }

    /** Picks a product the way the screens do: the picker gets the typed word and, on a single match, answers it. */
    protected static void pick(Activity caller) {
        // Checks that the screen asked the product picker, then runs the picker and hands its
        // result back to the screen.
        Intent asked = next(caller);
        assertEquals(ProdFindAct.class.getName(), asked.getComponent().getClassName());
        answer(caller, asked, start(ProdFindAct.class, asked));
    }

    @Test
    public void movementShowsCarryOverInsOutsAndBalance() throws Exception {
        stockData();
        movementData();
        MainAct m = main();
        StockListSubMenuAct sub = start(StockListSubMenuAct.class, menu(m, "재고조회"));
        click(sub, R.id.btn_query2);
        StockList2Act movement = start(StockList2Act.class, next(sub));
        click(movement, R.id.btn_query);  // no product yet
        // With no product the query stops with a dialog and loads nothing.
        assertEquals("조회 할 상품을 입력해야 합니다.", shown());

        type(movement, R.id.txt_prod_name2, "콜라");
        click(movement, R.id.btn_find_prod);
        pick(movement);
        settled(movement);  // the rows fill in the background, the totals after
        // Four rows: the carry-over, the purchase, the sale and the move out of storehouse 1.
        assertEquals(4, count(movement, R.id.list_main));
        assertEquals("9", text(movement, R.id.lbl_preqnt));
        assertEquals("20", text(movement, R.id.lbl_tot_inqnt));
        assertEquals("7", text(movement, R.id.lbl_tot_outqnt));
        assertEquals("22", text(movement, R.id.lbl_curqnt));
        ListView lv = movement.findViewById(R.id.list_main);
        assertEquals("가나", row(lv, 1, R.id.item_bigo));          // bought
        assertEquals("제2창고 入", row(lv, 3, R.id.item_bigo));     // moved out to storehouse 2

        // The list's scroll listener is read by reflection and called by hand. First row 0, 4
        // visible of 4 means the end is reached, and the idle state asks for the next page.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
        scroll.onScroll(lv, 0, 4, 4);  // scrolled to the end: the next page is empty
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settled(movement);
        // An empty page brings only the toast; the rows and balance stay as they were, with
        // nothing doubled.
        assertEquals("마지막 자료 입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, count(movement, R.id.list_main));
        assertEquals("22", text(movement, R.id.lbl_curqnt));

        search(movement, R.id.txt_prod_name2, "사이다");  // another product, by the keyboard's search key
        pick(movement);
        settled(movement);
        // 사이다 has no records, so only its carry-over row appears and nothing came in.
        assertEquals(1, count(movement, R.id.list_main));  // its carry-over alone
        assertEquals("0", text(movement, R.id.lbl_tot_inqnt));
    }

    /**
     * Opens daily stock from the menu and queries it; each product has one row, so the wait is for
     * two.
     */
    protected StockList3Act dailyStock(MainAct m) {
        StockListSubMenuAct sub = start(StockListSubMenuAct.class, menu(m, "재고조회"));
        click(sub, R.id.btn_query3);
        StockList3Act daily = start(StockList3Act.class, next(sub));
        click(daily, R.id.btn_query);
        waitFor(() -> count(daily, R.id.list_main) == 2);
        return daily;
    }

    @Test
    public void dailyStockSumsEachProductAndPrintsTheList() throws Exception {
        stockData();
        movementData();
        woosimPrinter();
        StockList3Act daily = dailyStock(main());
        ListView lv = daily.findViewById(R.id.list_main);
        // 사이다 comes before 콜라 in this list.
        assertEquals("사이다", row(lv, 0, R.id.item_prod_name));
        assertEquals("콜라", row(lv, 1, R.id.item_prod_name));
        assertEquals("9", row(lv, 1, R.id.item_preqnt));
        assertEquals("20", row(lv, 1, R.id.item_inqnt));
        assertEquals("7", row(lv, 1, R.id.item_outqnt));
        assertEquals("22", row(lv, 1, R.id.item_curqnt));
        // The total balance equals 콜라's, because 사이다 is 0.
        assertEquals("22", text(daily, R.id.lbl_curqnt));

        shadowOf(daily).clickMenuItem(0); // 일별재고현황 출력
        yes();
        String paper = printed(daily);
        // (?s) lets .* cross line breaks; the pattern needs 콜라's carry-over, in, out and balance
        // (9, 20, 7, 22) in that order, separated by spaces.
        assertTrue(paper, paper.contains("일별 재고 현황") && paper.contains("콜라") && paper.matches("(?s).*9 +20 +7 +22.*"));

        // the old layout (환경설정 LoginTheme) on a PM500: the list goes to its own printer
        PreferenceManager.getDefaultSharedPreferences(daily).edit().putBoolean("LoginTheme", true).putString("printer_kind", "pm500").commit();
        // A fresh MainAct and daily stock screen read the preferences just written.
        StockList3Act old = dailyStock(main());
        ((MyApp) old.getApplication()).getPrinter();  // the built-in printer as the app opens it, its device then recorded
        // A one-element array, so the anonymous IPrint below can count print calls.
        int[] prints = new int[1];
        // Stands in a device that reports success for every call and counts only print().
        Printer.open(new IPrint() {
            public int init() { return 0; }
            public int addBitmap(Bitmap bitmap) { return 0; }
            public int print() { prints[0]++; return 0; }
            public int checkStatus() { return 0; }
            public int setGray(byte g) { return 0; }
        });
        shadowOf(old).clickMenuItem(0);
        yes();
        // Exactly one print call must happen once the background tasks have finished.
        waitFor(() -> tasksDone() && prints[0] == 1);
    }

    /** A PM3 scanner chosen on a phone and paired: MainAct connects it, and its codes reach the screens as broadcasts. */
    static void pm3Phone() {
        ((MyApp) RuntimeEnvironment.getApplication()).setDeviceName(); // as Intro1Act does at the start
        // The paired device's address is the same one stored below as the PM3 address.
        DevJobTest.pair("PM3-2041", "00:11:22:33:44:55");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("scaner_kind", "PM3").putString("pm3_device_address", "00:11:22:33:44:55").commit();
    }

    /** Whether any screen listens for the codes a phone's scanner broadcasts. */
    static boolean scannerHeard() {
        // True while any registered receiver matches the scanner broadcast action.
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("kr.co.mijinsoft.jego1.scanner"));
    }

    /** The screen goes to the background, as when another screen opens over it. */
    static void pause(Activity a) {
        // Calls the activity's onPause through Instrumentation, as the system would when another
        // screen covers it.
        new android.app.Instrumentation().callActivityOnPause(a);
    }

    @Test
    public void movementAndDailyStockStopHearingThePhoneScannerWhenLeft() throws Exception {
        stockData();
        pm3Phone();
        StockListSubMenuAct sub = start(StockListSubMenuAct.class, menu(main(), "재고조회"));
        click(sub, R.id.btn_query2);
        StockList2Act movement = start(StockList2Act.class, next(sub));
        // Each screen starts listening when it opens and stops on pause; the second half shows
        // daily stock does the same as movement.
        assertTrue(scannerHeard());
        pause(movement);
        assertFalse(scannerHeard());
        click(sub, R.id.btn_query3);
        StockList3Act daily = start(StockList3Act.class, next(sub));
        assertTrue(scannerHeard());
        pause(daily);
        assertFalse(scannerHeard());
    }

    @Test
    public void adjustmentSavesTheQuantityAndCanBeReviewedAndTakenBack() throws Exception {
        stockData();
        movementData();
        StockList3Act daily = dailyStock(main());
        ListView lv = daily.findViewById(R.id.list_main);
        // Position 1 is 콜라, since 사이다 is listed first.
        lv.performItemClick(null, 1, 1); // 콜라
        Intent asked = next(daily);
        StockEditAct adjustment = start(StockEditAct.class, asked);
        assertEquals("콜라", text(adjustment, R.id.txt_pname));
        click(adjustment, R.id.btn_save);  // no quantity
        // Saving without a quantity only shows a toast, and the screen stays open.
        assertEquals("수량을 확인해주세요.", ShadowToast.getTextOfLatestToast());
        type(adjustment, R.id.txt_piceqnt, "5");
        type(adjustment, R.id.txt_reason, "재고조사");
        click(adjustment, R.id.btn_save);
        // Hands the adjustment's result back to daily stock, which then reloads.
        answer(daily, asked, adjustment);
        assertEquals("5", one("SELECT qty FROM stock_edit WHERE pcode = 1 AND scode = 1 AND dealdate = CURDATE()"));
        // An adjustment of +5 also changes current stock: 30 + 5 = 35.
        assertEquals("35", one("SELECT qty FROM stock_current WHERE pcode = 1 AND scode = 1"));
        // The daily row counts the +5 as incoming: in 20 + 5 = 25, balance 9 + 25 - 7 = 27.
        assertEquals("25", row(lv, 1, R.id.item_inqnt));
        assertEquals("27", row(lv, 1, R.id.item_curqnt));

        shadowOf(daily).clickMenuItem(1); // 수정내역
        StockEditListAct list = start(StockEditListAct.class, next(daily));
        waitFor(() -> count(list, R.id.list_main) == 1);
        ListView rows = list.findViewById(R.id.list_main);
        assertEquals("재고조사", ((StockEditListAdt.StockEditListItem) rows.getAdapter().getItem(0)).remarks);
        // Deletes the first row through its context menu (item id 1 at position 0) and confirms
        // the question.
        Runnable delete = () -> {
            list.onContextItemSelected(new RoboMenuItem(1) { // 삭제
                @Override public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
                }
            });
            yes();
        };
        // the server refuses the stock: the adjustment stays, as does the stock it made
        exec(db, "CREATE TRIGGER stock_closed BEFORE UPDATE ON stock_current FOR EACH ROW SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = '재고 마감'");
        delete.run();
        settled(list);
        assertTrue(shown(), shown().contains("재고 마감"));
        assertEquals("5", one("SELECT qty FROM stock_edit WHERE dealdate = CURDATE()"));
        assertEquals("35", one("SELECT qty FROM stock_current WHERE pcode = 1 AND scode = 1"));
        // or refuses the deletion: the stock goes back with it
        exec(db, "DROP TRIGGER stock_closed", "CREATE TRIGGER edit_closed BEFORE DELETE ON stock_edit FOR EACH ROW SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = '수정 마감'");
        delete.run();
        settled(list);
        assertTrue(shown(), shown().contains("수정 마감"));
        assertEquals("5", one("SELECT qty FROM stock_edit WHERE dealdate = CURDATE()"));
        assertEquals("35", one("SELECT qty FROM stock_current WHERE pcode = 1 AND scode = 1"));
        exec(db, "DROP TRIGGER edit_closed");
        // Without triggers the deletion goes through: the row is gone and stock goes back to 35 -
        // 5 = 30.
        delete.run();
        waitFor(() -> count(list, R.id.list_main) == 0);
        assertEquals(null, one("SELECT nidx FROM stock_edit WHERE dealdate = CURDATE()"));
        assertEquals("30", one("SELECT qty FROM stock_current WHERE pcode = 1 AND scode = 1"));
    }

    /** MainAct 재고이동 → the submenu button → the move editor (is_planmode as the button sets it). */
    protected StockMoveEditAct moveEditor(MainAct m, int button) {
        // Which button is pressed decides whether the editor records moves or move plans.
        StockMoveSubMenuAct sub = start(StockMoveSubMenuAct.class, menu(m, "재고이동"));
        click(sub, button);
        return start(StockMoveEditAct.class, next(sub));
    }

    /** Adds a line of QTY of the product found by WORD in the move (or move plan) editor. */
    protected void addMoveLine(StockMoveEditAct ed, String word, String qty) {
        type(ed, R.id.txt_prod_name, word);
        click(ed, R.id.btn_find_prod);
        pick(ed);
        Intent asked = next(ed);
        // After the pick the editor opens the line screen; the quantity is saved there and
        // answered back.
        StockMoveEditProdAct line = start(StockMoveEditProdAct.class, asked);
        type(line, R.id.txt_piceqnt, qty);
        click(line, R.id.btn_save);
        answer(ed, asked, line);
    }

    @Test
    public void stockMoveTakesStockOutOfOneStorehouseIntoTheOther() throws Exception {
        stockData();
        StockMoveEditAct ed = moveEditor(main(), R.id.btn_query1);
        addMoveLine(ed, "콜라", "4");
        // A move is written right away, from storehouse 1 into storehouse 2.
        assertEquals("4", one("SELECT qty FROM stock_move WHERE pcode = 1 AND scode_o = 1 AND scode_i = 2 AND dealdate = CURDATE()"));
        // Storehouse 1 goes from 30 - 4 to 26 and storehouse 2 from 5 + 4 to 9.
        assertEquals("26", one("SELECT qty FROM stock_current WHERE pcode = 1 AND scode = 1"));
        assertEquals("9", one("SELECT SUM(qty) FROM stock_current WHERE pcode = 1 AND scode = 2"));
        waitFor(() -> count(ed, R.id.list_main) == 1);
        ListView lv = ed.findViewById(R.id.list_main);
        // The line shows the product name followed by its norm in brackets.
        assertEquals("콜라(500ml)", row(lv, 0, R.id.item_stock_move_pname));
        assertEquals("4", text(ed, R.id.lbl_qnttot));

        lv.performItemClick(null, 0, 0);  // edit the line
        Intent asked = next(ed);
        StockMoveEditProdAct line = start(StockMoveEditProdAct.class, asked);
        // The line screen loads the saved quantity in the background, so the test waits for it
        // before typing.
        waitFor(() -> text(line, R.id.txt_qnt).equals("4"));
        type(line, R.id.txt_piceqnt, "6");
        click(line, R.id.btn_save);
        answer(ed, asked, line);
        // Changing 4 to 6 moves only the difference of 2: storehouse 1 goes to 24 and storehouse 2
        // to 11.
        assertEquals("24", one("SELECT qty FROM stock_current WHERE pcode = 1 AND scode = 1"));
        assertEquals("11", one("SELECT SUM(qty) FROM stock_current WHERE pcode = 1 AND scode = 2"));
        waitFor(() -> text(ed, R.id.lbl_qnttot).equals("6"));

        click(ed, R.id.btn_del);  // nothing checked
        assertEquals("선택된 자료가 없습니다.", ShadowToast.getTextOfLatestToast());
        // getView builds a new row view for position 0, and clicking its checkbox marks that row.
        lv.getAdapter().getView(0, null, lv).findViewById(0).performClick(); // the adapter ids each checkbox by its row
        click(ed, R.id.btn_del);
        yes();
        waitFor(() -> count(ed, R.id.list_main) == 0);
        assertEquals(null, one("SELECT nidx FROM stock_move"));
        // Deleting the move puts both storehouses back to 30 and 5.
        assertEquals("30", one("SELECT qty FROM stock_current WHERE pcode = 1 AND scode = 1"));
        assertEquals("5", one("SELECT SUM(qty) FROM stock_current WHERE pcode = 1 AND scode = 2"));
    }

    @Test
    public void stockMovePlanIsSavedWithoutMovingStock() throws Exception {
        stockData();
        StockMoveEditAct ed = moveEditor(main(), R.id.btn_query2);
        addMoveLine(ed, "8801", "7");  // by barcode
        // A plan is stored in stock_move_plan only; stock_move stays empty and stock stays at 30.
        assertEquals("7", one("SELECT qty FROM stock_move_plan WHERE pcode = 1 AND scode_o = 1 AND scode_i = 2"));
        assertEquals(null, one("SELECT nidx FROM stock_move"));
        assertEquals("30", one("SELECT qty FROM stock_current WHERE pcode = 1 AND scode = 1"));
        waitFor(() -> count(ed, R.id.list_main) == 1);

        ((ListView) ed.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        Intent asked = next(ed);
        StockMoveEditProdAct line = start(StockMoveEditProdAct.class, asked);
        waitFor(() -> text(line, R.id.txt_qnt).equals("7"));
        // Deleting from the line screen asks first, then returns to the editor, which drops the
        // row.
        click(line, R.id.btn_del);
        yes();
        answer(ed, asked, line);
        assertEquals(null, one("SELECT nidx FROM stock_move_plan"));
        waitFor(() -> count(ed, R.id.list_main) == 0);
    }

    /** Counts QTY of the product found by WORD in the stock-take editor. */
    protected void countLine(StockTakeEditAct ed, String word, String qty) {
        // Same flow as addMoveLine, except the line screen shows the current stock before the
        // count is typed.
        type(ed, R.id.txt_prod_name, word);
        click(ed, R.id.btn_find_prod);
        pick(ed);
        Intent asked = next(ed);
        StockTakeEditProdAct line = start(StockTakeEditProdAct.class, asked);
        waitFor(() -> text(line, R.id.txt_curqnt).equals("30"));  // the stock on the take's date
        type(line, R.id.txt_piceqnt, qty);
        click(line, R.id.btn_save);
        answer(ed, asked, line);
    }

    @Test
    public void stockTakeSavesTheCountedQuantityOncePerProduct() throws Exception {
        stockData();
        // Gives 콜라 a carry-over of 30 in storehouse 1, which countLine waits to see as the stock
        // on the take's date.
        exec(db, "INSERT INTO stock_begin (yyyymm, ocode, scode, pcode, qty) VALUES ('000000', 1, 1, 1, 30)");
        StockTakeEditAct ed = start(StockTakeEditAct.class, menu(main(), "재고실사"));
        countLine(ed, "콜라", "28");
        assertEquals("28", one("SELECT qty FROM stock_check WHERE pcode = 1 AND scode = 1 AND dealdate = CURDATE()"));
        waitFor(() -> count(ed, R.id.list_main) == 1);
        countLine(ed, "콜라", "25");  // counted again: the same row takes the new count
        // Counting the same product again leaves one stock_check row, now holding 25.
        assertEquals("1", one("SELECT COUNT(*) FROM stock_check"));
        assertEquals("25", one("SELECT qty FROM stock_check WHERE pcode = 1"));
        waitFor(() -> text(ed, R.id.lbl_qnttot).equals("25"));
        ListView lv = ed.findViewById(R.id.list_main);
        // The row shows the stock on the take's date (30) beside the counted quantity (25).
        assertEquals("30", row(lv, 0, R.id.item_stock_take_curstock));
        assertEquals("25", row(lv, 0, R.id.item_stock_take_qnt));
    }

    /**
     * findType is the position in the search-type list, and the search key's editor action starts
     * the search.
     */
    protected static void searchBy(Activity a, int findType, String word) {
        click(a, R.id.spin_find_type_new);
        choose(findType);
        type(a, R.id.txt_find, word);
        ((TextView) a.findViewById(R.id.txt_find)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void productListFindsEditsAndAddsProducts() throws Exception {
        stockData();
        ProdListAct products = start(ProdListAct.class, menu(main(), "상품조회"));
        waitFor(() -> count(products, R.id.list_main) == 2);
        // Search type 4 is the barcode; 8802 belongs only to 사이다.
        searchBy(products, 4, "8802");  // 바코드
        waitFor(() -> count(products, R.id.list_main) == 1);
        ListView lv = products.findViewById(R.id.list_main);
        assertEquals("사이다", row(lv, 0, R.id.item_prod_name));

        lv.performItemClick(null, 0, 0);
        Intent asked = next(products);
        ProdDetailAct detail = start(ProdDetailAct.class, asked);
        waitFor(() -> text(detail, R.id.txt_prodname).equals("사이다"));
        type(detail, R.id.txt_saleprice, "1300");
        click(detail, R.id.btn_save);
        answer(products, asked, detail);
        assertEquals("1300", one("SELECT saleprice FROM product_d WHERE pcode = 2 AND ocode = 1"));
        // After the save the list reloads, and the price shows with a thousands separator.
        waitFor(() -> count(products, R.id.list_main) == 1 && row(lv, 0, R.id.item_prod_saleprice).equals("1,300"));

        click(products, R.id.btn_new);
        asked = next(products);
        ProdDetailAct add = start(ProdDetailAct.class, asked);
        click(add, R.id.btn_save);  // no name
        // Saving without a name shows a dialog that mentions 상품명, and nothing is saved.
        assertTrue(shown(), shown().contains("상품명"));
        type(add, R.id.txt_prodname, "환타");
        type(add, R.id.txt_saleprice, "1100");
        click(add, R.id.btn_save);
        answer(products, asked, add);
        // The product gets an automatic code1 and a product_d price row for the office.
        assertEquals("000001", one("SELECT code1 FROM product_m WHERE name = '환타'"));
        assertEquals("1100", one("SELECT d.saleprice FROM product_d d JOIN product_m m ON m.code = d.pcode WHERE m.name = '환타'"));
    }

    /** The picker as the stock screens call it, searching WORD in field FIND_TYPE; answers what it gave back. */
    protected static Intent find(int findType, String word) {
        // Asks the picker for full data with a search already given; a single match lets it answer
        // and finish by itself.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProdFindAct.class)
                .putExtra("bizmode", 1).putExtra("get_fulldata", true).putExtra("find_type", findType).putExtra("input_str", word);
        ProdFindAct a = start(ProdFindAct.class, it);
        waitFor(a::isFinishing);
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void pickerFindsByNameCodeAndBarcode() throws Exception {
        stockData();
        // With the option on, only products the office has made visible are found. 환타's row for
        // office 1 is hidden, so searching 환타 finds nothing.
        exec(db, "INSERT INTO options (optname, optvalue) VALUES ('사업장별지정상품만검색', 'True')",
                "INSERT INTO product_m (code, code1, name, set_yn, hidden) VALUES (3, 'P003', '환타', 0, 0)",
                "INSERT INTO product_d (pcode, ocode, saleprice, hidden) VALUES (3, 1, 1100, 1)");  // not for this office
        main();
        TblProd p = find(1, "사이").getParcelableExtra("tblprod");  // 상품명
        assertEquals("2", p.code);
        // saleprice is a double, compared here with no tolerance.
        assertEquals(1200, p.saleprice, 0);
        p = find(3, "P001").getParcelableExtra("tblprod");  // 상품코드
        assertEquals("콜라", p.name);
        Intent got = find(4, "8801");  // 바코드
        assertEquals("1", ((TblProd) got.getParcelableExtra("tblprod")).code);
        // A barcode match also reports barcodetype 1.
        assertEquals(1, got.getIntExtra("barcodetype", 0));

        // Search type 1 is the name; with no match the picker stays open and shows an empty list.
        ProdFindAct none = start(ProdFindAct.class, new Intent().putExtra("find_type", 1).putExtra("input_str", "환타"));
        waitFor(() -> "검색 결과가 한건도 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(none, R.id.list_main));
    }

    @Test
    public void productDetailShowsStockPerStorehouseAndMultiPrices() throws Exception {
        stockData();
        exec(db, "INSERT INTO multi_price_name (biztype, seq, pricename) VALUES (0, 1, '도매가'), (0, 2, '')",
                "INSERT INTO multi_price (biztype, ocode, pcode, seq, price, price_type, remarks) VALUES (0, 1, 1, 1, 650, 0, '지정'), (0, 1, 1, 2, 90, 2, '비율')");
        MainAct m = main();
        StockListSubMenuAct sub = start(StockListSubMenuAct.class, menu(m, "재고조회"));
        click(sub, R.id.btn_query1);
        StockListAct finalStock = start(StockListAct.class, next(sub));
        waitFor(() -> count(finalStock, R.id.list_main) == 2);
        ((ListView) finalStock.findViewById(R.id.list_main)).performItemClick(null, 0, 0);  // 콜라
        ProdDetailAct detail = start(ProdDetailAct.class, next(finalStock));
        waitFor(() -> text(detail, R.id.txt_prodname).equals("콜라"));
        assertEquals("1,000", text(detail, R.id.txt_saleprice));
        // Opened from the stock list, the detail is read-only and its save button is disabled.
        assertTrue(!detail.findViewById(R.id.btn_save).isEnabled());  // view only

        click(detail, R.id.btn_loadplace);
        ProdStockAct stock = start(ProdStockAct.class, next(detail));
        // The stock screen adds up both storehouses: 30 + 5 = 35.
        waitFor(() -> text(stock, R.id.prod_stock_total).equals("35"));
        ListView lv = stock.findViewById(R.id.prod_stock_listview);
        // Each storehouse shows as its code in brackets followed by its name.
        assertEquals("[2] 제2창고", row(lv, 1, R.id.prod_stock_row_storehouse));

        click(detail, R.id.btn_multi_price);
        MultiPriceListAct prices = start(MultiPriceListAct.class, next(detail));
        waitFor(() -> count(prices, R.id.multi_price_list) == 2);
        ListView pl = prices.findViewById(R.id.multi_price_list);
        assertEquals("도매가.", row(pl, 0, R.id.txt_item_seq));
        assertEquals("650.0", row(pl, 0, R.id.txt_item_apply_price));
        assertEquals("다중단가2.", row(pl, 1, R.id.txt_item_seq));
        assertEquals("630.0", row(pl, 1, R.id.txt_item_apply_price));  // 90% of the buy price

        BizPrice.setMultyPriceBuy(null);  // as when the system restarts the app on this screen, without the login's settings
        click(detail, R.id.btn_multi_price);
        MultiPriceListAct unset = start(MultiPriceListAct.class, next(detail));
        // Without a price basis the screen shows a toast but still lists both prices.
        assertEquals("다중단가 기준 금액이 설정되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> count(unset, R.id.multi_price_list) == 2);
    }

    @Test
    public void productStockTotalKeepsFractionalQuantities() throws Exception {
        stockData();
        // Both storehouses of 콜라 get 2.5, so the total is 5, shown without a decimal.
        exec(db, "UPDATE stock_current SET qty = 2.5 WHERE pcode = 1");  // 2.5 in each storehouse
        main();
        ProdStockAct stock = start(ProdStockAct.class, new Intent(RuntimeEnvironment.getApplication(), ProdStockAct.class)
                .putExtra("prod_code", "1").putExtra("prod_name", "콜라"));
        ListView lv = stock.findViewById(R.id.prod_stock_listview);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("5", text(stock, R.id.prod_stock_total));
    }

    /** A sale of 4 사이다 (slip 1, line 1; product 1 is the slip's misc product) from storehouse 1 to 가나상회 today. */
    protected void saleLine() throws Exception {
        // 가나상회 is written with the office, business type and charge codes the sales editor reads.
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, ocode, biztype, charge_code, charge_code2) VALUES (1, '가나상회', '가나', 1, 2, 1, 1)",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (1, CURDATE(), 1, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, pnorm, qty, price, scode, slip_type, origin_midx, origin_seq)"
                        + " VALUES (1, 1, 2, '사이다', '1.5L', 4, 1200, 1, 0, 0, 0)");
    }

    /** MainAct 매출등록 → 가나상회's slip of today → long press on its line → the context menu's ITEM; answers what it starts. */
    protected Intent lineMenu(String item) {
        SaleEditAct s = start(SaleEditAct.class, menu(main(), "매출등록"));
        // Searches the customer by alias with the search key and answers the customer finder.
        search(s, R.id.txt_cust_name, "가나");
        Intent asked = next(s);
        answer(s, asked, start(CustFindAct.class, asked));
        ListView lv = s.findViewById(R.id.list_main);
        // Waits until the row view exists as well, because a long press needs a laid-out child.
        waitFor(() -> lv.getCount() == 1 && lv.getChildCount() == 1);
        assertTrue(lv.getChildAt(0).performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(item)) items.performItemClick(null, i, i);
        return next(s);
    }

    @Test
    public void udiInfoOfASlipLineShowsTheDeviceAndItsStock() throws Exception {
        stockData();
        saleLine();
        // The options turn on the medical-device feature, and product 2 gets its device details.
        exec(db, "INSERT INTO options (optname, optvalue) VALUES ('addon_의료기기공급내역보고', '510475')",
                "UPDATE product_m SET itemname = '체온계', typename = 'MT-100', brandname = '메디', permitno = '허24-1', grade = '2' WHERE code = 2",
                "INSERT INTO udi_stock (udi, pcode, ocode, scode, c_qty, lotno, itemseq, manufym, timelimit)"
                        + " VALUES ('0880123', 2, 1, 1, 6, 'L01', 'S1', '202401', '20270101'), ('0880123', 2, 1, 1, 2, 'L01', 'S1', '202401', '20270101')",
                "INSERT INTO sale_d_udi (midx, seq, pcode, udi, qty) VALUES (1, 1, 2, '0880123', 4)");  // the line's device
        ProdDetailUDIAct udiInfo = start(ProdDetailUDIAct.class, lineMenu("UDI정보"));
        waitFor(() -> text(udiInfo, R.id.txt_udi).equals("0880123"));
        assertEquals("8", text(udiInfo, R.id.txt_udiqty));
        assertEquals("체온계", text(udiInfo, R.id.txt_itemname));
        assertEquals("허24-1", text(udiInfo, R.id.txt_permitno));
        assertEquals("L01", text(udiInfo, R.id.txt_lotno));
        assertEquals("사이다", text(udiInfo, R.id.txt_prodname));
    }

    @Test
    public void expiryLotsAreTakenForASoldLineEarliestFirst() throws Exception {
        stockData();
        saleLine();
        // Two lots of 사이다: 3 expiring 2030-01-01 and 10 expiring 2030-06-01. The sold line needs
        // 4.
        exec(db, "INSERT INTO options (optname, optvalue) VALUES ('addon_소비기한관리', '202301'), ('3s_소비기한사용', '1')",
                "UPDATE product_m SET expriation_yn = 1 WHERE code = 2",
                "INSERT INTO expriation_stock (midx, dealdate, pcode, ocode, scode, expriation_date, f_qty, c_qty, in_type)"
                        + " VALUES (1, CURDATE(), 2, 1, 1, '2030-01-01', 3, 3, 0), (2, CURDATE(), 2, 1, 1, '2030-06-01', 10, 10, 0)");
        ExpirationOutActivity expiry = start(ExpirationOutActivity.class, lineMenu("소비기한 등록/보기"));
        waitFor(() -> count(expiry, R.id.ListViewMain) == 2);
        // Pressing add with no lot chosen only shows a toast.
        expiry.findViewById(R.id.RelativeLayoutAdd).performClick();  // nothing chosen
        assertEquals("선택된 데이터가 없습니다.", ShadowToast.getTextOfLatestToast());
        ListView lots = expiry.findViewById(R.id.ListViewMain);
        lots.performItemClick(null, 0, 0);
        lots.performItemClick(null, 1, 1);
        // With both lots chosen, the 4 are taken from the earliest lot first: 3 from lot 1 and 1
        // from lot 2.
        expiry.findViewById(R.id.RelativeLayoutAdd).performClick();
        waitFor(() -> count(expiry, R.id.ListViewMainUse) == 2);
        assertEquals("3", one("SELECT qty FROM sale_d_expriation WHERE midx = 1 AND seq = 1 AND expriation_midx = '1'"));
        assertEquals("1", one("SELECT qty FROM sale_d_expriation WHERE midx = 1 AND seq = 1 AND expriation_midx = '2'"));
        // Lot 2 keeps 10 - 1 = 9. Lot 1 is used up and leaves the list of lots.
        assertEquals("9", one("SELECT c_qty FROM expriation_stock WHERE midx = 2"));
        assertEquals(1, count(expiry, R.id.ListViewMain));  // the used-up lot is gone
        ListView used = expiry.findViewById(R.id.ListViewMainUse);
        assertEquals("2030-01-01", row(used, 0, R.id.TextViewExpriationTitle));
        // Lots given out this way are marked as automatic.
        assertEquals("자동", row(used, 0, R.id.TextViewInputType));
    }
}

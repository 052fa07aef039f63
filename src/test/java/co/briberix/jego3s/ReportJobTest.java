/*
 * Robolectric tests of the report screens: the daily summary and its print, the trade-analysis bar
 * graph, the sales summary's scanner use and the monthly schedules. Each test seeds the database
 * with exec, drives the screens through the AppTest helpers and waits with waitFor, because query
 * results reach the views asynchronously. dealData is the base set of deals, and graphMenu adds
 * one more sale to it. The print tests confirm a dialog with yes before they read the printed text
 * or count calls on a counting printer driver. pickMonth and numberPicker set the schedule
 * screen's year-month dialog.
 */
package co.briberix.jego3s;

import static co.briberix.jego3s.StockJobTest.pause;
import static co.briberix.jego3s.StockJobTest.pm3Phone;
import static co.briberix.jego3s.StockJobTest.scannerHeard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.sdk.print.Printer;
import device.sdk.print.wrapper.IPrint;

/**
 * Reports: the daily summary with its print, the trade-analysis graphs, the schedules.
 */
public class ReportJobTest extends AppTest {

    /** 가나상회 (10) bought 3 and returned 1 today and paid 1,500 cash (100 discount) and 500 by card; 다라상회 (11) did nothing. */
    protected void dealData() throws Exception {
        // Figures that the tests below derive: sales are 3×1,000 sold plus −1×1,000 returned,
        // 2,000 net; receipts are a cash row of 1,500 plus a 100 discount, total 1,600, and a card
        // row of 500.
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, biztype, ocode, charge_code, charge_code2, pt_index, sale_price_no, buy_price_no, vattype, hidden)"
                        + " VALUES (10, '가나상회', '가나', 1, 1, 1, 1, 0, 0, 0, 0, 0), (11, '다라상회', '다라', 1, 1, 1, 1, 0, 0, 0, 0, 0)",
                "INSERT INTO product_m (code, name) VALUES (2, '콜라'), (3, '사이다')",
                "INSERT INTO product_d (pcode, ocode, saleprice) VALUES (2, 1, 1000), (3, 1, 500)",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (1, CURDATE(), 10, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, qty, price, tot_amt) VALUES (1, 1, 2, '콜라', 3, 1000, 3000), (1, 2, 2, '콜라', -1, 1000, -1000)",
                "INSERT INTO receive (dealdate, ccode, ocode, dealtype, amount, dc, total) VALUES (CURDATE(), 10, 1, 0, 1500, 100, 1600), (CURDATE(), 10, 1, 1, 500, 0, 500)");
    }

    @Test
    public void dailySumShowsEachCustomersSalesAndReceiptsAndPrintsThem() throws Exception {
        dealData();
        woosimPrinter();
        DailySumAct sum = start(DailySumAct.class, menu(main(), "일계표"));
        click(sum, R.id.btn_query);
        // Waits for both the row and the card figure, so the assertions run only after the totals
        // below the list are filled.
        waitFor(() -> count(sum, R.id.list_main) == 1 && text(sum, R.id.lbl_saletot_card).equals("500"));
        ListView lv = sum.findViewById(R.id.list_main);
        assertEquals("가나상회", row(lv, 0, R.id.item_compname));  // 다라상회 had no deal
        // Net sales of 2,000 split into the plus (3,000) and minus (−1,000) columns on the next
        // two lines.
        assertEquals("2,000", row(lv, 0, R.id.item_saletot));
        assertEquals("3,000", row(lv, 0, R.id.item_sale_plus_tot));
        assertEquals("-1,000", row(lv, 0, R.id.item_sale_minus_tot));
        // The amount column is the money handed over without the discount, 1,500 cash + 500 card;
        // the total on the next line adds the 100 discount.
        assertEquals("2,000", row(lv, 0, R.id.item_amount));
        assertEquals("2,100", row(lv, 0, R.id.item_total));       // received with the discount
        // Footer totals: receipts with discount 2,100, net sales 2,000, and cash on its own (the
        // amount 1,500, not the total 1,600).
        assertEquals("2,100", text(sum, R.id.lbl_saletot));
        assertEquals("2,000", text(sum, R.id.lbl_saletot2));
        assertEquals("1,500", text(sum, R.id.lbl_saletot_money));

        click(sum, R.id.btn_print);
        yes();
        String paper = printed(sum);
        // (?s) lets .* cross line breaks, and " +" allows the padding the printout puts between a
        // label and its figure.
        assertTrue(paper, paper.contains("일 계 표 (매출)") && paper.contains("가나상회") && paper.contains("반품합계")
                && paper.matches("(?s).*수금합계: +2,100.*") && paper.matches("(?s).*카드합계: +500.*"));
    }

    @Test
    public void dailySumPrintsOnThePm500sOwnPrinter() throws Exception {
        dealData();
        // Committed synchronously before the screen starts, so the screen sees the pm500 printer
        // kind.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("printer_kind", "pm500").commit();
        DailySumAct sum = start(DailySumAct.class, menu(main(), "일계표"));
        ((MyApp) sum.getApplication()).getPrinter();  // the built-in printer as the app opens it, its device then recorded
        int[] printed = new int[2];  // images handed over, prints started
        // A counting driver is opened after getPrinter, so the print job's addBitmap and print
        // calls land in the array.
        Printer.open(new IPrint() {
            public int init() { return 0; }
            public int addBitmap(Bitmap bitmap) { printed[0]++; return 0; }
            public int print() { printed[1]++; return 0; }
            public int checkStatus() { return 0; }
            public int setGray(byte g) { return 0; }
        });
        click(sum, R.id.btn_query);
        waitFor(() -> count(sum, R.id.list_main) == 1);
        click(sum, R.id.btn_print);
        yes();
        // Waits for the background tasks to finish and for exactly one print call; at least one
        // image must have been added before it.
        waitFor(() -> tasksDone() && printed[1] == 1);
        assertTrue(printed[0] > 0);
    }

    @Test
    public void dailySumOfPurchasesOfOneCustomerWithinAYear() throws Exception {
        dealData();
        // Adds a 1,000 sale for 다라상회, a purchase of 4×500 = 2,000 and a cash payment of 700 to the
        // same customer.
        exec(db, "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (2, CURDATE(), 11, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, qty, price, tot_amt) VALUES (2, 1, 3, '사이다', 2, 500, 1000)",
                "INSERT INTO buy_m (midx, dealdate, ccode, ocode) VALUES (1, CURDATE(), 11, 1)",
                "INSERT INTO buy_d (midx, seq, pcode, qty, price, tot_amt) VALUES (1, 1, 3, 4, 500, 2000)",
                "INSERT INTO payment (dealdate, ccode, ocode, dealtype, amount, dc, total) VALUES (CURDATE(), 11, 1, 0, 700, 0, 700)");
        DailySumAct sum = start(DailySumAct.class, menu(main(), "일계표"));
        TextView from = sum.findViewById(R.id.btn_date1);
        // From 2000-01-01 to today is longer than a year, so the query is refused with a message.
        from.setText("2000-01-01");
        click(sum, R.id.btn_query);
        assertEquals("기간이 너무 깁니다. 최대 1년간 조회가능합니다.", shown());
        // Setting the start equal to the end date gives a one-day range of today.
        from.setText(text(sum, R.id.btn_date2));
        click(sum, R.id.spin_biztype_new);
        choose(0); // 매입
        // The list header's amount label changes to 매입금액 once 매입 is chosen.
        waitFor(() -> text(sum, R.id.item_saletot).equals("매입금액"));
        click(sum, R.id.btn_query);
        waitFor(() -> count(sum, R.id.list_main) == 1);
        ListView lv = sum.findViewById(R.id.list_main);
        // Only 다라상회 has purchases, so it is the single row, with 2,000 bought and 700 paid.
        assertEquals("다라상회", row(lv, 0, R.id.item_compname));
        assertEquals("2,000", row(lv, 0, R.id.item_saletot));
        assertEquals("700", row(lv, 0, R.id.item_total));
        waitFor(() -> text(sum, R.id.lbl_saletot_money).equals("700"));  // cash paid out, not the day's receipts
        assertEquals("0", text(sum, R.id.lbl_saletot_card));

        click(sum, R.id.spin_biztype_new);
        choose(1); // 매출 again: both customers, then 가나상회 alone
        click(sum, R.id.btn_query);
        // Both customers now have sales today: 가나상회 2,000 and 다라상회 1,000.
        waitFor(() -> count(sum, R.id.list_main) == 2);
        type(sum, R.id.txt_cust_name, "가나");
        ((TextView) sum.findViewById(R.id.txt_cust_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search opens the customer finder; answer feeds its result back, and the list narrows
        // to that customer.
        Intent asked = next(sum);
        answer(sum, asked, start(CustFindAct.class, asked));
        waitFor(() -> count(sum, R.id.list_main) == 1);
        assertEquals("가나상회", row(lv, 0, R.id.item_compname));
    }

    @Test
    public void salesSummaryStopsHearingThePhoneScannerWhenLeft() {
        pm3Phone();
        SaleListSubMenuAct menu = start(SaleListSubMenuAct.class, menu(main(), "매출조회"));
        click(menu, R.id.btn_query3);
        SaleList3Act sum = start(SaleList3Act.class, next(menu));
        // The scanner is listened to while the summary is in front and released on pause.
        assertTrue(scannerHeard());
        pause(sum);
        assertFalse(scannerHeard());
    }

    /** Two customers dealt today: 가나상회 (10) for 2,000 and 다라상회 (11) for 5,000 (10 사이다). */
    protected GraphMenuAct graphMenu() throws Exception {
        dealData();
        // 10×500 = 5,000 for 다라상회, against 가나상회's 2,000 from dealData.
        exec(db, "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (2, CURDATE(), 11, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, qty, price, tot_amt) VALUES (2, 1, 3, '사이다', 10, 500, 5000)");
        return start(GraphMenuAct.class, menu(main(), "그래프"));
    }

    @Test
    public void graphDrawsABarPerCustomerFromTheSlips() throws Exception {
        GraphMenuAct menu = graphMenu();
        click(menu, R.id.rgrp_condition_new);
        // Item 5 of the condition choices is 거래처별, one bar per customer.
        choose(5); // 거래처별
        click(menu, R.id.btn_ok);
        GraphNewAct graph = start(GraphNewAct.class, next(menu));
        LinearLayout bars = graph.findViewById(R.id.LinearLayoutBody);
        waitFor(() -> bars.getChildCount() == 7);  // two customers, the rest of the week empty
        // Tapping a bar fills the info panel with the customer's code and alias and the amount in
        // won.
        bars.getChildAt(1).performClick();
        assertEquals("11 다라", text(graph, R.id.TextViewDate));
        assertEquals("5,000원", text(graph, R.id.TextViewValue));
        bars.getChildAt(0).performClick();
        assertEquals("10 가나", text(graph, R.id.TextViewDate));
        assertEquals("2,000원", text(graph, R.id.TextViewValue));
        bars.getChildAt(2).performClick();
        // A bar without data shows a toast and hides the info panel.
        assertEquals("해당 날짜의 자료가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, graph.findViewById(R.id.RelativeLayoutInfo).getVisibility());

        ((RadioGroup) menu.findViewById(R.id.rgrp_biztype)).getChildAt(0).performClick(); // 매입: none today
        click(menu, R.id.btn_ok);
        GraphNewAct none = start(GraphNewAct.class, next(menu));
        // With no purchases the graph screen closes itself after a toast.
        waitFor(none::isFinishing);
        assertEquals("검색 결과가 한건도 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schedulesOfTheChosenMonthForEveryoneOrForMe() throws Exception {
        // In April with hidden = 0 there are one row for charge_code 0 and one for charge_code 1;
        // one row falls in May and one April row is hidden.
        exec(db, "INSERT INTO schedules (charge_code, ocode, hidden, start_date, start_time, subject, note) VALUES"
                + " (0, 1, 0, '2024-04-05', '09:00', '전체회의', '본사 회의실'), (0, 1, 0, '2024-05-02', '10:00', '5월 회의', ''),"
                + " (1, 1, 0, '2024-04-30', '14:00', '거래처 방문', '가나상회'), (0, 1, 1, '2024-04-09', '11:00', '취소된 일정', '')");
        ScheduleAct schedule = start(ScheduleAct.class, menu(main(), "스케쥴"));
        pickMonth(schedule, 2024, 4);
        assertEquals("2024-04", text(schedule, R.id.ButtonStartDate));
        click(schedule, R.id.ButtonQuery);
        // The default use type shows only 전체회의: 거래처 방문 has charge_code 1, 취소된 일정 is hidden and 5월
        // 회의 is in May.
        waitFor(() -> schedules(schedule) == 1);
        ListView lv = schedule.findViewById(R.id.ListViewSchedule);
        assertEquals("2024-04-05\n09:00", row(lv, 0, R.id.TextViewDateTime));
        assertEquals("전체회의", row(lv, 0, R.id.TextViewTitle));
        assertEquals("본사 회의실", row(lv, 0, R.id.TextViewBody));

        click(schedule, R.id.EditTextUseType);
        choose(2); // 개인용
        assertEquals("개인용", text(schedule, R.id.EditTextUseType));
        click(schedule, R.id.ButtonQuery);
        // 개인용 switches the query to the charge_code 1 row.
        waitFor(() -> schedules(schedule) == 1 && row(lv, 0, R.id.TextViewTitle).equals("거래처 방문"));

        pickMonth(schedule, 2024, 6);  // nothing that month
        click(schedule, R.id.ButtonQuery);
        // June has no rows, so the list empties and a toast reports it.
        waitFor(() -> schedules(schedule) == 0);
        assertEquals("조회결과가 없습니다", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the rows shown, and returns 0 while the list has no adapter.
     */
    private static int schedules(ScheduleAct schedule) {
        ListView lv = schedule.findViewById(R.id.ListViewSchedule);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();  // the list gets its adapter with the first rows
    }

    /** Opens the year-month picker of the schedule screen and confirms YEAR and MONTH. */
    protected static void pickMonth(ScheduleAct schedule, int year, int month) {
        click(schedule, R.id.ButtonStartDate);
        // Runs the posted click work so the picker dialog exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The first NumberPicker found in the dialog's view tree is taken; its parent holds the
        // year picker at index 0 and the month picker at index 1.
        ViewGroup pickers = (ViewGroup) numberPicker(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getParent();
        ((NumberPicker) pickers.getChildAt(0)).setValue(year);
        ((NumberPicker) pickers.getChildAt(1)).setValue(month);
        yes();
    }

    /**
     * Depth-first search of a view tree that returns the first NumberPicker in pre-order, or null
     * when there is none; views that are not groups end the search at once.
     */
    private static View numberPicker(View v) {
        if (v instanceof NumberPicker) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = numberPicker(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}

/*
 * Checks the cash book screen end to end. Each test seeds the tenant database, logs in through
 * MainAct, opens AcntCashTellerAct directly, runs its query and compares the rendered rows with
 * balances worked out by hand. Rows are read as five "|"-joined columns: summary, debit, credit,
 * customer name and balance.
 */
package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The cash book. Nothing in the program starts AcntCashTellerAct: its menu AcntSubMenuAct is started by nothing and its
 * click handler does nothing. The screen is opened here with the Intent it reads (no extras), after the login.
 */
public class AcntJobTest extends AppTest {

    /**
     * getChildAt only finds rows after populateItems has laid them out, and an empty column gives
     * an empty field, as in "소모품비||20,000||100,000".
     */
    static String row(ListView lv, int pos) {
        View v = lv.getChildAt(pos);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] { R.id.item_brief_cont, R.id.item_dr_amt, R.id.item_cr_amt, R.id.item_co_name, R.id.item_balance })
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
        return sb.toString();
    }

    @Test
    public void cashBookCarriesLastYearsBalanceAndSumsTheDay() throws Exception {
        // The 40100 line and the ocode 2 entry do not appear among the asserted rows, and ac_ccode
        // '1' links the first line to customer 1, whose name shows in the fourth column.
        exec(db, "INSERT INTO account_yearly_bs (yyyy, ocode, account_code, dr_amt, cr_amt) VALUES (YEAR(CURDATE()) - 1, 1, '10100', 100000, 30000)",
                "INSERT INTO account_cust (code, co_name, ocode) VALUES (1, '가나상회', 1)",
                "INSERT INTO accountbook_m (midx, dealdate, ocode) VALUES (1, CURDATE(), 1), (2, CURDATE(), 2)",
                "INSERT INTO accountbook_d (midx, seq, account_code, brief_cont, dr_amt, cr_amt, ac_ccode) VALUES (1, 1, '10100', '외상대 수금', 50000, 0, '1'),"
                        + " (1, 2, '10100', '소모품비', 0, 20000, ''), (1, 3, '40100', '상품매출', 0, 50000, '1'), (2, 1, '10100', '다른 사업장', 9000, 0, '')");
        MainAct m = main();
        AcntCashTellerAct book = Robolectric.buildActivity(AcntCashTellerAct.class, new Intent(m, AcntCashTellerAct.class)).setup().get();
        click(book, R.id.btn_query);
        ListView lv = book.findViewById(R.id.list_main);
        // The query runs in the background, so the test waits for the adapter to reach its seven
        // rows before reading them.
        waitFor(() -> lv.getAdapter().getCount() == 7);
        shadowOf(lv).populateItems();
        // carried: last year's closing (100,000 - 30,000) and this month before today (nothing)
        assertTrue(row(lv, 0) + row(lv, 1), (row(lv, 0) + row(lv, 1)).contains("[전 기 이 월]|100,000|30,000||"));
        // Running balance: 70,000 carried plus the 50,000 debit gives 120,000, and the 20,000
        // credit on the next row brings it to 100,000.
        assertEquals("외상대 수금|50,000||가나상회|120,000", row(lv, 2));
        assertEquals("소모품비||20,000||100,000", row(lv, 3));
        assertEquals("[일     계]|50,000|20,000||", row(lv, 4));
        assertEquals("[누     계]|50,000|20,000||", row(lv, 6));
    }

    @Test
    public void openingBalanceTakesTheEarlierMonthsOfTheYearAndAQueryAgainShowsItOnce() throws Exception {
        // The yearly row is for 2025 and the entries are in 2026, so the fixed dates typed below
        // set the period instead of today's date.
        exec(db, "INSERT INTO account_yearly_bs (yyyy, ocode, account_code, dr_amt, cr_amt) VALUES (2025, 1, '10100', 100000, 30000)",
                "INSERT INTO accountbook_m (midx, dealdate, ocode) VALUES (1, '2026-02-10', 1), (2, '2026-03-05', 1)",
                "INSERT INTO accountbook_d (midx, seq, account_code, brief_cont, dr_amt, cr_amt, ac_ccode) VALUES (1, 1, '10100', '외상대 수금', 40000, 0, ''),"
                        + " (2, 1, '10100', '현금매출', 10000, 0, '')");
        MainAct m = main();
        AcntCashTellerAct book = Robolectric.buildActivity(AcntCashTellerAct.class, new Intent(m, AcntCashTellerAct.class)).setup().get();
        ((TextView) book.findViewById(R.id.btn_date1)).setText("2026-03-02");
        ((TextView) book.findViewById(R.id.btn_date2)).setText("2026-03-31");
        ListView lv = book.findViewById(R.id.list_main);
        // The query runs twice, and the count of 6 after both runs checks that the carried-over
        // lines are not added a second time.
        for (int i = 0; i < 2; i++) {
            click(book, R.id.btn_query);
            settled(book);
        }
        shadowOf(lv).populateItems();
        // Balance worked: 70,000 + 40,000 carried + 10,000 cash sale = 120,000.
        assertEquals(6, lv.getAdapter().getCount());
        // carried: last year's 70,000 and February's 40,000
        assertEquals("현금매출|10,000|||120,000", row(lv, 2));
    }
}

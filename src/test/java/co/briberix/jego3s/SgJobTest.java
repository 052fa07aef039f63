/*
 * Robolectric tests that drive the SG company's report screens and community board against a stub
 * backend and real test databases. sgMain writes a registry row, the company's distributors and
 * two agency databases, then logs in and returns the main screen. reports, report and query chain
 * the screens: open the report submenu, press a button to start a report, then query it and wait
 * for its rows. The reports list agencies in no fixed order, so ag1 finds where the first agency's
 * rows begin. The board test edits the shared registry and removes its post in a finally block.
 */
package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.briberix.stub.BackendServer;

/**
 * SG company jobs: performance reports by distributor, agency, customer and product, receivables and final stock, each
 * gathered from the agency databases; the SG community board.
 */
public class SgJobTest extends AppTest {

    /**
     * Logs in as the SG company (corp id sgdream, this class's database) whose distributor 동부총판 (office 2) has the
     * agencies 서울대리점 (ag1) and 인천대리점 (ag2), each with its own database: today ag1 sold 3 콜라 and 2 사이다 to
     * 가나마트 (owing 5,000, paid 2,000 five days ago), ag2 sold 1 콜라 to 인천상회.
     */
    protected MainAct sgMain() throws Exception {
        // The agency databases are named after this class's database with a suffix, and the same
        // names are stored as agency_dbname below so the reports can reach them.
        String ag1 = db + "_ag1", ag2 = db + "_ag2";
        // REPLACE writes the corp row whether or not an earlier test already left one with the
        // same key.
        exec("jego3s_registry", "REPLACE INTO corp (id, passwd, dbname, dbip, edate) VALUES ('sgdream', '" + CORP_PW + "', '" + db + "', '127.0.0.1', '2099-12-31')");
        // Office 2 holds both agencies and office 3 holds none; the empty-distributor test relies
        // on office 3.
        exec(db, "INSERT INTO office_category (code, name) VALUES (1, '수도권'), (2, '지방')",
                "INSERT INTO offices (code, comp_name, office_cate_code, hidden) VALUES (2, '동부총판', 1, 0), (3, '남부총판', 2, 0)",
                "INSERT INTO office_x_agency (ocode, agency_id, agency_name, agency_dbname, agency_dbip)"
                        + " VALUES (2, 'ag1', '서울대리점', '" + ag1 + "', '127.0.0.1'), (2, 'ag2', '인천대리점', '" + ag2 + "', '127.0.0.1')");
        // Each agency gets the same office, storehouse and product codes, so 콜라 is code 2 in both
        // and the reports can add the two agencies' sales together (3 + 1 = 4).
        for (String ag : new String[] { ag1, ag2 }) {
            BackendServer.freshDatabase(ag);
            exec(ag, "INSERT INTO offices (code, comp_name) VALUES (1, '본점')", "INSERT INTO storehouses (code, name) VALUES (1, '본창고')",
                    "INSERT INTO product_m (code, code1, name, norm) VALUES (2, 'P02', '콜라', '500ml'), (3, 'P03', '사이다', '1.5L')");
        }
        // ag1's figures: 콜라 3 x 1,000 = 3,000 and 사이다 2 x 500 - 100 discount = 900, giving 3,900
        // sold; stock is 30 콜라 and 12 사이다.
        exec(ag1, "INSERT INTO customers (code, code1, comp_name, biztype, hidden, cur_recvbl) VALUES (10, 'C10', '가나마트', 1, 0, 5000)",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (1, CURDATE(), 10, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, qty, price, dc, sup_amt, vat, tot_amt)"
                        + " VALUES (1, 1, 2, '콜라', 3, 1000, 0, 2727, 273, 3000), (1, 2, 3, '사이다', 2, 500, 100, 818, 82, 900)",
                "INSERT INTO receive (dealdate, ccode, ocode, dealtype, amount, total) VALUES (CURDATE() - INTERVAL 5 DAY, 10, 1, 0, 2000, 2000)",
                "INSERT INTO stock_current (pcode, ocode, scode, qty) VALUES (2, 1, 1, 30), (3, 1, 1, 12)");
        // ag2 has one sale line of 1,200 and stock of 콜라 only, so the stock report shows three
        // rows (two for ag1, one for ag2).
        exec(ag2, "INSERT INTO customers (code, code1, comp_name, biztype, hidden) VALUES (20, 'C20', '인천상회', 1, 0)",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (1, CURDATE(), 20, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, qty, price, sup_amt, vat, tot_amt) VALUES (1, 1, 2, '콜라', 1, 1200, 1091, 109, 1200)",
                "INSERT INTO stock_current (pcode, ocode, scode, qty) VALUES (2, 1, 1, 5)");
        // The company login leads to the employee login, and MainAct starts from the intent that
        // screen sends.
        Login2Act emp = loginEmp(next(loginCorp("sgdream", CORP_PW)), EMP, EMP_PW);
        MainAct m = start(MainAct.class, next(emp));
        // Runs the work MainAct posted while starting, so the menus are ready before the caller
        // uses them.
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    /** MainAct 성경 실적조회: the submenu of the reports. */
    protected SgListSubMenuAct reports() throws Exception {
        return start(SgListSubMenuAct.class, menu(sgMain(), "성경\n실적조회"));
    }

    /** The report the submenu's BUTTON starts. */
    protected static <T extends Activity> T report(SgListSubMenuAct sub, Class<T> cls, int button) {
        // next(sub) reads the intent this click started, so the click has to come first.
        click(sub, button);
        return start(cls, next(sub));
    }

    /**
     * Where ag1's rows begin: the agencies of one distributor come in no set order (the reports order them by distributor),
     * and ag2 has one row, before or after them.
     */
    protected static int ag1(ListView lv, int nameId) {
        // The agency report has three rows: when ag2 comes first, ag1's rows are 1 and 2;
        // otherwise they are 0 and 1 and ag2 is at 2.
        return row(lv, 0, nameId).equals("[ag2] 인천대리점") ? 1 : 0;
    }

    /** Queries the report and waits for the rows of every agency. */
    protected static ListView query(Activity r, int rows) {
        // The wait needs both the toast and the row count, because one can come before the other.
        click(r, R.id.btn_query);
        waitFor(() -> "조회 완료".equals(ShadowToast.getTextOfLatestToast()) && count(r, R.id.list_main) == rows);
        // Clearing the toast keeps a later query from matching this query's "조회 완료".
        ShadowToast.reset();
        return r.findViewById(R.id.list_main);
    }

    @Test
    public void salesReportsGatherTheAgencyDatabasesByDistributorAgencyAndProduct() throws Exception {
        SgListSubMenuAct sub = reports();
        // The distributor report adds up products across agencies, so there are two rows, 콜라 and
        // 사이다.
        ListView lv = query(report(sub, SoleReportAct.class, R.id.btn_query1), 2);
        assertEquals("동부총판", row(lv, 0, R.id.item_sole_oname));
        assertEquals("콜라", row(lv, 0, R.id.item_sole_pname));
        assertEquals("4", row(lv, 0, R.id.item_sole_qnt));
        assertEquals("1,050", row(lv, 0, R.id.item_sole_price));     // (3 x 1,000 + 1 x 1,200) / 4
        // 3,000 from ag1 plus 1,200 from ag2.
        assertEquals("4,200", row(lv, 0, R.id.item_sole_tot_amt));
        assertEquals("사이다", row(lv, 1, R.id.item_sole_pname));
        // The 100 discount comes from ag1's 사이다 line.
        assertEquals("100", row(lv, 1, R.id.item_sole_dc));
        assertEquals("900", row(lv, 1, R.id.item_sole_tot_amt));

        lv = query(report(sub, AgencyReportAct.class, R.id.btn_query2), 3);
        // b is ag2's single row: index 2 when ag1 fills rows 0 and 1, otherwise 0.
        int a = ag1(lv, R.id.item_agency_name), b = a == 0 ? 2 : 0;
        assertEquals("[ag1] 서울대리점", row(lv, a, R.id.item_agency_name));
        assertEquals("콜라", row(lv, a, R.id.item_sole_pname));
        assertEquals("3,000", row(lv, a, R.id.item_sole_tot_amt));
        assertEquals("사이다", row(lv, a + 1, R.id.item_sole_pname));
        assertEquals("[ag2] 인천대리점", row(lv, b, R.id.item_agency_name));
        assertEquals("1,200", row(lv, b, R.id.item_sole_tot_amt));

        // Rows follow the product codes, P02 and then P03, with both agencies added together.
        lv = query(report(sub, ProductReportAct.class, R.id.btn_query4), 2);
        assertEquals("P02", row(lv, 0, R.id.item_code1));
        assertEquals("4", row(lv, 0, R.id.item_sole_qnt));
        assertEquals("4,200", row(lv, 0, R.id.item_sole_tot_amt));
        assertEquals("P03", row(lv, 1, R.id.item_code1));
    }

    @Test
    public void receivablesAndFinalStockOfEveryAgency() throws Exception {
        SgListSubMenuAct sub = reports();
        // There is one row for each customer: 가나마트 in ag1 and 인천상회 in ag2.
        ListView lv = query(report(sub, MisuReportAct.class, R.id.btn_query5), 2);
        int a = ag1(lv, R.id.item_misu_agencyname);
        assertEquals("[ag1] 서울대리점", row(lv, a, R.id.item_misu_agencyname));
        assertEquals("가나마트", row(lv, a, R.id.item_misu_cname));
        assertEquals("5,000", row(lv, a, R.id.item_misu_cur_recvbl));
        assertEquals("3,900", row(lv, a, R.id.item_misu_s_total_1));  // sold this month
        assertEquals("2,000", row(lv, a, R.id.item_misu_r_total_1));  // received this month
        assertEquals("1.9%", row(lv, a, R.id.item_misu_t_rate_1));   // 3,900 / 2,000 to one place
        // With only two rows, the other agency's row is 1 - a.
        assertEquals("인천상회", row(lv, 1 - a, R.id.item_misu_cname));

        lv = query(report(sub, StockFinalReportAct.class, R.id.btn_query6), 3);
        a = ag1(lv, R.id.item_stockfinal_agencyname);
        int b = a == 0 ? 2 : 0;
        assertEquals("[ag1] 서울대리점", row(lv, a, R.id.item_stockfinal_agencyname));
        assertEquals("콜라", row(lv, a, R.id.item_stockfinal_pname));
        assertEquals("30", row(lv, a, R.id.item_stockfinal_qty));
        assertEquals("사이다", row(lv, a + 1, R.id.item_stockfinal_pname));
        assertEquals("[ag2] 인천대리점", row(lv, b, R.id.item_stockfinal_agencyname));
        assertEquals("5", row(lv, b, R.id.item_stockfinal_qty));

        ((MyApp) sub.getApplication()).isUseNewLayOut = false;  // the old layout (환경설정 LoginTheme)
        // Runs the receivables report again under the old layout and checks only that both rows
        // arrive.
        query(report(sub, MisuReportAct.class, R.id.btn_query5), 2);
    }

    @Test
    public void customerReportTakesOneCustomerOnceAnAgencyIsChosen() throws Exception {
        SgListSubMenuAct sub = reports();
        String ag1 = db + "_ag1";
        // Adds employee 1, fills 가나마트's remaining columns and adds a second customer, 나라슈퍼, with 2
        // 콜라 sold today.
        exec(ag1, "INSERT INTO employees (code, name) VALUES (1, '관리자')",
                "UPDATE customers SET comp_alias = '가나', ocode = 1, charge_code = 1, charge_code2 = 1, pt_index = 0, sale_price_no = 0, buy_price_no = 0, vattype = 0",
                "INSERT INTO customers (code, code1, comp_name, comp_alias, biztype, hidden) VALUES (11, 'C11', '나라슈퍼', '나라', 1, 0)",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode) VALUES (2, CURDATE(), 11, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, qty, price, tot_amt) VALUES (2, 1, 2, '콜라', 2, 1000, 2000)");
        // the finder reads a picked customer's details from the company's own database
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, biztype, hidden, vattype, sale_price_no, buy_price_no) VALUES (10, '가나마트', '가나', 1, 0, 0, 0, 0)");
        // Four rows: 가나마트 콜라 and 사이다, 나라슈퍼 콜라 (all ag1), and 인천상회 콜라 (ag2).
        CustReportAct r = report(sub, CustReportAct.class, R.id.btn_query3);
        ListView lv = query(r, 4);
        int a = ag1(lv, R.id.item_agency_name);
        assertEquals("[ag1] 서울대리점", row(lv, a, R.id.item_agency_name));
        assertEquals("가나마트", row(lv, a, R.id.item_cust_cname));
        assertEquals("콜라", row(lv, a, R.id.item_sole_pname));
        assertEquals("나라슈퍼", row(lv, a + 2, R.id.item_cust_cname));
        // ag2's row is at 3 when ag1's three rows come first, otherwise at 0.
        assertEquals("인천상회", row(lv, a == 0 ? 3 : 0, R.id.item_cust_cname));

        EditText cust = r.findViewById(R.id.txt_cust_name);
        assertFalse(cust.isEnabled());  // no agency chosen
        click(r, R.id.spin_Agency);
        choose(1); // [ag1] 서울대리점
        assertTrue(cust.isEnabled());
        type(r, R.id.txt_cust_name, "가나");
        // An ACTION_UP at the field's right edge lands on the search icon and opens the customer
        // finder.
        cust.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cust.getWidth() - 1, 1, 0)); // the search icon
        Intent asked = next(r);
        // The finder runs on the typed word, and its answer goes back to the report.
        answer(r, asked, start(CustFindAct.class, asked));
        // Once 가나마트 is picked, the report queries again and keeps only its two lines. lv is the
        // same ListView, so it shows the new rows.
        waitFor(() -> "조회 완료".equals(ShadowToast.getTextOfLatestToast()) && count(r, R.id.list_main) == 2);
        assertEquals("가나마트", row(lv, 1, R.id.item_cust_cname));
        assertEquals("사이다", row(lv, 1, R.id.item_sole_pname));
    }

    @Test
    public void distributorWithoutAgenciesOrAPeriodOverAYearShowsNothing() throws Exception {
        SoleReportAct r = report(reports(), SoleReportAct.class, R.id.btn_query1);
        TextView from = r.findViewById(R.id.btn_date1);
        // From 2000-01-01 to the default end date is more than the one-year limit.
        from.setText("2000-01-01");
        click(r, R.id.btn_query);
        assertEquals("기간이 너무 깁니다. 최대 1년간 조회가능합니다.", shown());
        // Setting the start equal to the end brings the period back within a year before the next
        // checks.
        from.setText(text(r, R.id.btn_date2));

        click(r, R.id.spin_office);
        choose(1); // [2] 동부총판: its two agencies to choose from
        click(r, R.id.spin_Agency);
        // The agency list has three entries for the distributor's two agencies; index 0 is chosen
        // before the distributor changes.
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        choose(0);
        click(r, R.id.spin_office);
        choose(2); // [3] 남부총판: no agency
        click(r, R.id.btn_query);
        waitFor(() -> "조회 결과가 한건도 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // With no agency to query, the list stays empty and the query button is enabled again, so
        // the user can query once more.
        assertEquals(0, count(r, R.id.list_main));
        assertTrue(r.findViewById(R.id.btn_query).isEnabled());
    }

    @Test
    public void boardOpensByItselfOnNewPostsAndComesFromThisMachine() throws Exception {
        // grp_id 'sg01' marks this test's company as an SG agency. The post's subject contains the
        // corp id so the finally block can delete exactly this post.
        exec("jego3s_registry", "UPDATE corp SET grp_id = 'sg01' WHERE id = '" + corp + "'",  // an SG agency
                "INSERT INTO sg_board (subject, data_created) VALUES ('" + corp + " 공지', NOW())");
        // The registry is shared between tests, so the post is removed even when an assertion
        // fails.
        try {
            MainAct m = main();
            Intent popup = next(m);  // the count of posts went up from none
            assertEquals(SgBoardAct.class.getName(), popup.getComponent().getClassName());
            assertTrue(((MyApp) m.getApplication()).getSgBoardCnt() > 0);
            SgBoardAct popupBoard = start(SgBoardAct.class, popup);
            String url = shadowOf((WebView) popupBoard.findViewById(R.id.webview_login)).getLastLoadedUrl();
            // The URL points at the stub backend's port; only its start and its end, which carries
            // the corp id, are checked.
            assertTrue(url, url.startsWith("http://127.0.0.1:" + port + "/sk/?sk_user_login_") && url.endsWith("=Y&oa_id=" + corp));
            click(popupBoard, R.id.btn_close);
            // The close button finishes the popup board.
            assertTrue(popupBoard.isFinishing());

            SgBoardAct board = start(SgBoardAct.class, menu(m, "성경\n와글와글"));
            assertEquals(View.GONE, board.findViewById(R.id.btn_close).getVisibility());  // no close button from the menu
        } finally {
            exec("jego3s_registry", "DELETE FROM sg_board WHERE subject = '" + corp + " 공지'");
        }
    }
}

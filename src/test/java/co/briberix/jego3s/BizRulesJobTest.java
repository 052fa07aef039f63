package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import co.briberix.jego3s.adt.CustFindAdt;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.pub.util.WebUtil;

/** Rules of the shared helpers as the screens use them against the backend: prices, search text, periods, replies. */
public class BizRulesJobTest extends AppTest {

    /** Customer 5 takes multi price 1; customer 6 none. Product 21: buy 1239, sale 1500. */
    private void priceData() throws Exception {
        exec(db, "INSERT INTO options (optname, optvalue) VALUES ('특별단가적용방식', '2'), ('원단위처리', '1')",
                "INSERT INTO customers (code, comp_alias, sale_price_no) VALUES (5, '가', 1), (6, '나', 0)",
                "INSERT INTO product_d (pcode, ocode, buyprice, saleprice) VALUES (21, 1, 1239, 1500)",
                "INSERT INTO special_price (biztype, ccode, pcode, price, end_date) VALUES (1, 5, 21, 950, '2024-05-31')",
                "INSERT INTO multi_price (biztype, ocode, pcode, seq, price, price_type) VALUES (1, 1, 21, 1, 90, 2), (1, 1, 21, 2, 55, 1)");
    }

    private static String price(String pcode, String ccode, String date, int priceNo, double salePrice) {
        double p = BizPrice.getCustPrice(pcode, ccode, 1, 1, date, priceNo, 1239, salePrice, 0, (MyApp) RuntimeEnvironment.getApplication());
        return (long) p + " " + BizPrice.getPriceName();
    }

    /** The sale line's price: a special price until its end date, then the customer's multi price rounded to tens, else the product's. */
    @Test
    public void customerPriceFallsFromSpecialToMultiToBase() throws Exception {
        priceData();
        login();
        assertEquals("950 특별", price("21", "5", "2024-05-31", -1, 1500));
        assertEquals("1120 다중", price("21", "5", "2024-06-01", -1, 1500)); // 90% of 1239 = 1115.1, rounded to tens (원단위처리 1)
        assertEquals("1290 다중", price("21", "6", "2024-06-01", 2, 1500));  // 1239 + 55
        assertEquals("1500 기본", price("21", "6", "2024-06-01", 0, -1));    // read from product_d
        assertEquals("0 기본", price("1", "5", "2024-06-01", -1, 1500));     // the misc product has no price
    }

    private static String aliases(CustFindAct f) {
        ListView lv = f.findViewById(R.id.list_main);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(((CustFindAdt.CustFindItem) lv.getAdapter().getItem(i)).custAlias);
        return r.toString();
    }

    private static void find(CustFindAct f, int type, String text, int rows) {
        click(f, R.id.spin_find_type_new); // the search-field picker
        choose(type);
        EditText e = f.findViewById(R.id.txt_find);
        e.setText(text);
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(f, R.id.list_main) == rows);
    }

    /** Customer search from the order screen: an initial consonant by CEO (the type remembered) and by alias, and a name with a quote. */
    @Test
    public void customerSearchByConsonantAndQuotedText() throws Exception {
        String cols = "INSERT INTO customers (code, code1, comp_name, comp_alias, ceo_name, ocode, biztype, charge_code, charge_code2, telno, hpno, pt_index) VALUES ";
        exec(db, cols + "(1, 'C1', '가나상사', '가나', '김대표', 1, 2, 1, 1, '', '', 0)",
                cols + "(2, 'C2', '나라상사', '나라', '홍길동', 1, 2, 1, 1, '', '', 0)",
                cols + "(3, 'C3', '오''닐상회', '오''닐', '하나', 1, 2, 1, 1, '', '', 0)");
        MainAct m = main();
        PreferenceManager.getDefaultSharedPreferences(m).edit().putInt("cust_find_find_type", 3).commit(); // 대표자명
        OrdEditAct ord = start(OrdEditAct.class, menu(m, "수주등록"));
        type(ord, R.id.txt_cust_name, "ㅎ");
        ((EditText) ord.findViewById(R.id.txt_cust_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CustFindAct f = start(CustFindAct.class, next(ord));
        waitFor(() -> count(f, R.id.list_main) == 2);
        assertEquals("[나라, 오'닐]", aliases(f));
        find(f, 0, "ㄱ", 1);
        assertEquals("[가나]", aliases(f));
        find(f, 0, "오'", 1);
        assertEquals("[오'닐]", aliases(f));
        assertEquals("오'닐 \\", WebUtil.getSqlResultString("SELECT '" + WebUtil.addSlashes("오'닐 \\") + "'"));
    }

    /** The daily summary (as the other list screens) refuses a period over 366 days and runs one of 366. */
    @Test
    public void periodOverAYearIsRefused() throws Exception {
        DailySumAct d = start(DailySumAct.class, menu(main(), "일계표"));
        ((TextView) d.findViewById(R.id.btn_date1)).setText("2023-01-01");
        ((TextView) d.findViewById(R.id.btn_date2)).setText("2024-01-03");
        click(d, R.id.btn_query);
        assertEquals("기간이 너무 깁니다. 최대 1년간 조회가능합니다.", shown());
        ShadowDialog.reset();
        ((TextView) d.findViewById(R.id.btn_date2)).setText("2024-01-02");
        click(d, R.id.btn_query);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the query's progress dialog
        assertNotEquals("기간이 너무 깁니다. 최대 1년간 조회가능합니다.", shown());
    }

    /** A login reply without a field is reported by its name, as Login1Act relies on. */
    @Test
    public void missingReplyFieldIsReported() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(WebUtil.parseData(";id=kim;edate=2099-12-31;", ";dbname=", a));
        assertEquals("[통신실패] dbname을(를) 알 수 없습니다.", shown());
    }
}

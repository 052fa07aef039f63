/*
 * Runs the customer screens end to end against a test database: rows are inserted with exec,
 * CustListAct is opened from the main menu, and each result is checked both in the ListView and by
 * querying the customers table. search and rows are shared static helpers for driving a search
 * field and reading the list. The second test chains its screens: list to CustDetailAct for an
 * add, with the result fed back to the list, then to CustDetailAct for an edit, and finally
 * CustFindAct returning the full record.
 */
package co.briberix.jego3s;

import static co.briberix.jego3s.RecvJobTest.oneIn;
import static co.briberix.jego3s.RecvJobTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Customers: browse and search (CustListAct), add and edit (CustDetailAct), found again by CustFindAct. */
public class CustJobTest extends AppTest {

    /** Taps the search icon at the right end of a search field. */
    static void search(EditText field, String text) {
        field.setText(text);
        // Only an ACTION_UP is sent, at x = width - 1 and y = 1, so the touch lands on the field's
        // right edge where the icon sits.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, 1, 0));
    }

    /** The customer aliases the list shows, in order. */
    static String rows(ListView lv) {
        // Under Robolectric the ListView has no child views until populateItems builds them from
        // the adapter, so getChildCount would be 0 without this call.
        shadowOf(lv).populateItems();
        StringBuilder sb = new StringBuilder();
        // Children are joined with commas and no leading comma, for example "다라,마바".
        for (int i = 0; i < lv.getChildCount(); i++)
            sb.append(i == 0 ? "" : ",").append(((TextView) lv.getChildAt(i).findViewById(R.id.item_cust_alias)).getText());
        return sb.toString();
    }

    @Test
    public void customersBrowsedByKindAndSearched() throws Exception {
        // Row 4 is hidden and row 5 belongs to office 2, so neither ever shows; biztype is 1, 0, 2
        // for codes 1 to 3.
        exec(db, "INSERT INTO customers (code, code1, comp_name, comp_alias, ceo_name, telno, biztype, charge_code, charge_code2, ocode, hidden) VALUES"
                + " (1, '000001', '가나상회', '가나', '김가나', '02-111-1111', 1, 1, 1, 1, 0), (2, '000002', '다라상사', '다라', '이다라', '02-222-2222', 0, 1, 1, 1, 0),"
                + " (3, '000003', '마바상회', '마바', '박마바', '031-333-3333', 2, 1, 1, 1, 0), (4, '000004', '사아상회', '사아', '', '', 0, 1, 1, 1, 1),"
                + " (5, '000005', '자차상회', '자차', '', '', 0, 1, 1, 2, 0)");
        CustListAct list = open(CustListAct.class, menu(main(), "업체등록"));
        ListView lv = list.findViewById(R.id.list_main);
        // 법인 (biztype 0 or 2) first; hidden and other offices' customers never
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("다라,마바", rows(lv));
        // The second tab lists biztype 1 and 2, so customer 3 (마바, biztype 2) shows on both tabs.
        click(list, R.id.radio_item2);
        waitFor(() -> lv.getAdapter().getCount() == 2 && rows(lv).equals("가나,마바"));
        // The search narrows the second tab to the one alias that matches; the telephone check
        // proves the row's other columns are bound too.
        search(list.findViewById(R.id.txt_find), "가나");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("가나", rows(lv));
        assertEquals("02-111-1111", ((TextView) lv.getChildAt(0).findViewById(R.id.item_cust_tel)).getText().toString());
    }

    @Test
    public void customerAddedEditedAndFoundAgain() throws Exception {
        exec(db, "INSERT INTO customers (code, code1, comp_name, comp_alias, biztype, charge_code, charge_code2, ocode) VALUES (1, '000007', '가나상회', '가나', 1, 1, 1, 1)");
        MainAct m = main();
        CustListAct list = open(CustListAct.class, menu(m, "업체등록"));
        ListView lv = list.findViewById(R.id.list_main);
        // With the third tab picked before New, the add intent carries part 2 and the saved row
        // gets biztype 2.
        click(list, R.id.radio_item3);
        click(list, R.id.btn_new);
        Intent add = next(list);
        assertEquals('A', add.getCharExtra("saveMode", ' '));
        assertEquals(2, add.getIntExtra("part", -1));
        CustDetailAct det = open(CustDetailAct.class, add);
        // An empty name is refused with a message and the screen stays open.
        click(det, R.id.btn_save);
        assertEquals("[상호]이(가) 입력되지 않았습니다.", shown());
        type(det, R.id.edt_comp_name, "새로상회");
        type(det, R.id.edt_ceo_name, "최새로");
        type(det, R.id.edt_comp_sn, "222-33-44444");
        type(det, R.id.edt_telno, "02-555-6666");
        click(det, R.id.btn_save);
        waitFor(det::isFinishing);
        // the alias is the name when none is given; the next customer code after 000007; ADMIN in charge
        assertEquals("새로상회|000008|2|1|1|02-555-6666", oneIn(db, "SELECT CONCAT_WS('|', comp_alias, code1, biztype, charge_code, ocode, telno)"
                + " FROM customers WHERE comp_name = '새로상회'"));
        String code = oneIn(db, "SELECT code FROM customers WHERE comp_name = '새로상회'");
        // The detail screen's result is handed to the list as if it had returned; the third tab
        // then shows only the new customer, since 가나 is biztype 1.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(det).getResultIntent());
        assertEquals("새로상회", rows(lv));

        // edited from the list
        shadowOf(lv).performItemClick(0);
        Intent edit = next(list);
        assertEquals(code, edit.getStringExtra("ccode"));
        CustDetailAct det2 = open(CustDetailAct.class, edit);
        // Waits until the stored customer has loaded into the form before any field is changed.
        waitFor(() -> text(det2, R.id.edt_ceo_name).equals("최새로"));
        type(det2, R.id.edt_comp_alias, "새로");
        type(det2, R.id.edt_telno, "02-777-8888");
        click(det2, R.id.btn_save);
        waitFor(det2::isFinishing);
        assertEquals("새로|02-777-8888", oneIn(db, "SELECT CONCAT_WS('|', comp_alias, telno) FROM customers WHERE code = " + code));
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(det2).getResultIntent());
        assertEquals("새로", rows(lv));

        // found again: by the list's search and by the customer search the slip screens start
        search(list.findViewById(R.id.txt_find), "새로");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // With an input string that matches one customer, CustFindAct finishes by itself, without
        // a pick; get_fulldata makes it return the whole record as a parcelable.
        Intent find = new Intent(m, CustFindAct.class);
        find.putExtra("bizmode", 1);
        find.putExtra("input_str", "새로");
        find.putExtra("get_fulldata", true);
        CustFindAct f = open(CustFindAct.class, find);
        waitFor(f::isFinishing);
        co.briberix.jego3s.tbl.TblCust got = shadowOf(f).getResultIntent().getParcelableExtra("tblcust");
        // no tax e-mail given: an empty one, not the text "null"
        assertEquals(code + "|새로상회|222-33-44444|", got.code + "|" + got.compname + "|" + got.compsn + "|" + got.taxChargeEmail);
    }
}

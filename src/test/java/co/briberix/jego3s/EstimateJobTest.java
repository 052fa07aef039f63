/*
 * Walks the estimate screens with helpers that start each child activity from the intent its
 * parent launched (next) and hand the child's result back to the parent (answer). The first test
 * builds an estimate line by line. It checks the rows written to estimate_m and estimate_d, the
 * total label, and the HTML sheet shared through a chooser. The second test inserts a two-line
 * estimate, finds it through the list, deletes one line, and edits the other under a customer
 * special DC.
 */
package co.briberix.jego3s;

import static co.briberix.jego3s.OrdJobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Estimates: writing one with its details and sharing it, listing them and opening one. */
public class EstimateJobTest extends AppTest {

    @Test
    public void estimateIsWrittenWithDetailsAndShared() throws Exception {
        seed(db);
        EstimateSubMenuAct sub = start(EstimateSubMenuAct.class, menu(main(), "견적서"));
        click(sub, R.id.btn_query1);
        EstimateEditAct est = start(EstimateEditAct.class, next(sub));
        waitFor(() -> text(est, R.id.txt_date).matches("\\d{4}-\\d\\d-\\d\\d"));
        // Details are refused by toast before any line exists, since no estimate row has been
        // written yet.
        click(est, R.id.btn_bigo); // details before any line
        assertEquals("등록된 견적서가 없습니다.", ShadowToast.getTextOfLatestToast());
        search(est, R.id.txt_cust_name, "가나");
        Intent find = next(est);
        answer(est, find, start(CustFindAct.class, find));

        search(est, R.id.txt_prod_name, "사이다");
        Intent prod = next(est);
        answer(est, prod, start(ProdFindAct.class, prod));
        Intent add = next(est);
        EstimateEditProdAct line = start(EstimateEditProdAct.class, add);
        // The product's price fills in as 1,100; with quantity 4 the line is 4 x 1,100 = 4,400,
        // and a VAT of 440 is stored in its own column.
        waitFor(() -> text(line, R.id.txt_price).equals("1,100"));
        type(line, R.id.txt_piceqnt, "4");
        click(line, R.id.btn_save);
        answer(est, add, line);
        assertEquals("10 4.0000 1100.0000 440.0000 4400.0000", one("SELECT CONCAT_WS(' ', m.ccode, d.qty, d.price, d.vat, d.tot_amt) FROM estimate_m m JOIN estimate_d d ON d.midx = m.midx"));
        assertEquals("4,400", text(est, R.id.lbl_tot)); // qty x price, the VAT kept apart

        click(est, R.id.btn_bigo);
        yes();
        Intent details = next(est);
        EstimateEditBigoAct bigo = start(EstimateEditBigoAct.class, details);
        type(bigo, R.id.txt_title, "봄 행사");
        type(bigo, R.id.txt_validate, "1 개월");
        click(bigo, R.id.btn_save);
        answer(est, details, bigo);
        // The title and validity are polled for until both land in estimate_m.
        waitFor(() -> "봄 행사 1 개월".equals(one("SELECT CONCAT_WS(' ', title, validate) FROM estimate_m")));

        click(est, R.id.btn_email);
        yes();
        // The share goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent. The last
        // path segment of its stream URI names the HTML file under the app's files directory.
        Intent share = next(est).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri html = share.getParcelableExtra(Intent.EXTRA_STREAM);
        String sheet = new String(Files.readAllBytes(new File(est.getFilesDir(), "Documents/BribeRix/excelFiles/" + html.getLastPathSegment()).toPath()), "UTF-8");
        assertTrue(sheet, sheet.contains("가나상사") && sheet.contains("사이다") && sheet.contains("봄 행사") && sheet.contains("4,400"));
    }

    @Test
    public void estimateListOpensTheEstimate() throws Exception {
        seed(db);
        exec(db, "INSERT INTO estimate_m (midx, ocode, ccode, estidate, title, amount, vattype) VALUES (3, 1, 10, CURDATE(), '봄 행사', 4840, 0)",
                "INSERT INTO estimate_d (midx, seq, pcode, pname, pnorm, qty, price, tot_amt) VALUES (3, 1, 100, '사이다', '250ml', 4, 1100, 4840), (3, 2, 100, '사이다', '250ml', 1, 900, 990)");
        EstimateSubMenuAct sub = start(EstimateSubMenuAct.class, menu(main(), "견적서"));
        click(sub, R.id.btn_query2);
        EstimateListAct list = start(EstimateListAct.class, next(sub));
        click(list, R.id.btn_query); // no customer chosen
        assertEquals("조회 할 거래처명을 입력해야 합니다.", shown());
        search(list, R.id.txt_cust_name, "가나");
        Intent find = next(list);
        answer(list, find, start(CustFindAct.class, find));
        ListView rows = list.findViewById(R.id.list_main);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("5,300", text(list, R.id.lbl_esti_tot)); // qty x price
        // Position 1 is clicked and confirmed; the estimate opens with both of its lines.
        rows.performItemClick(null, 1, 1);
        yes();
        EstimateEditAct est = start(EstimateEditAct.class, next(list));
        ListView lines = est.findViewById(R.id.list_main);
        waitFor(() -> lines.getAdapter().getCount() == 2);
        assertEquals("가나", text(est, R.id.txt_cust_name));
        assertEquals("5,300", text(est, R.id.lbl_tot));

        est.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1) { // the long-press menu's "삭제" on line 2
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                // getMenuInfo is overridden to point at position 1 of the lines list, the
                // information a long press would attach to the item.
                return new android.widget.AdapterView.AdapterContextMenuInfo(lines, 1, 1);
            }
        });
        yes();
        waitFor(() -> lines.getAdapter().getCount() == 1);
        assertEquals("3940", one("SELECT amount FROM estimate_m")); // less the deleted line's 900

        // the line edited takes the customer's special DC (100 a piece) off its new total
        exec(db, "INSERT INTO special_dc (biztype, ccode, pcode, dc, start_date, end_date) VALUES (1, 10, 100, 100, CURDATE() - INTERVAL 1 DAY, CURDATE() + INTERVAL 1 DAY)");
        lines.performItemClick(null, 0, 0);
        Intent edit = next(est);
        EstimateEditProdAct line = start(EstimateEditProdAct.class, edit);
        waitFor(() -> text(line, R.id.txt_piceqnt).equals("4"));
        type(line, R.id.txt_piceqnt, "5");
        click(line, R.id.btn_save);
        answer(est, edit, line);
        assertEquals("5.0000 5000.0000", one("SELECT CONCAT_WS(' ', qty, sup_amt) FROM estimate_d")); // 5 x 1,100 less 500
    }
}

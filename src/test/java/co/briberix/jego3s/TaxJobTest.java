/*
 * Robolectric tests that drive the tax-invoice screens against the test database and check the
 * rows those screens leave behind. slip seeds one customer with a today's sale slip of three
 * lines, and taxEdit opens TaxEditAct on that slip with the extras the slip screen passes. row
 * flattens one list row into pipe-joined text so a whole row is compared at once. Each test issues
 * invoices one way (in-house, electronic through the relay, or by e-mail), then reads sale_tax_m,
 * sale_tax_d, sale_d and the shared service databases to see what was written. TODAY, loaded,
 * oneIn, open and pickCustomer are taken from RecvJobTest.
 */
package co.briberix.jego3s;

import static co.briberix.jego3s.RecvJobTest.TODAY;
import static co.briberix.jego3s.RecvJobTest.loaded;
import static co.briberix.jego3s.RecvJobTest.oneIn;
import static co.briberix.jego3s.RecvJobTest.open;
import static co.briberix.jego3s.RecvJobTest.pickCustomer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tax invoices: issue status list (TaxListAct), issue for the current slip (TaxEditAct), electronic (EtaxLoginAct). */
public class TaxJobTest extends AppTest {

    /** A customer with a today's slip: two taxed lines (20,000 + VAT 2,000) and a tax-free one (5,000). */
    void slip() throws Exception {
        exec(db, "INSERT INTO customers (code, code1, comp_name, comp_alias, ceo_name, comp_sn, biz_status, biz_item, email, addr_m, addr_d, biztype, charge_code, charge_code2, ocode)"
                        + " VALUES (1, '000001', '가나상회', '가나', '김가나', '111-22-33333', '도소매', '식품', 'buyer@example.com', '서울', '1층', 1, 1, 1, 1)",
                "INSERT INTO product_m (code, name, unit, pce_bcode1, code1, code2, set_yn) VALUES (1, '콜라', 'EA', '', '', '', 0), (2, '사이다', 'EA', '', '', '', 0), (3, '쌀', 'KG', '', '', '', 0)",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode, receipt_yn, remarks) VALUES (1, CURDATE(), 1, 1, 0, '')",
                "INSERT INTO sale_d (midx, seq, pcode, pname, pnorm, qty, box_qty, pce_qty, price, sup_amt, vat, dc, tot_amt, tax_type, scode, slip_type, origin_midx, origin_seq, remarks) VALUES"
                        + " (1, 1, 1, '콜라', '500ml', 10, 0, 10, 1000, 10000, 1000, 0, 11000, 1, 1, 0, 0, 0, ''),"
                        + " (1, 2, 2, '사이다', '', 5, 0, 5, 2000, 10000, 1000, 0, 11000, 1, 1, 0, 0, 0, ''),"
                        + " (1, 3, 3, '쌀', '', 1, 0, 1, 5000, 5000, 0, 0, 5000, 0, 1, 0, 0, 0, '')");
    }

    /**
     * Created on the first taxEdit call and reused afterwards, so a test that opens TaxEditAct
     * twice starts both screens from the same MainAct.
     */
    MainAct main;

    /** TaxEditAct as the slip screen's menu 세금계산서 발행 starts it. */
    TaxEditAct taxEdit() {
        if (main == null) main = main();
        // The extras point at slip midx 1, store code 1 and customer 1 as slip seeds them, and
        // dealdate is TODAY to match the CURDATE() slip.
        Intent i = new Intent(main, TaxEditAct.class);
        i.putExtra("bizmode", 1);
        i.putExtra("dealdate", TODAY);
        i.putExtra("tblcust", loaded("1"));
        i.putExtra("scode", 1);
        i.putExtra("midx", 1);
        return open(TaxEditAct.class, i);
    }

    static String row(ListView lv, int pos) {
        // Robolectric does not lay the ListView out by itself; populateItems creates the child
        // views so getChildAt can return the row at POS. The result joins name, supply, VAT and
        // total, e.g. "쌀|5,000|0|5,000".
        shadowOf(lv).populateItems();
        View v = lv.getChildAt(pos);
        return ((TextView) v.findViewById(R.id.txt_pname)).getText() + "|" + ((TextView) v.findViewById(R.id.txt_amount)).getText()
                + "|" + ((TextView) v.findViewById(R.id.txt_vat)).getText() + "|" + ((TextView) v.findViewById(R.id.txt_total)).getText();
    }

    @Test
    public void taxInvoiceIssuedListedAgainAndDeleted() throws Exception {
        slip();
        TaxEditAct tax = taxEdit();
        ListView lv = tax.findViewById(R.id.lv_main);
        // The two taxed lines are listed as one row and the tax-free line as another, so three
        // slip lines give a count of 2.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // 10,000 + 10,000 supply and 1,000 + 1,000 VAT make 20,000 | 2,000 | 22,000, under the
        // first line's name and pnorm with the other line counted.
        assertEquals("콜라(500ml)외 1건|20,000|2,000|22,000", row(lv, 0));
        assertEquals("쌀|5,000|0|5,000", row(lv, 1));
        click(tax, R.id.btn_tax);
        assertEquals("세금계산서 내부 발행을 하시겠습니까?", shown());
        yes();
        waitFor(tax::isFinishing);
        assertEquals("세금계산서 내부 발행을 완료하였습니다.", ShadowToast.getTextOfLatestToast());
        // Issuing writes one sale_tax_m row per tax type: descending GROUP_CONCAT gives "1,0",
        // both rows for customer 1 and dated today.
        assertEquals("1,0|1|1", oneIn(db, "SELECT CONCAT_WS('|', GROUP_CONCAT(tax_type ORDER BY tax_type DESC), MIN(ccode), MIN(writedate = CURDATE())) FROM sale_tax_m"));
        // The details cover all three lines: 10,000 + 10,000 + 5,000 = 25,000 supply and 2,000
        // VAT.
        assertEquals("25000.0000|2000.0000", oneIn(db, "SELECT CONCAT_WS('|', SUM(sup_amt), SUM(vat)) FROM sale_tax_d"));
        // Every slip line now carries its invoice number, which is why the next opening finds
        // nothing waiting.
        assertEquals("0", oneIn(db, "SELECT COUNT(*) FROM sale_d WHERE taxno IS NULL"));

        // the slip again: nothing left to issue; the reprint list shows what was issued, and it can be deleted
        TaxEditAct again = taxEdit();
        ListView lv2 = again.findViewById(R.id.lv_main);
        waitFor(() -> "발행 대기건이 존재하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The reprint mode lists the invoices already issued for the slip instead of the waiting
        // lines.
        click(again, R.id.rbtn_reprint);
        waitFor(() -> lv2.getAdapter().getCount() == 2);
        // The two rows are compared as one concatenation, so the check does not depend on which
        // invoice is listed first.
        assertTrue(row(lv2, 0) + row(lv2, 1), (row(lv2, 0) + row(lv2, 1)).contains("콜라(500ml)외 1건|20,000|2,000|22,000"));
        click(again, R.id.btn_tax_del);
        yes();
        waitFor(again::isFinishing);
        // Deleting removes both invoice headers and clears taxno on all three sale_d lines, so
        // "0|3" means the slip can be issued again.
        assertEquals("0|3", oneIn(db, "SELECT CONCAT_WS('|', (SELECT COUNT(*) FROM sale_tax_m), (SELECT COUNT(*) FROM sale_d WHERE taxno IS NULL))"));
    }

    @Test
    public void issueStatusListedWaitingAndIssued() throws Exception {
        slip();
        // Customer 2 gets a sale already issued: its line carries taxno 5, which points at
        // sale_tax_m midx 5 with one detail of 3,000 + 300.
        exec(db, "INSERT INTO customers (code, comp_name, comp_alias, biztype, charge_code, charge_code2, ocode) VALUES (2, '다라상사', '다라', 1, 1, 1, 1)",
                "INSERT INTO sale_m (midx, dealdate, ccode, ocode, receipt_yn) VALUES (2, CURDATE(), 2, 1, 0)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, pnorm, qty, price, sup_amt, vat, tot_amt, tax_type, scode, taxno) VALUES (2, 1, 1, '환타', '', 3, 1000, 3000, 300, 3300, 1, 1, 5)",
                "INSERT INTO sale_tax_m (midx, ocode, ccode, tax_type, writedate, etax_appv_no) VALUES (5, 1, 2, 1, CURDATE(), '')",
                "INSERT INTO sale_tax_d (midx, seq, dealdate, pname, pnorm, unit, qty, price, sup_amt, vat) VALUES (5, 1, CURDATE(), '환타', '', 'EA', 3, 1000, 3000, 300)");
        // The status list is reached the way a user reaches it, through the 매출조회 submenu's
        // btn_query6.
        SaleListSubMenuAct sub = open(SaleListSubMenuAct.class, menu(main(), "매출조회"));
        click(sub, R.id.btn_query6);
        TaxListAct list = open(TaxListAct.class, next(sub));
        ListView lv = list.findViewById(R.id.list_main);
        click(list, R.id.btn_query);
        // The default filter lists customer 1's waiting slip as a tax-free and a taxed row; the
        // footer sums both: 25,000 supply, 2,000 VAT, 27,000 total.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("25,000|2,000|27,000", text(list, R.id.lbl_supamt) + "|" + text(list, R.id.lbl_vat) + "|" + text(list, R.id.lbl_totamt));
        assertEquals("쌀|5,000|0|5,000", row(lv, 0));
        // This list's label has a space before 외, unlike the row in TaxEditAct.
        assertEquals("콜라(500ml) 외 1건|20,000|2,000|22,000", row(lv, 1));

        // With the filter on 발행 only customer 2's invoice remains, and the footer totals follow
        // the rows shown.
        type(list, R.id.spin_tax_invc_new, "발행");
        click(list, R.id.btn_query);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("환타|3,000|300|3,300", row(lv, 0));
        assertEquals("3,000|300|3,300", text(list, R.id.lbl_supamt) + "|" + text(list, R.id.lbl_vat) + "|" + text(list, R.id.lbl_totamt));
    }

    /** The electronic invoice as a user goes: the slip's menu 세금계산서 발행, 전자발행, the e-tax login, the certificate at the relay, the invoices issued. */
    @Test
    public void electronicInvoiceFromTheSlipMenuIssuedThroughTheRelay() throws Exception {
        slip();
        // the e-tax account of this class and checkout (the e-tax databases are shared): its business number, a point balance
        String id = corp, saupno = String.format("%010d", corp.hashCode() & 0x7fffffff);
        exec(db, "UPDATE customers SET tax_charge_email = 'tax@example.com', tax_charge_name = '김담당', tax_charge_hpno = '010-1234-5678' WHERE code = 1",
                "UPDATE offices SET addr_m = '서울', addr_d = '2층', biz_status = '도매', biz_item = '식품', sub_comp_sn = '', tax_charge_name = '홍담당',"
                        + " tax_charge_hpno = '010-9876-5432', tax_charge_email = 'etax@example.com' WHERE code = 1");
        // The config and fee rows are inserted only when absent, since these databases are shared;
        // the rows keyed by this id or number are deleted first, so a rerun starts with exactly
        // one of each.
        exec("jego3s_ebill", "INSERT INTO mj_config (cde, data1, data2) SELECT 'AppVersion', '1', '' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM mj_config WHERE cde = 'AppVersion')",
                "INSERT INTO mj_config (cde, data1, data2) SELECT 'SvcStop', '2000-01-01 00:00:00~2000-01-02 00:00:00', '점검중' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM mj_config WHERE cde = 'SvcStop')",
                "DELETE FROM members WHERE userid = '" + id + "'", "INSERT INTO members (companynum, pwd, userid) VALUES ('" + saupno + "', 'certpw', '" + id + "')",
                "DELETE FROM tn_aaaa WHERE busnid = '" + saupno + "'", "INSERT INTO tn_aaaa (busnid, busnid_id) VALUES ('" + saupno + "', '77')");
        exec("jego3s_etax", "DELETE FROM member WHERE mid = '" + id + "'", "INSERT INTO member (mid, mpassword) VALUES ('" + id + "', 'etaxpw')",
                "DELETE FROM certificate WHERE saupno = '" + saupno + "'");
        // The fee table charges 100 points for use type 1, and the account starts with 1,000,
        // enough for the two invoices.
        exec("jego3s_mjcash", "INSERT INTO cash_price (use_type_cde, usepoint1, usepoint2) SELECT 1, 100, 20 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM cash_price WHERE use_type_cde = 1)",
                "DELETE FROM cust_cash WHERE id = '" + id + "'", "DELETE FROM cash_use WHERE cust_id = '" + id + "'",
                "INSERT INTO cust_cash (id, curpoint, expire_date) VALUES ('" + id + "', 1000, '1900-01-01')");

        SaleEditAct sale = start(SaleEditAct.class, menu(main(), "매출등록"));
        pickCustomer(sale, sale.findViewById(R.id.txt_cust_name), "가나");
        waitFor(() -> count(sale, R.id.list_main) == 3);
        Toolbar bar = sale.findViewById(R.id.toolbar);
        assertTrue(bar.showOverflowMenu()); // the options menu, prepared as it opens
        // Idling the main looper runs the posted menu preparation before the items are read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu options = bar.getMenu();
        MenuItem taxMenu = null;
        // The item is found by its title; if none matches, taxMenu stays null and the next line
        // fails.
        for (int i = 0; i < options.size(); i++) if (options.getItem(i).getTitle().equals("세금계산서 발행")) taxMenu = options.getItem(i);
        assertTrue(taxMenu.isVisible());
        // Running the item's action starts TaxEditAct, and next(sale) picks up the intent it sent.
        options.performIdentifierAction(taxMenu.getItemId(), 0);
        TaxEditAct tax = open(TaxEditAct.class, next(sale));
        waitFor(() -> ((ListView) tax.findViewById(R.id.lv_main)).getAdapter().getCount() == 2);

        // no certificate registered for the business number: the relay refuses, the screen says so, nothing is issued
        etaxLogin(tax, id);
        // Between 01:58 and 05:00 on the relay database's clock the service refuses logins, so the
        // test checks only that notice and ends.
        if ("1".equals(oneIn("jego3s_ebill", "SELECT CURTIME() BETWEEN '01:58:00' AND '05:00:00'"))) { // the service's nightly pause
            waitFor(() -> String.valueOf(shown()).startsWith("매일 새벽 2시부터 5시까지는 서버 정기점검 시간이므로"));
            return;
        }
        // Without a certificate row for saupno the login ends in this dialog, and sale_tax_m stays
        // empty.
        waitFor(() -> "전자 세금계산서 만료일 파싱 오류가 발생하였습니다.".equals(shown()));
        assertEquals("0", oneIn(db, "SELECT COUNT(*) FROM sale_tax_m"));

        // A certificate expiring a year from today lets the second login reach the issue
        // confirmation.
        exec("jego3s_etax", "INSERT INTO certificate (saupno, expire_date) VALUES ('" + saupno + "', CURDATE() + INTERVAL 1 YEAR)");
        etaxLogin(tax, id);
        waitFor(() -> "전자 세금계산서를 발행 하시겠습니까?".equals(shown()));
        yes();
        waitFor(tax::isFinishing);
        assertEquals("전자 세금계산서 발행을 완료하였습니다.", ShadowToast.getTextOfLatestToast());
        // each invoice (taxed, tax-free) kept by the relay under its publish code, and its approval number in the slip's invoice
        assertEquals("0101|1234567890|1112233333|20000|2000|1|1; 0301|1234567890|1112233333|5000|0|1|1", oneIn("jego3s_etax",
                "SELECT GROUP_CONCAT(CONCAT_WS('|', t.type_code, t.invoicer_id, t.invoicee_id, ROUND(t.charge_total), ROUND(t.tax_total), t.appv_no = m.etax_srvc_no,"
                        + " m.etax_appv_no LIKE '%123456789001__') ORDER BY t.type_code SEPARATOR '; ') FROM tax_invoice t JOIN " + db + ".sale_tax_m m ON m.etax_appv_no = t.pubcode"));
        // Both service numbers kept in sale_tax_m must be found among tn_eaaa_mjdata's approval
        // numbers.
        assertEquals("2", oneIn("jego3s_ebill", "SELECT COUNT(*) FROM tn_eaaa_mjdata WHERE etaxbil_appv_no IN (SELECT etax_srvc_no FROM " + db + ".sale_tax_m)"));
        // the fee: one use of 100 points per invoice
        assertEquals("2|200", oneIn("jego3s_mjcash", "SELECT CONCAT_WS('|', COUNT(*), ROUND(SUM(usepoint))) FROM cash_use WHERE cust_id = '" + id + "' AND use_type = 1"));
    }

    /** 전자발행 on TAX: EtaxLoginAct as the screen starts it, logged in as ID, its result handed back. */
    static void etaxLogin(TaxEditAct tax, String id) {
        click(tax, R.id.btn_etax);
        Intent login = next(tax);
        EtaxLoginAct el = open(EtaxLoginAct.class, login);
        // The id and the password 'etaxpw' must match the jego3s_etax member row the electronic
        // test writes.
        type(el, R.id.user_id, id);
        type(el, R.id.user_pwd, "etaxpw");
        click(el, R.id.btn_ok);
        // answer hands EtaxLoginAct's result back to TAX for the LOGIN intent it was started with.
        answer(tax, login, el);
    }

    @Test
    public void taxInvoiceMailedOnlyWithTheCustomersAddress() throws Exception {
        slip();
        // With an empty address the mail button stops at this dialog, before any confirmation.
        exec(db, "UPDATE customers SET email = '' WHERE code = 1");
        TaxEditAct tax = taxEdit();
        waitFor(() -> ((ListView) tax.findViewById(R.id.lv_main)).getAdapter().getCount() == 2);
        click(tax, R.id.btn_tax_email);
        assertEquals("거래처 이메일(e메일계산서)가 설정되지 않았습니다.\n설정 후 다시 시도해주십시오.", shown());

        exec(db, "UPDATE customers SET email = 'taxjobtest@example.com' WHERE code = 1");
        // Earlier mails to this address are deleted so the counts below see only this run.
        exec("jego3s_tax_email", "DELETE FROM bill_publish WHERE receive_mail = 'taxjobtest@example.com'");
        TaxEditAct again = taxEdit();
        waitFor(() -> ((ListView) again.findViewById(R.id.lv_main)).getAdapter().getCount() == 2);
        click(again, R.id.btn_tax_email);
        assertEquals("세금계산서 이메일을 발행 하시겠습니까?", shown());
        yes();
        waitFor(again::isFinishing);
        assertEquals("세금계산서 이메일 발행을 완료하였습니다.", ShadowToast.getTextOfLatestToast());
        // one mail per invoice (taxed and tax-free), and the invoices themselves registered
        assertEquals("2|111-22-33333|27000", oneIn("jego3s_tax_email", "SELECT CONCAT_WS('|', COUNT(*), MIN(companynum), SUM(totalprice))"
                + " FROM bill_publish WHERE receive_mail = 'taxjobtest@example.com'"));
        // each invoice keeps the key of its mail
        assertEquals("2|2", oneIn(db, "SELECT CONCAT_WS('|', COUNT(*), COUNT(b.id)) FROM sale_tax_m m"
                + " LEFT JOIN jego3s_tax_email.bill_publish b ON b.id = m.etax AND b.receive_mail = 'taxjobtest@example.com'"));
    }

    /** The e-mail invoice line by line: one mail with each of the slip's three lines. */
    @Test
    public void taxInvoiceMailedLineByLine() throws Exception {
        slip();
        exec(db, "UPDATE customers SET email = 'taxdetail@example.com' WHERE code = 1");
        exec("jego3s_tax_email", "DELETE FROM bill_publish WHERE receive_mail = 'taxdetail@example.com'");
        TaxEditAct tax = taxEdit();
        ListView lv = tax.findViewById(R.id.lv_main);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // The detail mode lists each slip line by itself: 3 rows instead of 2.
        click(tax, R.id.rbtn_detail);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        click(tax, R.id.btn_tax_email);
        yes();
        waitFor(tax::isFinishing);
        assertEquals("세금계산서 이메일 발행을 완료하였습니다.", ShadowToast.getTextOfLatestToast());
        // The one mail carries the lines as items: item_1 and item_3 hold the cola and rice names,
        // and item_4 is an empty string, not NULL, which is why CONCAT_WS ends with a trailing
        // '|'.
        assertEquals("1|콜라(500ml)|쌀|", oneIn("jego3s_tax_email", "SELECT CONCAT_WS('|', COUNT(*), MIN(item_1), MIN(item_3), MIN(item_4))"
                + " FROM bill_publish WHERE receive_mail = 'taxdetail@example.com'"));
        assertEquals("1", oneIn(db, "SELECT COUNT(*) FROM sale_tax_m m JOIN jego3s_tax_email.bill_publish b ON b.id = m.etax AND b.receive_mail = 'taxdetail@example.com'"));
    }
}

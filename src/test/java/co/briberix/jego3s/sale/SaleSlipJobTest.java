package co.briberix.jego3s.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.function.Consumer;

import co.briberix.jego3s.*;
import co.briberix.jego3s.Dialog.PrintPreviewAct;
import co.briberix.jego3s.Dialog.SelectAccountDialogActivity;
import co.briberix.jego3s.Dialog.SelectMultiPriceDialogActivity;
import co.briberix.jego3s.sign.ElectronicSignature;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.stub.BackendServer;
import com.android.bluetoothlib.BlueToothLib;

public class SaleSlipJobTest extends AppTest {
    /** Customer 1 (가나상사, VAT added on top, sales and purchases) in charge of ADMIN; products 11 콜라 and 12 사이다 (code 1 is the misc product: no price lookup). */
    static final String CUSTOMER = "INSERT INTO customers (code, code1, code2, comp_name, comp_alias, ceo_name, comp_sn, vattype, ocode, biztype,"
            + " charge_code, charge_code2, telno, hpno, addr_m, addr_d, sale_price_no, buy_price_no, pt_index, email)"
            + " VALUES (1, 'C1', '', '가나상사', '가나', '김대표', '111-22-33333', 2, 1, 2, 1, 1, '02-111-2222', '', '서울', '1층', 0, 0, 0, 'kim@gana.test')",
            PRODUCTS = "INSERT INTO product_m (code, code1, name, norm, tax_yn, pce_bcode1, prod_cate_code, unit) VALUES"
            + " (11, 'P1', '콜라', '1.5L', 1, '8801', 3, 'EA'), (12, 'P2', '사이다', '1.5L', 1, '8802', 3, 'EA')",
            PRICES = "INSERT INTO product_d (pcode, ocode, saleprice, buyprice) VALUES (11, 1, 1005, 700), (12, 1, 2000, 1500)";

    /** Runs the screen CALLER started (its next Intent) with WORK, and hands its result back to CALLER. */
    protected static <A extends Activity> A answer(Activity caller, Class<A> cls, Consumer<A> work) {
        Intent it = next(caller);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        A a = start(cls, it);
        work.accept(a);
        answer(caller, it, a);
        return a;
    }

    /** Adds a line on SALE: searches NAME, takes the product the search finds, enters QTY and saves. */
    protected static void addLine(SaleEditAct sale, String name, String qty, Consumer<SaleEditProdAct> onPrice) {
        search(sale, R.id.txt_prod_name, name);
        answer(sale, ProdFindAct.class, f -> {});
        answer(sale, SaleEditProdAct.class, p -> {
            waitFor(() -> ((TextView) p.findViewById(R.id.txt_price)).length() > 0);
            if (onPrice != null) onPrice.accept(p);
            type(p, R.id.txt_piceqnt, qty);
            click(p, R.id.btn_save);
        });
    }

    /** The rows of a SELECT, each row's columns joined by '|'. */
    protected String rows(String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Connection c = BackendServer.connect(db); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                if (sb.length() > 0) sb.append("; ");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
        }
        return sb.toString();
    }

    /** A sale slip of two products (the second at a multi price), one line changed, one deleted. */
    @Test
    public void enterSaleSlip() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, "INSERT INTO stock_current (pcode, ocode, scode, qty) VALUES (11, 1, 1, 10), (12, 1, 1, 10)",
                "INSERT INTO options (optname, optvalue) VALUES ('다중단가선택창', '1'), ('부가세반올림처리', '1')",
                "INSERT INTO multi_price (biztype, nidx, ocode, pcode, price, price_type, seq) VALUES (1, 1, 1, 12, 1800, 0, 1)",
                "INSERT INTO multi_price_name (biztype, pricename, seq) VALUES (1, '도매가', 1)");
        SaleEditAct s = start(SaleEditAct.class, menu(main(), "매출등록"));
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        addLine(s, "콜라", "3", null);
        waitFor(() -> s.<ListView>findViewById(R.id.list_main).getCount() == 1);
        addLine(s, "사이다", "2", p -> answer(p, SelectMultiPriceDialogActivity.class, d -> {
            ListView prices = d.findViewById(R.id.ListViewMultiPrice);
            waitFor(() -> prices.getCount() == 1);
            prices.performItemClick(null, 0, 0);
        }));
        waitFor(() -> s.<ListView>findViewById(R.id.list_main).getCount() == 2);
        assertEquals("11|3.0000|1005.0000|3015.0000|302.0000|3317.0000; 12|2.0000|1800.0000|3600.0000|360.0000|3960.0000",
                rows("SELECT pcode, qty, price, sup_amt, vat, tot_amt FROM sale_d ORDER BY seq"));
        ListView list = s.findViewById(R.id.list_main);
        list.performItemClick(null, 0, 0);
        answer(s, SaleEditProdAct.class, p -> {
            waitFor(() -> ((TextView) p.findViewById(R.id.txt_piceqnt)).length() > 0);
            type(p, R.id.txt_piceqnt, "4");
            click(p, R.id.btn_save);
        });
        list.performItemClick(null, 1, 1);
        answer(s, SaleEditProdAct.class, p -> {
            waitFor(() -> ((TextView) p.findViewById(R.id.txt_piceqnt)).length() > 0);
            click(p, R.id.btn_del);
            yes();
        });
        waitFor(() -> list.getCount() == 1);
        assertEquals("11|4.0000|4020.0000|402.0000|4422.0000", rows("SELECT pcode, qty, sup_amt, vat, tot_amt FROM sale_d"));
        assertEquals("11|6.0000; 12|10.0000", rows("SELECT pcode, qty FROM stock_current ORDER BY pcode"));
        assertEquals("4422.0000", rows("SELECT cur_recvbl FROM customers"));
        assertEquals("총미수:4,422", s.<TextView>findViewById(R.id.txt_cust_balance).getText().toString());
        assertTrue(s.<TextView>findViewById(R.id.lbl_saletot).getText().toString(), s.<TextView>findViewById(R.id.lbl_saletot).getText().toString().contains("4,422"));
    }

    /** A sale slip with a special DC of 100 a piece: the discounted total with VAT (3,016) splits by the VAT rounding (floor). */
    @Test
    public void specialDcLineSplitByTheRoundingSetting() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES,
                "INSERT INTO special_dc (biztype, ccode, pcode, dc, start_date, end_date) VALUES (1, 1, 11, 100, CURDATE() - INTERVAL 1 DAY, CURDATE() + INTERVAL 1 DAY)");
        SaleEditAct s = start(SaleEditAct.class, menu(main(), "매출등록"));
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        addLine(s, "콜라", "3", null);
        waitFor(() -> s.<ListView>findViewById(R.id.list_main).getCount() == 1);
        assertEquals("2741.0000|275.0000|3016.0000", rows("SELECT sup_amt, vat, tot_amt FROM sale_d"));
    }

    /** A purchase slip raises the stock and what is owed to the customer. */
    @Test
    public void enterPurchaseSlip() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, "INSERT INTO options (optname, optvalue) VALUES ('addon_소비기한관리', '202301'), ('3s_소비기한사용', '1')");
        SaleEditAct s = start(SaleEditAct.class, menu(main(), "매입등록"));
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        addLine(s, "콜라", "5", null);
        waitFor(() -> s.<ListView>findViewById(R.id.list_main).getCount() == 1);
        assertEquals("11|5.0000|700.0000|3500.0000|350.0000|3850.0000", rows("SELECT pcode, qty, price, sup_amt, vat, tot_amt FROM buy_d"));
        assertEquals("", rows("SELECT * FROM sale_d"));
        assertEquals("11|5.0000", rows("SELECT pcode, qty FROM stock_current"));
        assertEquals("3850.0000", rows("SELECT cur_arrear FROM customers"));
        waitFor(() -> s.<TextView>findViewById(R.id.txt_cust_balance).getText().toString().equals("총미불:3,850"));

        // deleting both lines at once (expiry add-on on) spares 콜라, part of whose expiry stock went out, and deletes 사이다
        addLine(s, "사이다", "2", null);
        waitFor(() -> s.<ListView>findViewById(R.id.list_main).getCount() == 2);
        exec(db, "INSERT INTO expriation_stock (midx, pcode, f_qty, c_qty) VALUES (1, 11, 5, 3)", "UPDATE buy_d SET expriation_midx = '1' WHERE pcode = 11");
        ListView lines = deleteBothLines(s);
        assertEquals("11", rows("SELECT pcode FROM buy_d"));
        assertEquals("1 콜라", lines.getAdapter().getCount() + " " + ((co.briberix.jego3s.adt.SaleEditMainItem) lines.getAdapter().getItem(0)).prodName);
    }

    /** Two of five sold three days ago come back on a return line that points at the sale. */
    @Test
    public void returnLinesOfAnEarlierSale() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, "INSERT INTO code_dictionary (cate_code, code, name) VALUES (23, 10, '반품'), (23, 11, '폐기')",
                "INSERT INTO constrt (code, const_name) VALUES (0, '')",
                "INSERT INTO sale_m (midx, dealdate, dealnum, ccode, ocode) VALUES (100, CURDATE() - INTERVAL 3 DAY, 'S-100', 1, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, pnorm, qty, pce_qty, price, sup_amt, vat, tot_amt, tax_type, charge_code, scode)"
                        + " VALUES (100, 1, 11, '콜라', '1.5L', 5, 5, 1005, 5025, 503, 5528, 2, 1, 1)",
                "INSERT INTO stock_current (pcode, ocode, scode, qty) VALUES (11, 1, 1, 5)", "UPDATE customers SET cur_recvbl = 5528");
        SaleEditAct s = start(SaleEditAct.class, menu(main(), "매출등록"));
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        click(s, R.id.spin_slip_new);
        ListView types = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < types.getCount(); i++)
            if (types.getAdapter().getItem(i).toString().startsWith("[10]")) choose(i);
        assertEquals("[10] 반품", s.<TextView>findViewById(R.id.spin_slip_new).getText().toString());
        search(s, R.id.txt_prod_name, "콜라");
        answer(s, SaleFindAct.class, f -> {
            ListView sold = f.findViewById(R.id.list_main);
            waitFor(() -> sold.getCount() == 1);
            sold.performItemClick(null, 0, 0);
        });
        answer(s, SaleEditProdAct.class, p -> {
            settled(p); // its price lookup
            type(p, R.id.txt_piceqnt, "-2");
            click(p, R.id.btn_save);
        });
        waitFor(() -> s.<ListView>findViewById(R.id.list_main).getCount() == 1);
        assertEquals("11|-2.0000|-2010.0000|-201.0000|-2211.0000|10|100|1", rows("SELECT pcode, qty, sup_amt, vat, tot_amt, slip_type, origin_midx, origin_seq FROM sale_d WHERE midx <> 100"));
        assertEquals("7.0000", rows("SELECT qty FROM stock_current"));
        assertEquals("3317.0000", rows("SELECT cur_recvbl FROM customers"));
    }

    /** An employee without the right to sell past the stock can't enter more than the stock on hand. */
    @Test
    public void saleBeyondTheStockIsRefusedWithoutTheRight() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, "INSERT INTO stock_current (pcode, ocode, scode, qty) VALUES (11, 1, 1, 2)",
                "INSERT INTO employees (code, login_id, passwd, name, gcode, auth_group_code, ocode, scode) VALUES (2, 'KIM', '5678', '김영업', 3, 10, 1, 1)",
                "UPDATE customers SET charge_code = 2, charge_code2 = 2", "INSERT INTO db_version (code, ver) VALUES ('auth', 48)",
                "INSERT INTO authority_user_group (code) VALUES (10)", "INSERT INTO authority_item (code, use_android) VALUES ('SaleSaveUC_SALE', 1)",
                "INSERT INTO authority_set (auth_group_code, auth_item_code, view_auth_allow, input_auth_allow) VALUES (10, 'SaleSaveUC_SALE', 1, 1)");
        SaleEditAct s = start(SaleEditAct.class, menu(start(MainAct.class, next(loginEmp(next(loginCorp(corp, CORP_PW)), "kim", "5678"))), "매출등록"));
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        search(s, R.id.txt_prod_name, "콜라");
        answer(s, ProdFindAct.class, f -> {});
        SaleEditProdAct p = start(SaleEditProdAct.class, next(s));
        waitFor(() -> ((TextView) p.findViewById(R.id.txt_price)).length() > 0);
        type(p, R.id.txt_piceqnt, "3");
        click(p, R.id.btn_save);
        waitFor(() -> "콜라의 재고가 부족하여 등록하실 수 없습니다.".equals(shown()));
        assertEquals("", rows("SELECT * FROM sale_d"));
    }

    /** With the customer's product categories in force, the product search lists only products of those categories. */
    @Test
    public void productSearchKeepsToTheCustomersCategories() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, "INSERT INTO options (optname, optvalue) VALUES ('거래처별지정상품소분류만검색', 'True')",
                "INSERT INTO product_category (code, code2, lv, name) VALUES (4, '001001002', 2, '사이다')", "UPDATE product_m SET prod_cate_code = 4 WHERE code = 12",
                "INSERT INTO customer_x_product_category (biztype, ccode, nidx, prod_cate_code) VALUES (1, 1, 1, 3)");
        SaleEditAct s = start(SaleEditAct.class, menu(main(), "매출등록"));
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        search(s, R.id.txt_prod_name, "1.5L");
        ProdFindAct f = start(ProdFindAct.class, next(s));
        settled(f);
        assertEquals(1, count(f, R.id.list_main));
        assertEquals("콜라", ((TblProd) shadowOf(f).getResultIntent().getParcelableExtra("tblprod")).name);
    }

    /** The app's own settings, as the user sets them on the settings screens. */
    protected static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** The receipt is previewed, signed and printed on the Woosim printer with the slip's lines and totals. */
    @Test
    public void printSaleReceiptWithPreviewAndSignature() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, "INSERT INTO options (optname, optvalue) VALUES ('addon_PDA-R 전자서명', '231857')");
        MainAct m = main();
        woosimPrinter();
        prefs().putBoolean("print_preview", true).putBoolean("electronic_sign_use", true)
                .putString("receiptset_line1_f1", "pname").putString("receiptset_line1_f1_size", "12")
                .putString("receiptset_line1_f2", "qnt").putString("receiptset_line1_f2_size", "5")
                .putString("receiptset_line1_f3", "total").putString("receiptset_line1_f3_size", "12").commit();
        SaleEditAct s = start(SaleEditAct.class, menu(m, "매출등록"));
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        addLine(s, "콜라", "3", null);
        waitFor(() -> s.<ListView>findViewById(R.id.list_main).getCount() == 1);
        click(s, R.id.btn_print);
        answer(s, PrintPreviewAct.class, p -> {
            StringBuilder shown = new StringBuilder();
            LinearLayout lines = p.findViewById(R.id.LinearLayoutPreviewParent);
            for (int i = 0; i < lines.getChildCount(); i++)
                if (lines.getChildAt(i) instanceof TextView) shown.append(((TextView) lines.getChildAt(i)).getText()).append('\n');
            assertTrue(shown.toString(), shown.toString().contains("콜라") && shown.toString().contains("3,316"));
            click(p, R.id.ButtonPrint);
        });
        answer(s, ElectronicSignature.class, e -> {
            View pad = e.findViewById(R.id.sign_view);
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
            e.onImageButtonClicked(e.findViewById(R.id.btn_confirm));
        });
        String paper = printed(s);
        assertTrue(paper, paper.contains("콜라") && paper.contains("3,316"));
        assertEquals("1", one("SELECT COUNT(*) FROM sign_img i INNER JOIN sale_m m ON m.sign_nidx = i.nidx"));
        // printed again: the slip is signed, so no signature is asked
        click(s, R.id.btn_print);
        assertTrue(printed(s).contains("3,316"));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /** With nothing on today's slip, the print button offers the customer's other receipts; one is printed again. */
    @Test
    public void reprintAnotherReceiptOfTheCustomer() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES,
                "INSERT INTO sale_m (midx, dealdate, dealnum, ccode, ocode, data_created, data_creator, data_updated, data_updater)"
                        + " VALUES (100, CURDATE() - INTERVAL 3 DAY, 'S-100', 1, 1, NOW() - INTERVAL 3 DAY, 1, NOW() - INTERVAL 3 DAY, 1)",
                "INSERT INTO sale_d (midx, seq, pcode, pname, pnorm, qty, pce_qty, price, sup_amt, vat, tot_amt, tax_type, charge_code, scode, origin_midx, origin_seq)"
                        + " VALUES (100, 1, 12, '사이다', '1.5L', 4, 4, 2000, 8000, 800, 8800, 1, 1, 1, 0, 0)");
        MainAct m = main();
        woosimPrinter();
        prefs().putString("receiptset_line1_f1", "pname").putString("receiptset_line1_f1_size", "12")
                .putString("receiptset_line1_f2", "total").putString("receiptset_line1_f2_size", "12").commit();
        SaleEditAct s = start(SaleEditAct.class, menu(m, "매출등록"));
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        click(s, R.id.btn_print);
        waitFor(() -> "해당거래처의 다른 영수증을 출력하시겠습니까?".equals(shown()));
        yes();
        Intent reprint = next(s);
        RePrintActivity r = start(RePrintActivity.class, reprint);
        ListView slips = r.findViewById(R.id.ListViewRePrint);
        waitFor(() -> slips.getCount() == 1);
        assertEquals("S-100", row(slips, 0, R.id.TextViewDealNum));
        assertEquals("8,800", row(slips, 0, R.id.TextViewTotalPrice));
        click(r, R.id.ButtonPrint);
        assertEquals("출력할 전표를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        slips.getAdapter().getView(0, null, slips).findViewById(R.id.ChecKBoxSelect).performClick();
        click(r, R.id.ButtonPrint);
        String paper = printed(r);
        assertTrue(paper, paper.contains("사이다") && paper.contains("8,800"));
        // on a KIS2000 printer the slip number goes out as the barcode command
        prefs().putString("printer_kind", "kis2000").commit();
        RePrintActivity k = start(RePrintActivity.class, reprint);
        ListView kSlips = k.findViewById(R.id.ListViewRePrint);
        waitFor(() -> kSlips.getCount() == 1);
        kSlips.getAdapter().getView(0, null, kSlips).findViewById(R.id.ChecKBoxSelect).performClick();
        click(k, R.id.ButtonPrint);
        waitFor(() -> BlueToothLib.printed().contains("\u001dkI\u0005S-100\n"));
    }

    /** On an XPDA the trade statement goes out by the app's own mail, the slip as an HTML attachment. */
    @Test
    public void emailTradeStatement() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES);
        ShadowBuild.setManufacturer("POS");
        ShadowBuild.setModel("XPDA-A");
        MailServer mails = new MailServer();
        System.setProperty("jego3s.smtp", "127.0.0.1:" + mails.server.getLocalPort());
        try {
            SaleEditAct s = start(SaleEditAct.class, menu(main(), "매출등록"));
            search(s, R.id.txt_cust_name, "가나");
            answer(s, CustFindAct.class, c -> {});
            addLine(s, "콜라", "3", null);
            waitFor(() -> s.<ListView>findViewById(R.id.list_main).getCount() == 1);
            Menu options = new RoboMenu(s);
            s.onCreateOptionsMenu(options);
            s.onPrepareOptionsMenu(options);
            assertEquals("거래명세표 이메일 발행", options.findItem(6).getTitle().toString());
            assertTrue(options.findItem(6).isVisible());
            s.onOptionsItemSelected(options.findItem(6));
            answer(s, SelectAccountDialogActivity.class, a -> click(a, R.id.ButtonOK));
            SendEmailActivity e = start(SendEmailActivity.class, next(s));
            assertEquals("kim@gana.test", text(e, R.id.EditTextEmail));
            click(e, R.id.ButtonSend);
            assertEquals("보내는 메일 주소가 없습니다.", ShadowToast.getTextOfLatestToast());
            click(e, R.id.ButtonEmailFrom);
            answer(e, UserInfoDialogActivity.class, u -> {
                type(u, R.id.EditTextID, "sales@naver.com");
                type(u, R.id.EditTextPSD, "secret");
                click(u, R.id.ButtonOK);
            });
            click(e, R.id.ButtonSend);
            waitFor(e::isFinishing);
            String mail = mails.data;
            assertNotNull(mail);
            assertEquals("메일 전송 성공", ShadowToast.getTextOfLatestToast());
            MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mail.getBytes(StandardCharsets.ISO_8859_1)));
            assertEquals("거래명세표", msg.getSubject());
            assertEquals("kim@gana.test", msg.getRecipients(Message.RecipientType.TO)[0].toString());
            Multipart parts = (Multipart) msg.getContent();
            assertEquals("receipt.html", parts.getBodyPart(0).getFileName());
            String html = new String(parts.getBodyPart(0).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("콜라") && html.contains("3,316"));
            assertTrue(parts.getBodyPart(1).getContent().toString().contains("공급자 : 본사"));
            // the slip's number (yyMMdd, then 4 + 2 digits) gives the statement's date
            assertTrue(parts.getBodyPart(1).getContent().toString().startsWith("발행일자 : "
                    + java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy년 MM월 dd일 ")) + "0000-01\n"));
        } finally {
            System.clearProperty("jego3s.smtp");
        }
    }

    /** The lines bought from a customer that is our other office go out of that office as its sale to us. */
    @Test
    public void officeReleaseFromAPurchaseSlip() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, "INSERT INTO options (optname, optvalue) VALUES ('M사업장출고', '4276')",
                "INSERT INTO offices (code, comp_name) VALUES (2, '지점')", "INSERT INTO storehouses (code, name) VALUES (2, '지점창고')",
                // customer 1 is office 2 in our books; in office 2's books we are customer 5
                "INSERT INTO ocustlink (ccode, ocode_from, ocode_to, scode) VALUES (1, 1, 2, 2), (5, 2, 1, 0)",
                "INSERT INTO customer (code, compname, part, charge) VALUES (1, '가나상사', 0, '김'), (5, '본사', 1, '박')",
                "INSERT INTO invn_real (pcode, ocode, scode, qnt) VALUES (11, 2, 2, 10)");
        SaleEditAct s = start(SaleEditAct.class, menu(main(), "매입등록"));
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        addLine(s, "콜라", "5", null);
        waitFor(() -> s.<ListView>findViewById(R.id.list_main).getCount() == 1);
        Menu options = new RoboMenu(s);
        s.onCreateOptionsMenu(options);
        s.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(4).isVisible());
        s.onOptionsItemSelected(options.findItem(4));
        yes(); // the release date picker, today
        waitFor(() -> "사업장 출고 작업을 완료하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2|5|2|11|5.0000|3850.0000|40", rows("SELECT ocode, ccode, scode, pcode, qnt, total, input_type FROM sale"));
        assertEquals("3850", one("SELECT curn_baln_sale FROM customer WHERE code = 5"));
        assertEquals("5", one("SELECT qnt FROM invn_real"));
    }

    /** Today's slip S-100 of customer 1: 콜라 3 and 사이다 2. */
    static final String[] SLIP = {
            "INSERT INTO sale_m (midx, dealdate, dealnum, ccode, ocode, data_created, data_creator) VALUES (100, CURDATE(), 'S-100', 1, 1, NOW(), 1)",
            "INSERT INTO sale_d (midx, seq, pcode, pname, pnorm, qty, pce_qty, price, sup_amt, vat, tot_amt, tax_type, charge_code, scode, origin_midx, origin_seq)"
                    + " VALUES (100, 1, 11, '콜라', '1.5L', 3, 3, 1005, 3015, 301, 3316, 1, 1, 1, 0, 0), (100, 2, 12, '사이다', '1.5L', 2, 2, 2000, 4000, 400, 4400, 1, 1, 1, 0, 0)" };

    /** The slips of a period, by slip and by line; a line opens its slip again in SaleEditAct. */
    @Test
    public void listSlipsAndReopenOne() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, SLIP[0], SLIP[1], "INSERT INTO options (optname, optvalue) VALUES ('addon_소비기한관리', '202301'), ('3s_소비기한사용', '1')");
        SaleListSubMenuAct menu = start(SaleListSubMenuAct.class, menu(main(), "매출조회"));
        click(menu, R.id.btn_query2);
        SaleList2Act bySlip = start(SaleList2Act.class, next(menu));
        click(bySlip, R.id.btn_query);
        waitFor(() -> count(bySlip, R.id.list_main) == 1);
        assertEquals("7,716", text(bySlip, R.id.lbl_saletot));
        click(menu, R.id.btn_query1);
        SaleListAct byLine = start(SaleListAct.class, next(menu));
        click(byLine, R.id.btn_query);
        waitFor(() -> count(byLine, R.id.list_main) == 2);
        assertEquals("7,716", text(byLine, R.id.lbl_saletot));
        byLine.<ListView>findViewById(R.id.list_main).performItemClick(null, 1, 1);
        yes();
        Intent edit = next(byLine);
        assertEquals("100", edit.getStringExtra("salecode"));
        SaleEditAct s = start(SaleEditAct.class, edit);
        // the lines fill in the background; the total shows once they are all in
        waitFor(() -> count(s, R.id.list_main) == 2 && text(s, R.id.lbl_saletot).contains("7,716"));
        assertEquals("가나", text(s, R.id.txt_cust_name));

        // deleting both lines at once (expiry add-on on) spares line 2, which a later return points at
        exec(db, "INSERT INTO sale_d (midx, seq, pcode, qty, slip_type, origin_midx, origin_seq) VALUES (101, 1, 12, -1, 10, 100, 2)");
        ListView lines = deleteBothLines(s);
        assertEquals("2", rows("SELECT seq FROM sale_d WHERE midx = 100"));
        assertEquals("1 사이다", lines.getAdapter().getCount() + " " + ((co.briberix.jego3s.adt.SaleEditMainItem) lines.getAdapter().getItem(0)).prodName);
    }

    /** Ticks both lines in 다중삭제 and deletes them; returns the slip's list. */
    private ListView deleteBothLines(SaleEditAct s) {
        Menu options = new RoboMenu(s);
        s.onCreateOptionsMenu(options);
        s.onOptionsItemSelected(options.findItem(9)); // 다중삭제
        ListView lines = s.findViewById(R.id.list_main);
        for (int i = 0; i < 2; i++) lines.getAdapter().getView(i, null, lines).findViewById(i).performClick(); // each row's tick box
        click(s, R.id.btn_Delete_List);
        yes();
        settled(s);
        return lines;
    }

    /** The day's sales per employee credited on the lines, then for one product, then one employee's slips. */
    @Test
    public void salesSummaryByEmployeeAndProduct() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, SLIP[0], SLIP[1],
                "INSERT INTO employees (code, login_id, passwd, name, gcode, ocode, scode, hidden) VALUES (2, 'KIM', '1', '김영업', 1, 1, 1, 0)",
                "UPDATE sale_d SET charge_code = 2 WHERE seq = 2",
                "INSERT INTO sale_d (midx, seq, pcode, pname, qty, price, sup_amt, vat, tot_amt, charge_code, scode) VALUES (100, 3, 11, '콜라', 1, 1005, 1005, 100, 1105, 2, 1)");
        SaleListSubMenuAct menu = start(SaleListSubMenuAct.class, menu(main(), "매출조회"));
        click(menu, R.id.btn_query3);
        SaleList3Act sum = start(SaleList3Act.class, next(menu));
        ListView rows = sum.findViewById(R.id.sale_list3_listview);
        click(sum, R.id.btn_query);
        waitFor(() -> count(sum, R.id.sale_list3_listview) == 2);
        assertEquals("8,821", text(sum, R.id.sale_list3_total));
        search(sum, R.id.txt_prod_name, "콜라");
        answer(sum, ProdFindAct.class, f -> {});
        waitFor(() -> count(sum, R.id.sale_list3_listview) == 2 && text(sum, R.id.sale_list3_total).equals("4,421"));
        rows.performItemClick(null, 1, 1);
        Intent drill = next(sum);
        assertEquals("2", drill.getStringExtra("user_code"));
        SaleList2Act slips = start(SaleList2Act.class, drill);
        waitFor(() -> count(slips, R.id.list_main) == 1);
        assertEquals("1,105", text(slips, R.id.lbl_saletot));
    }

    /** Rules of the sale slip: the product search waits for a customer, and over the customer's credit limit it asks first. */
    @Test
    public void productSearchNeedsACustomerWithinItsLimit() throws Exception {
        exec(db, CUSTOMER, PRODUCTS, PRICES, "UPDATE customers SET limit_amt = 1000, cur_recvbl = 5000");
        SaleEditAct s = start(SaleEditAct.class, menu(main(), "매출등록"));
        search(s, R.id.txt_prod_name, "콜라");
        waitFor(() -> "거래처를 먼저 검색 해 주세요".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(s).getNextStartedActivity());
        search(s, R.id.txt_cust_name, "가나");
        answer(s, CustFindAct.class, c -> {});
        search(s, R.id.txt_prod_name, "콜라");
        waitFor(() -> String.valueOf(shown()).startsWith("가나상사의 한도(1000.0)가 초과되었습니다."));
        yes();
        assertEquals(ProdFindAct.class.getName(), next(s).getComponent().getClassName());
    }

    /** A PM3 scanner in use without the nearby-devices permission: the slip screen pauses, and once allowed hears the scanner again. */
    @Test
    public void scannerWithoutPermissionPausesTheSlip() throws Exception {
        ((MyApp) RuntimeEnvironment.getApplication()).setDeviceName(); // as Intro1Act does at the start
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("scaner_kind", "PM3").putString("pm3_device_address", "00:11:22:33:44:55").commit();
        org.robolectric.android.controller.ActivityController<SaleEditAct> c =
                org.robolectric.Robolectric.buildActivity(SaleEditAct.class, menu(main(), "매출등록")).setup().pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT); // on the settings page
        Intent scan = new Intent("kr.co.mijinsoft.jego1.scanner");
        c.resume();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(scan));
        c.pause();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(scan));
    }
}

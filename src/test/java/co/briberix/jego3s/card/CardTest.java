package co.briberix.jego3s.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

import co.briberix.jego3s.AppTest;
import co.briberix.jego3s.R;
import co.briberix.jego3s.RecvEditAct;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.stub.BackendServer;

/**
 * Card jobs. The card icon of MainAct is behind the card-terminal licence, which the stand-in refuses: the jobs start
 * from the screens the program opens after it (CardMainAct, RecvEditAct), with the terminal chosen in 환경설정. The
 * payment apps are outside: a test hands over their answer the way each app gives it (result Intent or link).
 */
abstract class CardTest extends AppTest {
    /** The name of the card company that a van-out record's outcom (a credit_card nidx) points to. */
    static final String VANOUT_CARD = "SELECT c.name FROM vanoutdata v JOIN credit_card c ON c.nidx = v.outcom";

    /** Default preferences as 환경설정 writes them: pairs of key and value (String or Boolean). */
    static void prefs(Object... kv) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Boolean) e.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
            else e.putString((String) kv[i], (String) kv[i + 1]);
        }
        e.commit();
    }

    /** Login, terminal KIND with its id, and CardMainAct as MainAct's card icon opens it. */
    CardMainAct cardMain(String kind) throws Exception {
        login();
        prefs("card_device_kind", kind, "card_device_id", "DPT0001");
        return Robolectric.buildActivity(CardMainAct.class, new Intent(RuntimeEnvironment.getApplication(), CardMainAct.class)).setup().get();
    }

    /**
     * A card receipt of 11,000 for customer 7 on RecvEditAct, as RecvListAct opens it, paid on terminal KIND ("내부"):
     * answers the RecvEditAct and the Intent it opens the payment screen with.
     */
    Object[] cardReceipt(String kind) throws Exception {
        exec(db, "INSERT INTO customers (code, comp_name, ocode, biztype) VALUES (7, '가나상회', 1, 1)");
        login();
        prefs("card_device_kind", kind, "card_device_id", "DPT0001", "is_use_card_device", true,
                "is_use_card_device_only", true, "recv_input_amt_empty", "2");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RecvEditAct.class)
                .putExtra("bizmode", 1).putExtra("saveMode", 'A').putExtra("dealdate", "2024-03-15")
                .putExtra("ccode", "7").putExtra("deallistno", "0").putExtra("saletot", 11000d).putExtra("curbaln", 11000d)
                .putExtra("recvamttot", 0d).putExtra("recvtaxtot", 1000).putExtra("recvdctot", 0d).putExtra("fee", 0d)
                .putExtra("screenType", "sale").putExtra("saletotNoTax", 0d);
        RecvEditAct recv = Robolectric.buildActivity(RecvEditAct.class, i).setup().get();
        waitFor(() -> true);
        ((Spinner) recv.findViewById(R.id.spin_recv_type)).setSelection(1);
        type(recv, R.id.txt_amt, "11,000");
        recv.mOnClick(recv.findViewById(R.id.btn_save));
        return new Object[] { recv, next(recv) };
    }

    /** An outside app on the device: a package with a launcher screen, as getLaunchIntentForPackage finds it. */
    static void installApp(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
    }

    /** The link a payment app opens with its answer: the manifest must send it to CLS, which is then started with it. */
    static <T extends Activity> ActivityController<T> link(Class<T> cls, Uri uri) {
        return Robolectric.buildActivity(cls, routed(cls, uri)).setup();
    }

    /** The Intent of a payment app's answer link, checked to reach CLS through the manifest's intent filters. */
    static Intent routed(Class<? extends Activity> cls, Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
        assertEquals(uri.getScheme(), cls.getName(), ri == null ? null : ri.activityInfo.name);
        return i;
    }

    /** The KSNET app's result extra "result": the fields the screens read. */
    static HashMap<String, String> ksnet(String authNum) {
        HashMap<String, String> r = new HashMap<>();
        String[] kv = { "Status", "O", "Authdate", "240315093000", "AuthNum", authNum, "CardName", "국민카드", "FranchiseID", "F1234",
                "PurchaseName", "국민카드", "CardNo", "9411-12**-****-1234", "IssueCode", "1", "Message1", "", "Message2", "",
                "Gubun", "00", "Total_amt", "000000011000", "Amount", "000000011000", "Tax", "000000001000", "BranchNM", "본사",
                "BIZNO", "1234567890", "PayType", "00" };
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    /** The Bixolon app's answer link: its response fields separated by ';' (F2 the telegram code, 0210 approval). */
    static Uri bixolon(String scheme, String f2, String authNum, String result) throws Exception {
        String[] f = new String[26];
        Arrays.fill(f, "");
        f[0] = "IC"; f[2] = f2; f[7] = "O"; f[10] = "240315093000"; f[12] = "신용승인"; f[13] = "한도초과"; f[14] = authNum;
        f[16] = "F1234"; f[17] = "국민"; f[18] = "국민카드"; f[19] = "1"; f[20] = "국민카드"; f[22] = "11000"; f[23] = "00";
        f[24] = "9411-12**-****-1234";
        JSONObject res = new JSONObject().put("Attributes.resultOfPayment", result)
                .put("Attributes.resultOfResponseInPayment", String.join(";", f));
        return Uri.parse(scheme + "://?" + new JSONObject().put("Contents.resultContents", res));
    }

    /** The KCP app's answer link to a card approval: it echoes the request's codes, then its fields in its order. */
    static Uri kcpApproval(String authNum) {
        return Uri.parse("xpdacardresult://default?payment_method=credit_auth&result=1&message=&card_no=9411-12**-****-1234"
                + "&trade_type=30&ins_mon=00&card_gbn=0&tx_dt=240315093000&app_dt=240315093000&app_no=" + authNum
                + "&tot_amt=11000&duty_amt=0&org_amt=10000&tax_amt=1000&cc_code=01&cc_name=국민카드&acq_code=01&acq_name=국민카드"
                + "&van_id=KCP&mcht_no=F1234&m_name=본사&o_name=홍길동&m_addr=서울&mtelno=0212345678");
    }

    /** The KCP app's answer link to a card cancellation (app_no: the approval cancelled). */
    static Uri kcpCancel(String scheme, String authNum) {
        return Uri.parse(scheme + "://default?payment_method=credit_auth_cancel&result=1&message=&card_no=9411-12**-****-1234"
                + "&ins_mon=00&card_gbn=0&tx_dt=240316100000&app_dt=240316100000&app_no=" + authNum + "&cc_name=국민카드"
                + "&trade_type=신용카드취소&cc_code=01&acq_name=국민카드&acq_code=01&mcht_no=F1234&cc_name=국민카드");
    }

    /** The PM500 payment app's answer (response CODE), its fields in the order the screens read them. */
    static Uri pm500(String code, String msg, String authNum) {
        return Uri.parse("pmposapp://synolor?trdtype=F1&amount=10000&fee=0&surtax=1000&tax_free=0&total_amount=11000&installment=00"
                + "&card_no=9411-12**-****-1234&signature=&tran_unique=&swipe_type=IC&response_code=" + code + "&response_msg=" + msg
                + "&approval_date=240315093000&approval_no=" + authNum + "&card_type=1&issuer_name=국민카드&issuer_code=01"
                + "&acquirer_code=01&acquirer_name=국민카드");
    }

    /** The shown dialog whose message starts with TEXT (another may have come up after it). */
    static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(text)) return (AlertDialog) d;
        throw new AssertionError("no dialog: " + text + "; last: " + shown());
    }

    /** The first row of a query on the tenant database, its columns joined by '|', or null. */
    String row(String sql) {
        try (Connection c = BackendServer.connect(db); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            if (!rs.next()) return null;
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the query's first row reads EXPECTED (the app saves on background threads). */
    void waitRow(String expected, String sql) {
        waitFor(() -> expected.equals(row(sql)));
    }

    /** The first row of a query on the device's approval_list (SQLite), columns joined by '|', or null. */
    static String local(String sql) {
        DBManager m = new DBManager(RuntimeEnvironment.getApplication(), DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
        m.open();
        try (Cursor c = m.selectQuery(sql)) {
            if (!c.moveToFirst()) return null;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
            return sb.toString();
        } finally {
            m.close();
        }
    }
}

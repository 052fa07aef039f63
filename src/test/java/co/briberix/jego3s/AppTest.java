package co.briberix.jego3s;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.stub.BackendServer;

/**
 * Base of the job tests: a fresh tenant database behind the backend stand-in, the app pointed at it, and the login
 * through Login1Act (company) and Login2Act (employee) as the program does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static int port;
    protected static final String CORP_PW = "corp1234", EMP = "ADMIN", EMP_PW = "1234"; // base.sql
    /** Company id and tenant database, one per test class. */
    protected String corp, db;
    static volatile Throwable crash;

    @Before
    public void backend() throws Exception {
        // a crash on a background thread fails the test (MyApp's own handler would end the VM)
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        MJToast.Init(RuntimeEnvironment.getApplication()); // as Intro1Act does once the server is chosen
        // FileProvider keeps the file roots of the first test's data dir; each test has its own
        ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        if (port == 0) port = BackendServer.start(0);
        System.setProperty("jego3s.server", "http://127.0.0.1:" + port);
        // one per test class and checkout, so that runs in two checkouts on one database server don't meet
        corp = getClass().getSimpleName().toLowerCase() + Integer.toHexString(new java.io.File("").getAbsolutePath().hashCode() & 0xfff);
        db = "jt_" + corp;
        BackendServer.freshDatabase(db);
        exec("jego3s_registry", "REPLACE INTO corp (id, passwd, dbname, dbip, edate) VALUES ('" + corp + "', '" + CORP_PW
                + "', '" + db + "', '127.0.0.1', '2099-12-31')");
        exec(db, new String(getClass().getResourceAsStream("/base.sql").readAllBytes(), "UTF-8").replaceAll("(?m)^--.*$", "").split(";\\s*\n"));
    }

    /** No AsyncTask is running or waiting to run. */
    protected static boolean tasksDone() {
        Object serial = ReflectionHelpers.getStaticField(android.os.AsyncTask.class, "sDefaultExecutor");
        return ReflectionHelpers.getField(serial, "mActive") == null
                && ((java.util.Collection<?>) ReflectionHelpers.getField(serial, "mTasks")).isEmpty()
                && ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    /** Lets the queries a screen started last finish here, so that none ends in the next test. */
    @After
    public void settle() {
        for (int quiet = 0; quiet < 3; ) {
            waitFor(AppTest::tasksDone);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Waits until the screen's background tasks are done and its progress dialog is gone. */
    protected static void settled(Activity a) {
        android.app.Dialog progress = ReflectionHelpers.getField(a, "mProgDiag");
        waitFor(() -> tasksDone() && !progress.isShowing());
    }

    /** Runs SQL on a database of the stand-in (to put data in). */
    protected static void exec(String database, String... sql) throws Exception {
        try (Connection c = BackendServer.connect(database); Statement st = c.createStatement()) {
            for (String s : sql) if (!s.isBlank()) st.execute(s);
        }
    }

    /** Lets the main looper run until the condition holds (background tasks talk to the stand-in meanwhile). */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (crash != null) throw new AssertionError("the app crashed", crash);
            if (cond.getAsBoolean()) return;
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast() + "; last dialog: " + shown(),
                    System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The message of the latest dialog shown, or null. */
    protected static String shown() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) return String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage());
        if (d instanceof androidx.appcompat.app.AlertDialog)
            return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
        return d == null ? null : d.getClass().getName();
    }

    /** Waits for the next Activity that the app starts, and answers its Intent. */
    protected static Intent next(Activity act) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(act).getNextStartedActivity()) != null);
        return got[0];
    }

    protected static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** Types into a search field and presses the keyboard's search key. */
    protected static void search(Activity act, int id, String text) {
        type(act, id, text);
        ((EditText) act.findViewById(id)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    protected static void click(Activity act, int id) {
        assertTrue(act.findViewById(id).performClick());
    }

    /** Company login: Login1Act with id and password. */
    protected Login1Act loginCorp(String id, String pw) {
        Login1Act a = Robolectric.buildActivity(Login1Act.class).setup().get();
        type(a, R.id.user_id, id);
        type(a, R.id.user_pwd, pw);
        a.mOnClick(a.findViewById(R.id.btn_ok));
        return a;
    }

    /** Employee login: Login2Act as Login1Act starts it, with id and password. */
    protected Login2Act loginEmp(Intent fromLogin1, String id, String pw) {
        Login2Act a = Robolectric.buildActivity(Login2Act.class, fromLogin1).setup().get();
        type(a, R.id.user_id, id);
        type(a, R.id.user_pwd, pw);
        a.mOnClick(a.findViewById(R.id.btn_ok));
        return a;
    }

    /** The whole login as the program does it: answers the Intent Login2Act starts MainAct with. */
    protected Intent login() {
        Login2Act b = loginEmp(next(loginCorp(corp, CORP_PW)), EMP, EMP_PW);
        return next(b);
    }

    /** Logs in and opens MainAct as Login2Act starts it. */
    protected MainAct main() {
        MainAct m = Robolectric.buildActivity(MainAct.class, login()).setup().get();
        waitFor(AppTest::tasksDone); // its start-up checks
        return m;
    }

    /** The names of the MainAct menu items shown. */
    protected static List<String> icons(MainAct m) {
        GridView grid = m.findViewById(R.id.grid_main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((ImageAdapter.MainActItem) grid.getAdapter().getItem(i)).name);
        return names;
    }

    /** Clicks the MainAct menu item of that name and answers the Intent it starts. */
    protected static Intent menu(MainAct m, String name) {
        GridView grid = m.findViewById(R.id.grid_main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((ImageAdapter.MainActItem) grid.getAdapter().getItem(i)).name.equals(name)) {
                grid.performItemClick(null, i, i);
                return next(m);
            }
        throw new AssertionError("no menu item " + name);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent it) {
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view ID in row POS of a list as its adapter draws it. */
    protected static String row(ListView lv, int pos, int id) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    protected static int count(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    /** Picks item POS of the single-choice dialog shown last. */
    protected static void choose(int pos) {
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    protected static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A single value (or null) from the tenant database; decimals without trailing zeros. */
    protected String one(String sql) {
        try (Connection c = BackendServer.connect(db); ResultSet rs = c.createStatement().executeQuery(sql)) {
            if (!rs.next()) return null;
            Object v = rs.getObject(1);
            return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : rs.getString(1);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a picker's result back to the screen that asked for it. */
    protected static void answer(Activity caller, Intent asked, Activity picker) {
        waitFor(picker::isFinishing);
        shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A paired Woosim printer as printer_kind, with the nearby-devices permission the print screens ask for. */
    protected static void woosimPrinter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("printer_kind", "woosim").commit();
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
        shadowOf(bt).setEnabled(true);
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(dev).setName("WOOSIM R240");
        shadowOf(bt).setBondedDevices(Collections.singleton(dev));
    }

    /** Reads what the app writes to the printer's socket. */
    protected static String printed(Activity act) throws Exception {
        Object[] sock = new Object[1];
        waitFor(() -> (sock[0] = connectedSocket(ReflectionHelpers.getField(act, "mPrintService"))) != null);
        InputStream in = shadowOf((BluetoothSocket) sock[0]).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread t = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = in.read(b)) > 0; ) synchronized (out) { out.write(b, 0, n); }
            } catch (Exception e) { /* the print ended */ }
        });
        t.setDaemon(true);
        t.start();
        long[] size = { -1 };
        long[] since = { System.currentTimeMillis() };
        waitFor(() -> {
            synchronized (out) {
                if (out.size() != size[0]) { size[0] = out.size(); since[0] = System.currentTimeMillis(); }
            }
            return size[0] > 0 && System.currentTimeMillis() - since[0] > 1500;
        });
        synchronized (out) { return new String(out.toByteArray(), "EUC-KR"); }
    }

    private static Object connectedSocket(Object woosimManager) {
        if (woosimManager == null) return null;
        Object th = ReflectionHelpers.getField(woosimManager, "mConnectedThread");
        return th == null ? null : ReflectionHelpers.getField(th, "mSocket");
    }
}

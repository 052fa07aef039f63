package co.briberix.jego3s;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import co.briberix.jego3s.Custom.MJToast;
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
        if (port == 0) port = BackendServer.start(0);
        System.setProperty("jego3s.server", "http://127.0.0.1:" + port);
        corp = getClass().getSimpleName().toLowerCase();
        db = "jt_" + corp;
        BackendServer.freshDatabase(db);
        exec("jego3s_registry", "REPLACE INTO corp (id, passwd, dbname, dbip, edate) VALUES ('" + corp + "', '" + CORP_PW
                + "', '" + db + "', '127.0.0.1', '2099-12-31')");
        exec(db, new String(getClass().getResourceAsStream("/base.sql").readAllBytes(), "UTF-8").replaceAll("(?m)^--.*$", "").split(";\\s*\n"));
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

    protected static void click(Activity act, int id) {
        View v = act.findViewById(id);
        assertTrue(v.performClick());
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
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }
}

package co.briberix.jego3s;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.stub.BackendServer;
import com.odm.tty.TtyDevice;

/** Steps the WMS, MES and delivery-check job tests share: menu items, results, the xPDA scanner, rows read back. */
public abstract class FloorJobTest extends AppTest {

    /** Opens the item NAME of MainAct's grid and answers the Intent it starts. */
    static Intent open(MainAct m, String name) {
        GridView grid = m.findViewById(R.id.grid_main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((ImageAdapter.MainActItem) grid.getAdapter().getItem(i)).name.equals(name))
                grid.performItemClick(null, i, i);
        return next(m);
    }

    /** The rows of a SELECT on the tenant database, columns joined with ',' and rows with ' | '. */
    String rows(String sql) {
        try (Connection c = BackendServer.connect(db); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                if (sb.length() > 0) sb.append(" | ");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? "," : "").append(rs.getString(i));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Answers the result Intent of a screen started for a result, handing it to the screen that started it. */
    static void answer(Activity caller, Intent started, Activity callee) {
        waitFor(callee::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The device is an xPDA with its built-in scanner chosen in the settings; the scanner stand-in reads what is handed to it. */
    static void xpdaScanner() {
        ShadowBuild.setManufacturer("XPDA");
        ((MyApp) RuntimeEnvironment.getApplication()).setDeviceName(); // as Intro1Act does at the start
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("scaner_kind", "XPDA").commit();
    }

    static void scan(String code) {
        TtyDevice.deliver((code + "\r\n").getBytes());
    }

    /** The positive button of the latest dialog (its click is handed on through the main looper). */
    static void yes() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package co.briberix.jego3s;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import co.briberix.stub.BackendServer;
import com.odm.tty.TtyDevice;

/** Steps the WMS, MES and delivery-check job tests share: the xPDA scanner and rows read back. */
public abstract class FloorJobTest extends AppTest {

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

    /** The device is an xPDA with its built-in scanner chosen in the settings; the scanner stand-in reads what is handed to it. */
    static void xpdaScanner() {
        ShadowBuild.setManufacturer("XPDA");
        ((MyApp) RuntimeEnvironment.getApplication()).setDeviceName(); // as Intro1Act does at the start
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("scaner_kind", "XPDA").commit();
    }

    static void scan(String code) {
        TtyDevice.deliver((code + "\r\n").getBytes());
    }
}

package co.briberix.jego3s;

import static co.briberix.jego3s.SetJobTest.choose;
import static co.briberix.jego3s.SetJobTest.menu;
import static co.briberix.jego3s.SetJobTest.prefs;
import static co.briberix.jego3s.SetJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;

/** Devices chosen in the settings: X3 barcode scanner, X2 receipt printer, X4 receipt layout. */
public class DevJobTest extends AppTest {

    /** A Bluetooth device paired with the phone, the adapter on and the app allowed to use it. */
    static BluetoothDevice pair(String name, String address) {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        adapter.setBondedDevices(new HashSet<>(List.of(d)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        return d;
    }

    static BluetoothSocket socket() {
        return ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
    }

    @Before
    public void customers() throws Exception {
        exec(db, "INSERT INTO customers (code, code1, comp_name, comp_alias, ceo_name, biztype, ocode, hidden, charge_code, telno, hpno) VALUES "
                + "(1, '1248100998', '한빛상사', '한빛', '김한빛', 2, 1, 0, 1, '02-111-2222', ''), "
                + "(2, '2208800767', '두리식품', '두리', '박두리', 2, 1, 0, 1, '02-333-4444', '')");
    }

    @Test
    public void pm3ScannerChosenConnectedAndItsCodeSearchesTheOpenScreen() throws Exception {
        pair("PM3-2041", "00:11:22:33:44:55");
        MainAct m = main();
        Intent si = menu(m, "환경설정");
        Setting s = Robolectric.buildActivity(Setting.class, si).setup().get();
        tap(s.getPreferenceScreen(), "scaner_custfind");
        choose(s.getPreferenceScreen(), "scaner_kind", "PM3");
        Intent pick = next(s);
        assertEquals(1, pick.getIntExtra("call_type", 0));
        DeviceListActivity dl = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView paired = dl.findViewById(R.id.paired_devices);
        assertEquals("PM3-2041\n00:11:22:33:44:55", paired.getItemAtPosition(0));
        paired.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(dl).getResultCode());
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(dl).getResultIntent());
        assertEquals("PM3", prefs().getString("scaner_kind", ""));
        assertEquals("00:11:22:33:44:55", prefs().getString("pm3_device_address", ""));
        waitFor(() -> socket() != null && shadowOf(socket()).getInputStreamFeeder() != null && socket().isConnected());

        CustListAct c = Robolectric.buildActivity(CustListAct.class, menu(m, "업체등록")).setup().get();
        ListView list = c.findViewById(R.id.list_main);
        waitFor(() -> list.getAdapter().getCount() == 2);
        EditText find = c.findViewById(R.id.txt_find);
        find.requestFocus();
        shadowOf(socket()).getInputStreamFeeder().write("2208800767".getBytes(StandardCharsets.US_ASCII));
        waitFor(() -> find.getText().toString().equals("2208800767") && list.getAdapter().getCount() == 1);
        assertEquals("두리식품", ((co.briberix.jego3s.adt.CustListItem) list.getAdapter().getItem(0)).custName);
    }
}

/*
 * Drives the device settings end to end under Robolectric. A shadow Bluetooth adapter gets one
 * paired device, the settings screen picks a scanner or printer kind, and the tests follow that
 * choice through DeviceListActivity, CustListAct, SaleEditAct and the receipt layout screens.
 * Scanner input goes into the shadow socket's input feeder. Printer output is drained from the
 * socket's output sink into the shared paper buffer by printed(). The @Before step adds two
 * customers, slip() adds a one-line sale that print() opens, and ShadowPrinterDevice gives each
 * Woosim connection a fresh shadow socket.
 */
package co.briberix.jego3s;

import static co.briberix.jego3s.SetJobTest.choosePref;
import static co.briberix.jego3s.SetJobTest.prefs;
import static co.briberix.jego3s.SetJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import com.SynoLor.PMSyncService.BluetoothChatService;

/** Devices chosen in the settings: barcode scanner, receipt printer, receipt layout. */
@Config(shadows = DevJobTest.ShadowPrinterDevice.class)
public class DevJobTest extends AppTest {

    /** A Bluetooth device paired with the phone, the adapter on and the app allowed to use it. */
    static BluetoothDevice pair(String name, String address) {
        // The default adapter's shadow is enabled and given a bonded set holding only d, so a list
        // built from bonded devices shows this one entry at position 0.
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        adapter.setBondedDevices(new HashSet<>(List.of(d)));
        // Both connect and scan permissions are granted on the application shadow, so permission
        // checks for these two pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        return d;
    }

    /**
     * Reads ShadowBluetoothDevice's static bluetoothSocket field: null until a device makes a
     * socket, and null again after ShadowPrinterDevice clears it.
     */
    static BluetoothSocket socket() {
        return ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
    }

    /**
     * Runs before each test. Customer 2's code1, 2208800767, is the code the PM3 test scans, and
     * slip() sells to customer 2.
     */
    @Before
    public void customers() throws Exception {
        exec(db, "INSERT INTO customers (code, code1, comp_name, comp_alias, ceo_name, biztype, ocode, hidden, charge_code, telno, hpno, sale_price_no, buy_price_no) VALUES "
                + "(1, '1248100998', '한빛상사', '한빛', '김한빛', 2, 1, 0, 1, '02-111-2222', '', 0, 0), "
                + "(2, '2208800767', '두리식품', '두리', '박두리', 2, 1, 0, 1, '02-333-4444', '', 0, 0)");
    }

    /**
     * PM3 path: choosing the kind starts a device picker with call_type 1 and the picked address
     * is stored. MainAct then connects, and bytes arriving on the socket end up in the customer
     * list's focused search field.
     */
    @Test
    public void pm3ScannerChosenConnectedAndItsCodeSearchesTheOpenScreen() throws Exception {
        pair("PM3-2041", "00:11:22:33:44:55");
        MainAct m = main();
        Setting s = Robolectric.buildActivity(Setting.class, menu(m, "환경설정")).setup().get();
        tap(s.getPreferenceScreen(), "scaner_custfind");
        choosePref(s.getPreferenceScreen(), "scaner_kind", "PM3");
        // next(s) is the intent Setting started for the picker, and the same intent is passed back
        // with receiveResult so that Setting can match the request.
        Intent pick = next(s);
        assertEquals(1, pick.getIntExtra("call_type", 0));
        DeviceListActivity dl = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView paired = dl.findViewById(R.id.paired_devices);
        assertEquals("PM3-2041\n00:11:22:33:44:55", paired.getItemAtPosition(0));
        // Clicking position 0 picks the only paired device, and the picker finishes with RESULT_OK
        // and a result intent that the shadow keeps for the next step.
        paired.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(dl).getResultCode());
        // The kind and address are checked only after this result is delivered; the refusal test
        // shows the kind left at none when the result is RESULT_CANCELED.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(dl).getResultIntent());
        assertEquals("PM3", prefs().getString("scaner_kind", ""));
        assertEquals("00:11:22:33:44:55", prefs().getString("pm3_device_address", ""));
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The test polls until the service reaches STATE_CONNECTED, so no bytes are fed before the
        // link is up.
        waitFor(() -> app.scannerPM3 != null && app.scannerPM3.getState() == BluetoothChatService.STATE_CONNECTED); // connected by MainAct

        CustListAct c = Robolectric.buildActivity(CustListAct.class, menu(m, "업체등록")).setup().get();
        // The status icon is compared by the resource id its drawable was created from.
        assertEquals(R.drawable.ic_bluetooth_connected_new, shadowOf(((android.widget.ImageView) c.findViewById(R.id.bluetooth_status)).getDrawable()).getCreatedFromResId());
        ListView list = c.findViewById(R.id.list_main);
        // Both seeded customers must be listed first, so a drop to one row afterwards can only
        // come from the scanned search.
        waitFor(() -> list.getAdapter().getCount() == 2);
        EditText find = c.findViewById(R.id.txt_find);
        // The field is focused before the bytes are fed, since the scanned code is expected to
        // show up in this field.
        find.requestFocus();
        // The digits are written into the socket's input feeder as the bytes a scanner would send;
        // US-ASCII is enough for digits.
        shadowOf(socket()).getInputStreamFeeder().write("2208800767".getBytes(StandardCharsets.US_ASCII));
        // The wait ends once the ten digits are in the field and the list has shrunk to customer
        // 2.
        waitFor(() -> find.getText().toString().equals("2208800767") && list.getAdapter().getCount() == 1);
        assertEquals("두리식품", ((co.briberix.jego3s.adt.CustListItem) list.getAdapter().getItem(0)).custName);
    }

    /** A sale slip of today to customer 2 with one line, as the sale list hands it to SaleEditAct. */
    Intent slip() throws Exception {
        // The slip is dated today in yyyy-MM-dd, the same string put into sale_m and the dealdate
        // extra.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Product 1 sells at 1500, and the single sale line sells 2 of it: tot_amt 3000, split as
        // sup_amt 2727 plus vat 273. This is the 3,000 total the Woosim test reads on the receipt.
        exec(db, "INSERT INTO product_m (code, code1, name, norm, pce_bcode1, unit) VALUES (1, 'P001', '사이다', '500ml', '8801234000011', 'EA')",
                "INSERT INTO product_d (pcode, ocode, saleprice, buyprice) VALUES (1, 1, 1500, 1000)",
                "INSERT INTO sale_m (midx, ccode, dealdate, ocode, deallistno) VALUES (1, 2, '" + today + "', 1, '1')",
                "INSERT INTO sale_d (midx, seq, pcode, pname, pnorm, qty, pce_qty, price, sup_amt, vat, tot_amt, scode, charge_code, origin_midx, origin_seq) "
                        + "VALUES (1, 1, 1, '사이다', '500ml', 2, 2, 1500, 2727, 273, 3000, 1, 1, 0, 0)");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SaleEditAct.class);
        // These extras mirror what the sale list passes: mode 1, slip number 1 as a string, the
        // date, and customer 2 with its alias.
        i.putExtra("bizmode", 1);
        i.putExtra("salecode", "1");
        i.putExtra("dealdate", today);
        i.putExtra("ccode", "2");
        i.putExtra("cname", "두리");
        i.putExtra("IsSaleList", true);
        i.putExtra("is_from_sale_list_act", true);
        i.putExtra("dealnum", true);
        return i;
    }

    /**
     * Woosim connects over an insecure RFCOMM socket, which the Bluetooth shadow otherwise leaves out; each connection
     * gets a socket of its own, as the printer takes a new link for each receipt.
     */
    @Implements(BluetoothDevice.class)
    public static class ShadowPrinterDevice extends ShadowBluetoothDevice {
        /**
         * Clearing the static socket first makes the shadow's secure call build a new socket, so
         * each receipt starts with an empty output sink instead of the last receipt's bytes.
         */
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    /**
     * Holds every byte drained for the current receipt. Reading the sink consumes its bytes, so
     * printed() appends here, and print() resets the buffer.
     */
    final ByteArrayOutputStream paper = new ByteArrayOutputStream();

    /** Takes what the printer was sent so far (its buffer is small) and answers all it took as text. */
    String printed() {
        try {
            java.io.InputStream in = shadowOf(socket()).getOutputStreamSink();
            // available() sizes the buffer to what is waiting now; when nothing waits, the
            // zero-length read returns 0 and paper is left as it was.
            byte[] b = new byte[in.available()];
            paper.write(b, 0, in.read(b, 0, b.length));
            // The whole buffer is decoded as EUC-KR, the charset the receipt text is matched in.
            return paper.toString("EUC-KR");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Kept as a field so that the Woosim test can read mPrintService from the activity after
     * print() returns.
     */
    SaleEditAct sale;

    /** Opens the slip in SaleEditAct, prints its receipt as the print button does, and answers what the printer took. */
    String print(Intent slip) {
        // Reset so that each receipt is checked alone; the layout test prints the same slip four
        // times.
        paper.reset();
        sale = Robolectric.buildActivity(SaleEditAct.class, slip).setup().get();
        ListView lines = sale.findViewById(R.id.list_main);
        // Printing waits until the slip's one line is loaded, so the receipt has an item to print.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        click(sale, R.id.btn_print);
        // shown() is the text of the current dialog; the test waits for the print confirmation
        // before answering it with SetJobTest.confirm.
        waitFor(() -> "정말 영수증을 인쇄하시겠습니까?".equals(shown()));
        SetJobTest.confirm();
        // The progress dialog is fetched once. Waiting for it to close while output is present
        // means the print task has finished.
        android.app.Dialog progress = ReflectionHelpers.getField(sale, "mProgDiag");
        // socket() stays null until the printer link opens, so it is checked before printed()
        // reads from it.
        waitFor(() -> socket() != null && printed().length() > 0 && !progress.isShowing());
        // A last call picks up any bytes that arrived after the wait ended.
        return printed();
    }

    @Test
    public void woosimPrinterChosenAndAReceiptPrintedOnIt() throws Exception {
        // The paired name fits a Woosim printer, so choosing woosim is accepted, stored and shown
        // in the preference title.
        pair("WOOSIM WSP-R240", "00:11:22:33:44:66");
        MainAct m = main();
        Setting s = Robolectric.buildActivity(Setting.class, menu(m, "환경설정")).setup().get();
        choosePref(s.getPreferenceScreen(), "printer_kind", "woosim");
        assertEquals("woosim", prefs().getString("printer_kind", ""));
        assertEquals("프린터 종류(우심 프린터)", s.findPreference("printer_kind").getTitle());

        String text = print(slip());
        assertTrue(text, text.contains("영 수 증\n"));
        assertTrue(text, text.contains("두리식품"));
        assertTrue(text, text.contains("합계:      3,000"));
        // The print service answering state 0 after print() shows the link was closed once the
        // receipt went out.
        assertEquals(0, (int) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(sale, "mPrintService"), "getState")); // link closed after printing
    }

    @Test
    public void kis2000PrinterConnectedFromTheSaleScreensMenu() {
        // Opening sale entry with kis2000 chosen reports the printer ready by toast. The menu's
        // item 8 must then produce the same toast again.
        pair("SH2000", "00:11:22:33:44:77");
        MainAct m = main();
        Setting s = Robolectric.buildActivity(Setting.class, menu(m, "환경설정")).setup().get();
        choosePref(s.getPreferenceScreen(), "printer_kind", "kis2000");
        assertEquals("kis2000", prefs().getString("printer_kind", ""));
        SaleEditAct e = Robolectric.buildActivity(SaleEditAct.class, menu(m, "매출등록")).setup().get();
        waitFor(() -> "영수증 출력 준비가 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Without this reset, the first ready toast would already satisfy the second wait.
        ShadowToast.reset();
        org.robolectric.fakes.RoboMenu options = new org.robolectric.fakes.RoboMenu(e);
        // The RoboMenu is filled by SaleEditAct itself, so item 8 and its title come from the
        // activity's own menu.
        e.onCreateOptionsMenu(options);
        assertEquals("프린터 연결", options.findItem(8).getTitle().toString());
        e.onOptionsItemSelected(options.findItem(8));
        waitFor(() -> "영수증 출력 준비가 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void kis2000ReceiptPrintedWithoutTheConnectionReportedAgain() throws Exception {
        // After the ready toast on opening, printing must end with a keep-the-screen toast as the
        // latest one, not a repeated ready message.
        pair("SH2000", "00:11:22:33:44:77");
        Intent slip = slip();
        choosePref(Robolectric.buildActivity(Setting.class, menu(main(), "환경설정")).setup().get().getPreferenceScreen(), "printer_kind", "kis2000");
        sale = Robolectric.buildActivity(SaleEditAct.class, slip).setup().get();
        ListView lines = sale.findViewById(R.id.list_main);
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1
                && "영수증 출력 준비가 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        click(sale, R.id.btn_print);
        waitFor(() -> "정말 영수증을 인쇄하시겠습니까?".equals(shown()));
        SetJobTest.confirm();
        android.app.Dialog progress = ReflectionHelpers.getField(sale, "mProgDiag");
        waitFor(() -> !progress.isShowing() && tasksDone());
        // Idling the main looper runs messages posted by the finished task, so the last toast
        // exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiptLayoutFromATemplateOwnFieldsAndResetShowsOnTheNextReceipt() throws Exception {
        pair("WOOSIM WSP-R240", "00:11:22:33:44:66");
        Intent slip = slip();
        ActivityController<Setting> sc = Robolectric.buildActivity(Setting.class, menu(main(), "환경설정")).setup();
        Setting s = sc.get();
        choosePref(s.getPreferenceScreen(), "printer_kind", "woosim");
        String r = print(slip);
        assertFalse(r, r.contains("사이다")); // no layout yet: no item lines

        tap(s.getPreferenceScreen(), "receipt_easy_settings_style");
        ReceiptEasySettingsStyle st = Robolectric.buildActivity(ReceiptEasySettingsStyle.class, next(s)).setup().get();
        ((Spinner) st.findViewById(R.id.spin_receipt_set_easy)).setSelection(2);
        // The spinner selection arrives through a main-looper message, so the looper is idled
        // before the header preview is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" 상품명          수량      단가 ", ((TextView) st.findViewById(R.id.txt_header_1)).getText().toString());
        st.findViewById(R.id.btn_save).performClick();
        SetJobTest.confirm();
        assertEquals("저장이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // Setting is paused and resumed so that its preference titles show the saved template
        // before they are checked.
        sc.pause().resume();
        assertEquals("양식 선택 (권장) - 양식2 (2줄)", s.findPreference("receipt_easy_settings_style").getTitle());
        r = print(slip);
        assertTrue(r, r.contains(" 상품명          수량      단가 "));
        // (?s) lets .* cross lines; the item line is the name, quantity 2 and unit price 1,500
        // separated by runs of spaces.
        assertTrue(r, r.matches("(?s).*사이다 +2 +1,500\n.*"));

        tap(s.getPreferenceScreen(), "receipt_easy_settings_input");
        ReceiptEasySettingsInput in = Robolectric.buildActivity(ReceiptEasySettingsInput.class, next(s)).setup().get();
        // The looper is idled so that the input screen has loaded its spinners before one is
        // changed.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) in.findViewById(R.id.spin_1_3)).setSelection(11); // total
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("상품명 수량 금액", ((EditText) in.findViewById(R.id.etxt_header_1)).getText().toString());
        type(in, R.id.etxt_1_1, "25");
        in.findViewById(R.id.btn_save).performClick();
        assertEquals("1라인 항목의 합 [40] 이 최대값 [30]를 넘습니다.", ShadowToast.getTextOfLatestToast());
        type(in, R.id.etxt_1_1, "15");
        in.findViewById(R.id.btn_save).performClick();
        SetJobTest.confirm();
        assertEquals("total", prefs().getString("receiptset_line1_f3", ""));
        r = print(slip);
        assertTrue(r, r.contains("상품명 수량 금액"));
        assertTrue(r, r.matches("(?s).*사이다 +2 +3,000\n.*"));

        tap(s.getPreferenceScreen(), "receiptset_reset");
        assertTrue(shown().startsWith("영수증 양식 관련 설정을 초기화 하시겠습니까?"));
        SetJobTest.confirm();
        assertEquals(0, prefs().getInt("receiptset_index", -1));
        assertEquals("seq", prefs().getString("receiptset_line1_f1", ""));
        r = print(slip);
        assertTrue(r, r.contains("상품명(규격)               단가"));
        assertTrue(r, r.matches("(?s).*01 사이다\\(500ml\\) +1,500\n.*"));
    }

    @Test
    public void devicesTheSettingsRefuse() {
        pair("WOOSIM WSP-R240", "00:11:22:33:44:66");
        Setting s = Robolectric.buildActivity(Setting.class, menu(main(), "환경설정")).setup().get();
        // Three refusals: the kind swipe is refused by toast, and kis2000 is refused because only
        // a Woosim is paired, so printer_kind stays none.
        choosePref(s.getPreferenceScreen(), "printer_kind", "swipe"); // a card reader, not a printer
        assertEquals("선택하신 장비는 카드 전용 단말기입니다.", ShadowToast.getTextOfLatestToast());
        choosePref(s.getPreferenceScreen(), "printer_kind", "kis2000"); // no SH2000 paired
        assertTrue(shown().startsWith("선택하신 기기를 사용할 수 없습니다."));
        assertEquals("none", prefs().getString("printer_kind", "none"));

        // XPDA is refused by toast on this device.
        choosePref(s.getPreferenceScreen(), "scaner_kind", "XPDA"); // built into XPDA phones only
        assertEquals("현재 기기에서는 사용하실 수 없습니다.", ShadowToast.getTextOfLatestToast());
        choosePref(s.getPreferenceScreen(), "scaner_kind", "PM3");
        Intent pick = next(s);
        // A cancelled picker with null data leaves scaner_kind at none.
        shadowOf(s).receiveResult(pick, Activity.RESULT_CANCELED, null); // no scanner picked
        assertEquals("none", prefs().getString("scaner_kind", "none"));
    }
}

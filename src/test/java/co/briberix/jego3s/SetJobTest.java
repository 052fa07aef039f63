/*
 * Robolectric tests of the settings jobs reached from the main menu. Settings changes are stored
 * on the backend stub under the hex text of their keys and can be imported back. The card-terminal
 * preferences stay disabled while the licences are refused, the homepage entry is a view intent,
 * and favourites hide main menu icons. The static helpers tap preferences, pick list values, read
 * counts straight from the stub's database and confirm dialogs; each idles the main looper so
 * posted work runs before the next check.
 */
package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import co.briberix.pub.mjview.ImageAdapter;

/** Settings jobs reached from the main menu: settings with server backup, menu favourites, homepage. */
public class SetJobTest extends AppTest {

    /**
     * The default shared preferences of the test application, the same store the settings screens
     * write to.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps a preference as the list row does. */
    static void tap(PreferenceScreen screen, String key) {
        // Calls the preference's non-public performClick(PreferenceScreen) by reflection, the path
        // a tap on its list row takes.
        ReflectionHelpers.callInstanceMethod(screen.findPreference(key), "performClick", ClassParameter.from(PreferenceScreen.class, screen));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs SQL against the named database on the backend stub and returns the first column of the
     * first row; the query must return a row, as a count(*) does.
     */
    static int count(String database, String sql) throws Exception {
        try (java.sql.Connection c = co.briberix.stub.BackendServer.connect(database);
             java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Picks a value in a list preference's dialog. */
    static void choosePref(PreferenceScreen screen, String key, String value) {
        tap(screen, key);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // findIndexOfValue maps the stored value to its position in the dialog's item list.
        shadowOf(d).clickOnItem(((android.preference.ListPreference) screen.findPreference(key)).findIndexOfValue(value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreBackedUpOnTheServerAndRestored() throws Exception {
        MainAct m = main();
        Intent i = menu(m, "환경설정");
        // The menu intent carries the card device auth result "0" into the settings screen.
        assertEquals("0", i.getStringExtra("card_device_auth_result"));
        ActivityController<Setting> sc = Robolectric.buildActivity(Setting.class, i).setup();
        Setting s = sc.get();
        tap(s.getPreferenceScreen(), "sale_multiprod");
        assertTrue(prefs().getBoolean("sale_multiprod", false));
        // Turning sale_multiprod on enables its dependent sale_multiprod_input preference.
        assertTrue(s.findPreference("sale_multiprod_input").isEnabled());
        // %% becomes a literal % for LIKE after String.format, so the pattern matches any settings
        // text containing the hex of a key.
        String saved = "SELECT count(*) FROM androidsettings WHERE app_code = '090' AND user_code = 1 AND settings LIKE '%%%s%%'";
        String hex = co.briberix.jego3s.MyApp.BytesToHexString("sale_multiprod".getBytes());
        // The upload is asynchronous, so the test polls the stub until one row for app 090 and
        // user 1 contains the key.
        waitFor(() -> {
            try { return count(db, String.format(saved, hex)) == 1; } catch (Exception e) { throw new RuntimeException(e); }
        });
        tap(s.getPreferenceScreen(), "sale_multiprod_input"); // a second change updates the same row
        String hex2 = co.briberix.jego3s.MyApp.BytesToHexString("sale_multiprod_input".getBytes());
        waitFor(() -> {
            try { return count(db, String.format(saved, hex2)) == 1; } catch (Exception e) { throw new RuntimeException(e); }
        });
        sc.pause().stop().destroy();

        // The local value is reset to false, so only a successful import can bring back true.
        prefs().edit().putBoolean("sale_multiprod", false).commit(); // changed on the device, outside the settings
        s = Robolectric.buildActivity(Setting.class, i).setup().get();
        tap(s.getPreferenceScreen(), "settings_import");
        waitFor(() -> "설정값을 가져오기 하시겠습니까?".equals(shown()));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("sale_multiprod", false));
        assertEquals("설정값 가져오기에 성공했습니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After two changes and an import the table still holds a single row.
        assertEquals(1, count(db, "SELECT count(*) FROM androidsettings"));
    }

    /**
     * Presses the positive button of the latest alert dialog and runs what it posts.
     */
    static void confirm() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardTerminalRegistrationBehindTheRefusedLicences() {
        MainAct m = main();
        assertFalse(icons(m).contains("카드결제")); // the card licence (app 088) refused
        Intent i = menu(m, "환경설정");
        Setting s = Robolectric.buildActivity(Setting.class, i).setup().get();
        // All four card-terminal preferences stay disabled while the card licence is refused.
        for (String key : new String[]{"card_device_user_regist", "card_device_id_regist", "is_use_card_device", "dis_office_info_reset"})
            assertFalse(key, s.findPreference(key).isEnabled());

        tap(s.getPreferenceScreen(), "card_payment_setting"); // the app licence (090) refused too: a demo user
        assertTrue(shown(), shown().startsWith("천년경영3S 정품 사용자가 아닙니다."));
        confirm();
        // Confirming the demo-user message finishes the settings screen with the registration
        // result code.
        assertEquals(MyApp.AUTH_REGIST_SMART_JEGO_USER, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
        assertFalse(s.findPreference("card_device_user_regist").isEnabled());

        // Main receives that result and opens app registration for app code 090.
        shadowOf(m).receiveResult(i, MyApp.AUTH_REGIST_SMART_JEGO_USER, null);
        Intent reg = next(m);
        assertEquals(AppRegistAct.class.getName(), reg.getComponent().getClassName());
        assertEquals("090", reg.getStringExtra("app_code"));
        AppRegistAct a = Robolectric.buildActivity(AppRegistAct.class, reg).setup().get();
        assertTrue(a.getTitle().toString().endsWith(" - 정품등록"));
        // Registration stores savemac in the preferences asynchronously, so the test waits for it.
        waitFor(() -> prefs().contains("savemac"));
    }

    @Test
    public void homepageOpensTheBrowserAtTheVendorAddress() {
        Intent i = menu(main(), "홈페이지");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.vendor.example/html/m/index.php", i.getDataString());
    }

    @Test
    public void favouritesHideAndShowMainMenuIcons() {
        ActivityController<MainAct> mc = Robolectric.buildActivity(MainAct.class, login()).setup();
        MainAct m = mc.get();
        Intent i = menu(m, "즐겨찾기");
        // The favourites screen is opened with bizmode 1.
        assertEquals(1, i.getIntExtra("bizmode", 0));
        ActivityController<FavoriteManuAct> fc = Robolectric.buildActivity(FavoriteManuAct.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen screen = ((PreferenceFragment) fc.get().getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        // Main is stopped while favourites change and resumed before its icons are checked, as
        // when the user returns from the favourites screen.
        mc.pause().stop();
        tap(screen, "sale_manage");
        tap(screen, "estimate");
        mc.restart().start().resume();
        // A favourite stored as true hides its icon: 매출등록 and 견적서 vanish while 매출조회 stays.
        assertTrue(prefs().getBoolean("sale_manage", false));
        assertFalse(icons(m).contains("매출등록"));
        assertFalse(icons(m).contains("견적서"));
        assertTrue(icons(m).contains("매출조회"));

        mc.pause().stop();
        // Tapping sale_manage again turns it off, so 매출등록 comes back; estimate stays on and 견적서
        // stays hidden.
        tap(screen, "sale_manage");
        mc.restart().start().resume();
        assertTrue(icons(m).contains("매출등록"));
        assertFalse(icons(m).contains("견적서"));
    }
}

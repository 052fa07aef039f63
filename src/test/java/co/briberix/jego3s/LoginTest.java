package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import co.briberix.pub.mjview.ImageAdapter;

/** Company login, employee login with the base data, the main menu by the employee's rights. */
public class LoginTest extends AppTest {
    @Test
    public void wrongCompanyPasswordIsRefused() {
        Login1Act a = loginCorp(corp, "wrong");
        waitFor(() -> "비밀번호가 일치하지 않습니다.".equals(shown()));
        // No next activity means the refused login stayed on the company screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongEmployeePasswordIsRefused() {
        Login2Act b = loginEmp(next(loginCorp(corp, CORP_PW)), EMP, "wrong");
        waitFor(() -> "비밀번호가 일치하지 않습니다.".equals(shown()));
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void superUserGetsTheWholeMenu() {
        assertEquals("[매출등록, 매출조회, 미수조회, 수주등록, 수주조회, 매입등록, 매입조회, 미불조회, 발주등록, 발주조회, 재고이동, 재고실사, "
                + "재고조회, 상품조회, 업체등록, 견적서, 일계표, 그래프, 홈페이지, 즐겨찾기, 환경설정, 스케쥴]", icons(main()).toString());
    }

    @Test
    public void employeeGetsTheMenuOfHisRightsAndOpensSaleEntry() throws Exception {
        // Employee KIM is in group 10, which has view and input allowed for the one item
        // SaleSaveUC_SALE.
        exec(db, "INSERT INTO employees (code, login_id, passwd, name, gcode, auth_group_code, ocode, scode) VALUES (2, 'KIM', '5678', '김영업', 3, 10, 1, 1)",
                "INSERT INTO authority_user_group (code) VALUES (10)",
                "INSERT INTO authority_item (code, use_android) VALUES ('SaleSaveUC_SALE', 1)",
                "INSERT INTO authority_set (auth_group_code, auth_item_code, view_auth_allow, input_auth_allow) VALUES (10, 'SaleSaveUC_SALE', 1, 1)");
        // The id is typed in lower case as kim, while the stored login_id is KIM.
        Intent toMain = next(loginEmp(next(loginCorp(corp, CORP_PW)), "kim", "5678"));
        MainAct m = Robolectric.buildActivity(MainAct.class, toMain).setup().get();
        assertEquals("[매출등록, 홈페이지, 즐겨찾기, 환경설정, 스케쥴]", icons(m).toString());

        Intent sale = menu(m, "매출등록");
        assertEquals(SaleEditAct.class.getName(), sale.getComponent().getClassName());
        assertEquals(1, sale.getIntExtra("bizmode", -1));
    }

    @Test
    public void settingsAreSavedOnTheServerWhenTheLoginScreenCloses() throws Exception {
        Intent toLogin2 = next(loginCorp(corp, CORP_PW));
        // %% in the format yields a literal % on each side for LIKE, and the value is passed
        // through MyApp.BytesToHexString, the form the stored settings are matched in.
        String saved = "SELECT count(*) FROM androidsettings WHERE user_code = 1 AND settings LIKE '%%%s%%'";
        for (String kind : new String[]{"woosim", "bixolon"}) { // the first close inserts the device's row, the next updates it
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("printer_kind", kind).commit();
            ActivityController<Login2Act> c = Robolectric.buildActivity(Login2Act.class, toLogin2).setup();
            type(c.get(), R.id.user_id, EMP);
            type(c.get(), R.id.user_pwd, EMP_PW);
            c.get().mOnClick(c.get().findViewById(R.id.btn_ok));
            next(c.get());
            // The save happens when the screen closes, so the controller is destroyed and the test
            // waits for background tasks before querying.
            c.pause().stop().destroy();
            waitFor(AppTest::tasksDone);
            assertEquals(kind, "1", one(String.format(saved, MyApp.BytesToHexString(kind.getBytes()))));
        }
        // A single row after two closes shows the second close updated the first row instead of
        // adding another.
        assertEquals("1", one("SELECT count(*) FROM androidsettings"));
    }
}

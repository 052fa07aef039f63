package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import co.briberix.jego3s.Dialog.ServerListDialogActivity;

/** The start chain (permissions, server choice, version and licence checks) up to the refused licence. */
public class StartTest extends AppTest {
    /** Runs the screen an Intent starts, presses its button, and hands its result back to the caller. */
    private static void answer(Activity caller, Class<? extends Activity> screen, Intent started, int viewId) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, started).setup().get();
        click(a, viewId);
        ShadowActivity s = shadowOf(a);
        assertTrue(a.isFinishing());
        shadowOf(caller).receiveResult(started, s.getResultCode(), s.getResultIntent());
    }

    /** Starts the launcher as a user does on a first start and answers the dialog the licence check ends in. */
    static String startApp() {
        Intro1Act intro = Robolectric.buildActivity(Intro1Act.class).setup().get();
        answer(intro, PermissionCheckActivity.class, next(intro), R.id.ButtonOK);
        ShadowActivity.PermissionsRequest req = shadowOf(intro).getLastRequestedPermission();
        int[] granted = new int[req.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        intro.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
        answer(intro, ServerListDialogActivity.class, next(intro), R.id.ButtonOK);
        waitFor(() -> shown() != null && !shown().startsWith("잠시만"));
        return shown();
    }

    @Test
    public void firstStartAsksPermissionsAndServerThenShowsTheRefusedLicence() {
        assertTrue(startApp().startsWith("데모사용 기간이 만료되었습니다."));
        assertEquals("23.07.12", ((MyApp) RuntimeEnvironment.getApplication()).getAppVer()); // in the title and sent to the version check
    }

    @Test
    public void deviceAuthAdminLoginOpensThePortalForm() {
        Login3Act a = Robolectric.buildActivity(Login3Act.class).setup().get(); // as the refused licence's "장치인증관리" starts it
        type(a, R.id.company_id, corp);
        type(a, R.id.company_pwd, CORP_PW);
        type(a, R.id.user_pwd, EMP_PW);
        a.mOnClick(a.findViewById(R.id.btn_ok));
        Intent web = next(a);
        assertEquals(new ComponentName(a, WebViewActivity.class), web.getComponent());
        assertTrue(web.getStringExtra("url").contains("/mac_confirm/login_do.php"));
        assertTrue(a.isFinishing());
    }
}

/*
 * Checks the hidden log mode that taps on MainAct's user line switch, and the log mail sent
 * through SendEmailActivity. A local MailServer, reached through the jego3s.smtp system property,
 * takes the mail. Its said and data fields are read as the SMTP dialogue and the message, which is
 * parsed back with JavaMail. The property is cleared in finally so that other tests are not
 * pointed at the closed server.
 */
package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/** Log mode from the main menu's user line, and the log e-mailed to a mail server on this machine. */
public class LogMailJobTest extends AppTest {

    static void tapUserLine(MainAct m, int times) {
        for (int n = 0; n < times; n++) m.findViewById(R.id.login_userinfo).performClick();
    }

    @Test
    public void tappingTheUserLineTenTimesAgainEndsLogModeAndHidesTheLogMail() {
        MainAct m = main();
        // Ten taps turn log mode on and nine more leave it on; the twentieth tap turns it off, so
        // every tenth tap switches the mode.
        tapUserLine(m, 10);
        tapUserLine(m, 9);
        assertTrue(SetJobTest.prefs().getBoolean("LogMode_3S", false));
        tapUserLine(m, 1);
        assertFalse(SetJobTest.prefs().getBoolean("LogMode_3S", true));
        assertEquals("로그 모드가 비활성화 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(((TextView) m.findViewById(R.id.login_userinfo)).getText().toString().contains("로그모드"));
        Setting s = Robolectric.buildActivity(Setting.class, SetJobTest.menu(m, "환경설정")).setup().get();
        // With log mode off, the settings screen has no log mail preference.
        assertNull(s.findPreference("sendMail_Log"));
    }

    @Test
    public void logModeAndTheLogMailedToTheMailServer() throws Exception {
        MailServer mail = new MailServer();
        // The mail code reads host and port from this property, here the local server's own port.
        System.setProperty("jego3s.smtp", "127.0.0.1:" + mail.server.getLocalPort());
        try {
            // External storage is reported mounted before MainAct starts, and the log folder is
            // then expected to exist.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            MainAct m = main();
            tapUserLine(m, 10);
            TextView user = m.findViewById(R.id.login_userinfo);
            assertTrue(user.getText().toString().endsWith(" | (로그모드)"));
            assertEquals("로그 모드가 활성화 되었습니다.", ShadowToast.getTextOfLatestToast());
            // what logcat writes into the log folder on the device
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "/Documents/MJSoft/Jego3S/DeviceLog");
            assertTrue(dir.isDirectory());
            // A log file is written by hand into that folder; it comes back as the mail's first
            // attachment.
            Files.writeString(new File(dir, "logcat_1.txt").toPath(), "E/MainAct: 오류 기록\n");

            Setting s = Robolectric.buildActivity(Setting.class, SetJobTest.menu(m, "환경설정")).setup().get();
            SetJobTest.tap(s.getPreferenceScreen(), "sendMail_Log");
            Intent i = next(s);
            assertEquals("logs@mail.example", i.getStringExtra("mTblCustemail"));
            SendEmailActivity e = Robolectric.buildActivity(SendEmailActivity.class, i).setup().get();
            assertEquals("로그 이메일 전송", ((Button) e.findViewById(R.id.ButtonSend)).getText().toString());

            e.findViewById(R.id.ButtonEmailFrom).performClick();
            Intent ask = next(e);
            UserInfoDialogActivity u = Robolectric.buildActivity(UserInfoDialogActivity.class, ask).setup().get();
            // The daum address is refused by toast and the dialog stays open; the naver address is
            // accepted with the same password.
            type(u, R.id.EditTextID, "sales@daum.net");
            type(u, R.id.EditTextPSD, "pw1234");
            click(u, R.id.ButtonOK);
            assertEquals("Gmail과 네이버 메일만 사용 가능합니다.", ShadowToast.getTextOfLatestToast());
            assertFalse(u.isFinishing());
            type(u, R.id.EditTextID, "sales@naver.com");
            click(u, R.id.ButtonOK);
            shadowOf(e).receiveResult(ask, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
            assertEquals("sales@naver.com", ((Button) e.findViewById(R.id.ButtonEmailFrom)).getText().toString());

            click(e, R.id.ButtonSend);
            waitFor(() -> "메일 전송 성공".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(e.isFinishing());
            // The sender address and password appearing in the dialogue show the SMTP login used
            // them.
            assertTrue(mail.said.contains("sales@naver.com"));
            assertTrue(mail.said.contains("pw1234"));
            assertTrue(mail.said.contains("RCPT TO:<logs@mail.example>"));
            // ISO-8859-1 maps each byte to one char and back unchanged, so MimeMessage parses the
            // DATA bytes as they were sent.
            MimeMessage msg = new MimeMessage(null, new ByteArrayInputStream(mail.data.getBytes(StandardCharsets.ISO_8859_1)));
            assertEquals("로그전송", msg.getSubject());
            Multipart parts = (Multipart) msg.getContent();
            // The attachment name is decoded because it may arrive MIME-encoded.
            assertEquals("logcat_1.txt", javax.mail.internet.MimeUtility.decodeText(parts.getBodyPart(0).getFileName()));
            assertEquals("E/MainAct: 오류 기록", new String(parts.getBodyPart(0).getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
            String body = parts.getBodyPart(1).getContent().toString();
            assertTrue(body, body.startsWith(corp + " | ADMIN | 관리자 | Demo\r\n에러 로그 전송"));
        } finally {
            System.clearProperty("jego3s.smtp");
        }
    }
}

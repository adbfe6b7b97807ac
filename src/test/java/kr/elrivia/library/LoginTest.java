/*
 * Drives the login page, the permission guide, logout from the main screen and the Sponge string
 * encoding against the test library server, checking dialog texts, saved user values, push
 * registration and which activity starts next. Each login fills the id and password fields, clicks
 * the login button and settles the app before the assertions read the latest dialog.
 */
package kr.elrivia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppHost {
    private final LCCommon LC = new LCCommon();

    private LoginPage loginPage() {
        // Opens LoginPage directly and follows any activity it starts, so the cast holds only if
        // the page starts nothing on its own.
        return (LoginPage) follow(new Intent(app, LoginPage.class));
    }

    private void logIn(LoginPage page, String id, String password) {
        ((EditText) page.findViewById(R.id.editID)).setText(id);
        ((EditText) page.findViewById(R.id.editPW)).setText(password);
        page.findViewById(R.id.loginBtn).performClick();
        // Settling lets the background login request finish and its dialog appear before the
        // caller reads dialogText.
        settle();
    }

    @Test
    public void emptyIdThenEmptyPasswordAskForThem() {
        LoginPage page = loginPage();
        logIn(page, "", "secret");
        assertEquals("아이디를 입력하시기 바랍니다.", dialogText());
        // A password of one space counts as missing, so whitespace-only input is checked like
        // empty input.
        logIn(page, "reader1", " ");
        assertEquals("비밀번호를 입력하시기 바랍니다.", dialogText());
        // An empty stored id shows that neither failed attempt saved a user.
        assertEquals("", LC.GetUserRead(page, "userid"));
    }

    @Test
    public void wrongPasswordShowsServersMessageAndSavesNoUser() {
        LoginPage page = loginPage();
        logIn(page, "reader1", "wrong");
        // The dialog shows the server's refusal text, and no user is saved.
        assertEquals("비밀번호가 일치하지 않습니다.", dialogText());
        assertEquals("", LC.GetUserRead(page, "userid"));
    }

    @Test
    public void firstLoginWithoutSmsCheckShowsSmsMessage() {
        LoginPage page = loginPage();
        logIn(page, "newbie", "first0000");
        // Only the start of the SMS message is compared; the account is still not saved locally.
        assertTrue(dialogText().startsWith("최초 로그인은 PC에서 SMS 인증번호"));
        assertEquals("", LC.GetUserRead(page, "userid"));
    }

    @Test
    public void serverTroubleSaysSoAndSavesNoUser() throws Exception {
        LoginPage page = loginPage();
        // Points the logon at a path other than the server's logon route while keeping the %@1 and
        // %@2 placeholders, so the first failure comes from the reply.
        app.GLOBAL_STRING_LOGON = "/nowhere?userid=%@1&userpass=%@2";
        logIn(page, "reader1", "pass&1234");
        assertEquals("서버 네트워크에 연결상태가 좋지 않습니다.", dialogText());
        // Binding port 0 takes a free local port; closing it at the end of the try block leaves a
        // port nothing listens on, so the second attempt fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            app.GLOBAL_LIBRARY_URL = "http://127.0.0.1:" + closed.getLocalPort();
        }
        logIn(page, "reader1", "pass&1234");
        assertEquals("서버 네트워크에 연결상태가 좋지 않습니다.", dialogText());
        assertEquals("", LC.GetUserRead(page, "userid"));
    }

    @Test
    public void rightLoginSavesUserAndPushYesLeadsToMain() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("1234");
        LoginPage page = loginPage();
        logIn(page, "reader1", "pass&1234");
        // Id and password are stored Sponge-encoded, so they are decoded before comparing; name
        // and level are stored as plain text.
        assertEquals("reader1", LC.GetSpongeDecryptString(LC.GetUserRead(page, "userid")));
        assertEquals("pass&1234", LC.GetSpongeDecryptString(LC.GetUserRead(page, "userpassword")));
        assertEquals("김독서", LC.GetUserRead(page, "username"));
        assertEquals("정회원", LC.GetUserRead(page, "strLoginUserLevel"));
        assertEquals("PUSH 서비스를 등록하시겠습니까?", dialogText());

        // Accepting push must store "true", give the server a token for reader1 and start Main.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("true", new SharedPreference().getSharedPreference(page, "push"));
        assertNotNull(server.token("reader1"));
        assertEquals(Main.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushNoKeepsFalseAndLeadsToMain() {
        LoginPage page = loginPage();
        logIn(page, "reader2", "book5678");
        // Declining push keeps the setting "false", leaves no server token and still starts Main.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("false", new SharedPreference().getSharedPreference(page, "push"));
        assertNull(server.token("reader2"));
        assertEquals(Main.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionGuideAsksOnceThenGoesOnGrantedOrRefused() {
        PermissionGuidePopup popup = Robolectric.buildActivity(PermissionGuidePopup.class).setup().get();
        // Expecting READ_PHONE_NUMBERS means the test runs on an SDK above Q.
        assertEquals(Manifest.permission.READ_PHONE_NUMBERS, shadowOf(popup).getLastRequestedPermission().requestedPermissions[0]);
        // With no user saved yet, a refusal leads to LoginPage and the popup finishes.
        popup.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(follow(shadowOf((Application) app).getNextStartedActivity()) instanceof LoginPage);
        assertTrue(popup.isFinishing());

        // Once a user is saved, the same result call leads to Main instead.
        saveUser("reader1", "pass&1234", "김독서");
        popup = Robolectric.buildActivity(PermissionGuidePopup.class).setup().get();
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        popup.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Main.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsUserAndOpensLogin() {
        saveUser("reader1", "pass&1234", "김독서");
        Main main = (Main) follow(new Intent(app, Main.class));
        main.findViewById(R.id.logoutBtn).performClick();
        // Logout names the saved user in a toast, clears the stored id and starts LoginPage.
        assertEquals("[김독서]님 로그아웃되었습니다", ShadowToast.getTextOfLatestToast());
        assertEquals("", LC.GetUserRead(main, "userid"));
        assertTrue(follow(shadowOf((Application) app).getNextStartedActivity()) instanceof LoginPage);
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // Launching from the manifest entry after logout, with the phone permission already
        // granted, also ends on LoginPage.
        assertTrue(launch() instanceof LoginPage);
    }

    @Test
    public void backOnceWarnsBackTwiceLeavesOtherKeysDoNot() {
        LoginPage page = loginPage();
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        // Volume keys must neither toast nor finish the page.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only warns with a toast; the second finishes the page.
        assertEquals("'뒤로' 버튼 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void spongeEncodingRoundTrips() {
        for (String text : new String[]{"a", "ab", "reader1", "pass&1234", "한글 비밀번호"}) {
            String encoded = LC.GetSpongeEncryptString(text);
            // Every encoding is wrapped in the start and stop markers and decodes back to the
            // input, including Korean text and spaces.
            assertTrue(encoded.startsWith(LCCommon.SpongeEncryptIdStart) && encoded.endsWith(LCCommon.SpongeEncryptIdStop));
            assertEquals(text, LC.GetSpongeDecryptString(encoded));
        }
        // Text without the markers passes through decoding unchanged, and an empty string encodes
        // to an empty string.
        assertEquals("plain", LC.GetSpongeDecryptString("plain"));
        assertEquals("", LC.GetSpongeEncryptString(""));
    }
}

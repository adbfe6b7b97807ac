/*
 * Exercises the main screen against the test library server: the home content it loads, the tabs
 * and their web pages, the centre menu and other links, the side drawer, the push switch and the
 * no-network case. Each test opens Main through follow, optionally after saving reader1, then
 * clicks views or sends keys and checks the Intent the app starts next, the toast or the dialog
 * shown.
 */
package kr.elrivia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppHost {
    private Main home(boolean withUser) {
        // Saving reader1 before opening Main decides whether the screen behaves as logged in or
        // logged out.
        if (withUser) saveUser("reader1", "pass&1234", "김독서");
        return (Main) follow(new Intent(app, Main.class));
    }

    private Intent nextStarted() {
        // Pops the next started intent, so each call consumes one; null means nothing was started
        // since the last call.
        return shadowOf((Application) app).getNextStartedActivity();
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean drawerShown(Main main) {
        // The drawer counts as open when the parent of the login name text is visible.
        return ((View) main.findViewById(R.id.loginText).getParent()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeShowsWhatTheServerGives() {
        Main main = home(true);
        // The first dialog shown is the loading ProgressDialog, and by the time follow has settled
        // it has been dismissed again.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof android.app.ProgressDialog);
        assertFalse(loading.isShowing());
        assertEquals("홈", text(main, R.id.txtMainTab1));
        assertEquals("베스트도서", text(main, R.id.txtMainTab2));
        assertEquals("내서재", text(main, R.id.txtMainTab3));

        ListView notices = main.findViewById(R.id.boardList);
        // Four notices are expected, newest first, in the order listed below.
        assertEquals(4, notices.getAdapter().getCount());
        String[] newest = {"겨울방학 독서교실", "연말 대출 연장", "신착 도서 입고", "도서 정리 기간 안내"};
        for (int i = 0; i < 4; i++) {
            assertEquals(newest[i], ((TextView) notices.getAdapter().getView(i, null, notices).findViewById(R.id.listItem)).getText().toString());
        }
        GridView covers = main.findViewById(R.id.newBookGridview);
        for (int i = 0; i < 4; i++) {
            // A drawable on each cover shows that the image loads finished while follow settled.
            assertNotNull(((ImageView) covers.getAdapter().getView(i, null, covers).findViewById(R.id.newbookimg)).getDrawable());
        }
        GridView menu = main.findViewById(R.id.iconGridView);
        // Nine menu cells are shown; the seventh, at position 6, is the message box.
        assertEquals(9, menu.getAdapter().getCount());
        assertEquals("메시지함", ((TextView) menu.getChildAt(6).findViewById(R.id.grid_item_title)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.librarylogo)).getDrawable());
        assertEquals("김독서 님", text(main, R.id.loginText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logoutBtn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pushLayout).getVisibility());
        // PlayStoreVersion is filled on the application object while the home screen loads.
        assertEquals("20241201", app.PlayStoreVersion);
    }

    @Test
    public void tabsLoadBestBooksAndMyCollectionWithTheUser() {
        Main main = home(true);
        LCCommon LC = new LCCommon();
        // Builds the query the tabs must append: the stored, still Sponge-encoded id and password,
        // each Uri-encoded.
        String user = "?userid=" + android.net.Uri.encode(LC.GetUserRead(main, "userid"))
                + "&userpass=" + android.net.Uri.encode(LC.GetUserRead(main, "userpassword"));
        main.findViewById(R.id.mainTab2).performClick();
        WebView page = main.findViewById(R.id.webview);
        assertEquals(app.GLOBAL_LIBRARY_URL + "/Search/BestBook50" + user, shadowOf(page).getLastLoadedUrl());
        // Two history entries give the web view somewhere to go back to.
        shadowOf(page).pushEntryToHistory(app.GLOBAL_LIBRARY_URL + "/Search/New");
        shadowOf(page).pushEntryToHistory(app.GLOBAL_LIBRARY_URL + "/Search/Detail/B0001");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Back with history calls goBack once, and the volume key causes no navigation at all.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(0, shadowOf(page).getGoForwardInvocations());
        main.findViewById(R.id.mainTab3).performClick();
        page = main.findViewById(R.id.webview);
        assertEquals(app.GLOBAL_LIBRARY_URL + "/MyLibrary" + user, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void loggedOutMyCollectionAsksForLoginAndOpensDrawer() {
        Main main = home(false);
        main.findViewById(R.id.mainTab3).performClick();
        assertEquals("로그인을 먼저 하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(drawerShown(main));
        // No web view is created when the tab is refused.
        assertNull(main.findViewById(R.id.webview));
    }

    private void clickMenu(Main main, int position) {
        GridView menu = main.findViewById(R.id.iconGridView);
        // The grid position also serves as the item id in the click.
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    @Test
    public void centreMenuOpensEachPage() {
        Main main = home(true);
        // Each row holds a menu position's expected searchpoint, jsonUrl and title; the @1 and @2
        // placeholders are passed on unfilled, and the 내자료실 entry carries no URL.
        String[][] pages = {
                {"5", "/Intro", "도서관소개"}, {"6", "/Board?n=notice", "공지사항"},
                {"7", "/MyLibrary/Loan?userid=@1&userpass=@2", "대출현황"}, {"10", null, "내자료실"},
                {"8", "/MyLibrary/Wish?userid=@1&userpass=@2", "희망도서"}, {"11", "/Search/Subject", "주제검색"}};
        for (int i = 0; i < pages.length; i++) {
            clickMenu(main, i);
            Intent page = nextStarted();
            assertEquals(SpongeWebView.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i][0], page.getStringExtra("searchpoint"));
            assertEquals(pages[i][1], page.getStringExtra("jsonUrl"));
            assertEquals(pages[i][2], page.getStringExtra("title"));
        }
        // Position 6 opens the message list instead of the web page, with the user id placeholder
        // in its URL.
        clickMenu(main, 6);
        Intent messages = nextStarted();
        assertEquals(MyPushList.class.getName(), messages.getComponent().getClassName());
        assertEquals("/Push/MyPushList?userid=@1", messages.getStringExtra("jsonUrl"));

        // Positions 7 and 8 open the browser on the direct logon page with the encoded credentials
        // and a return URL whose path is URL-encoded, as the %2F shows.
        String logon = app.GLOBAL_LIBRARY_URL + "/Account/DirectLogon?UserId=cmVhZGVyMQ%3D%3D&UserPass=cGFzcyYxMjM0&returnUrl=" + app.GLOBAL_LIBRARY_URL;
        clickMenu(main, 7);
        Intent ebook = nextStarted();
        assertEquals(Intent.ACTION_VIEW, ebook.getAction());
        assertEquals(logon + "%2FEbook", ebook.getData().toString());
        clickMenu(main, 8);
        assertEquals(logon + "%2FKyobo", nextStarted().getData().toString());
    }

    @Test
    public void loggedOutMenuEntryAsksForLoginAndOpensDrawer() {
        Main main = home(false);
        // Position 2 needs a user, so logged out it only toasts and opens the drawer, while
        // position 0 still opens its page.
        clickMenu(main, 2);
        assertEquals("로그인을 먼저 하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(drawerShown(main));
        assertNull(nextStarted());
        clickMenu(main, 0);
        assertEquals("5", nextStarted().getStringExtra("searchpoint"));
    }

    @Test
    public void noticesCoversMoreAndSearchOpenTheirPages() {
        Main main = home(false);
        ListView notices = main.findViewById(R.id.boardList);
        notices.performItemClick(notices.getChildAt(1), 1, 1);
        Intent detail = nextStarted();
        // Notice row 1 opens its detail with searchpoint 1 and the notice id from the server data.
        assertEquals("1", detail.getStringExtra("searchpoint"));
        assertEquals("104", detail.getStringExtra("id"));
        GridView covers = main.findViewById(R.id.newBookGridview);
        covers.performItemClick(covers.getChildAt(2), 2, 2);
        detail = nextStarted();
        assertEquals("3", detail.getStringExtra("searchpoint"));
        // Cover 2 opens with searchpoint 3 and its book id; the two more links use searchpoints 2
        // and 4.
        assertEquals("B0003", detail.getStringExtra("imgId"));
        main.findViewById(R.id.boardMoreGoTxt).performClick();
        assertEquals("2", nextStarted().getStringExtra("searchpoint"));
        main.findViewById(R.id.newMoreGoTxt).performClick();
        assertEquals("4", nextStarted().getStringExtra("searchpoint"));

        EditText words = main.findViewById(R.id.findTxt);
        // Surrounding spaces are trimmed from the search words before they are sent.
        words.setText("  자바 ");
        main.findViewById(R.id.findBtn).performClick();
        Intent search = nextStarted();
        assertEquals("9", search.getStringExtra("searchpoint"));
        assertEquals("자바", search.getStringExtra("searchKey"));
        // The keyboard search action repeats the same search as the button.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("자바", nextStarted().getStringExtra("searchKey"));
    }

    @Test
    public void drawerControls() {
        Main main = home(true);
        main.findViewById(R.id.settihgBtn).performClick();
        assertTrue(drawerShown(main));
        // Back closes an open drawer.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(drawerShown(main));

        assertEquals("현재 버전 2024.12.01", text(main, R.id.txtVerNow));
        // The random notice line stays hidden until the random check is ticked.
        assertEquals(View.GONE, main.findViewById(R.id.txtRandom).getVisibility());
        ((CheckBox) main.findViewById(R.id.randomCheck)).setChecked(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtRandom).getVisibility());
        // Reopening Main shows the check kept its state and the line shows one of the array_notice
        // strings.
        main = home(false);
        assertTrue(((CheckBox) main.findViewById(R.id.randomCheck)).isChecked());
        assertTrue(java.util.Arrays.asList(main.getResources().getStringArray(R.array.array_notice)).contains(text(main, R.id.txtRandom)));

        // The call entry starts an e-mail send intent, and the upgrade entry opens the app's store
        // page.
        main.findViewById(R.id.callLayout).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@library.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        main.findViewById(R.id.upgradeLayout).performClick();
        assertEquals("https://market.android.com/details?id=kr.elrivia.library", nextStarted().getData().toString());
    }

    @Test
    public void pushSwitchAsksToCancelAndToAddAgain() {
        Main main = home(true);
        // Registers push first so the server holds a token for the switch to cancel.
        new Login().PushService(main, true);
        settle();
        assertNotNull(server.token("reader1"));
        ((CheckBox) main.findViewById(R.id.PushCheck)).setChecked(false);
        assertEquals("PUSH 서비스가 해제되었습니다.", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("false", new SharedPreference().getSharedPreference(main, "push"));
        assertNull(server.token("reader1"));
        assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());

        ((CheckBox) main.findViewById(R.id.PushCheck)).setChecked(true);
        // Ticking again shows the set notice; confirming stores "true" and registers a token
        // again.
        assertEquals("PUSH 서비스가 설정되었습니다.", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("true", new SharedPreference().getSharedPreference(main, "push"));
        assertNotNull(server.token("reader1"));
    }

    @Test
    public void noNetworkShowsToastAndFetchesNothing() {
        // With no active network the screen only toasts: no adapter is set and not even the
        // loading dialog is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Main main = home(true);
        assertEquals("WiFi 또는 LTE 연결 상태를 확인해주세요", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) main.findViewById(R.id.boardList)).getAdapter());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}

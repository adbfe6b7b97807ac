/*
 * Opens the SpongeWebView activity under Robolectric and checks what its WebView does, reading the
 * results through Robolectric shadows and never through a real network or browser. Each test
 * builds its own activity through open, which turns alternating name/value arguments into intent
 * extras. The tests cover the URL each searchpoint loads, with the saved user's id and password
 * placed in its query, and what happens with no network. They also cover how a download is routed
 * by its type (the hwp form through the storage permission and DownloadManager, a pdf to an online
 * viewer, anything else to ACTION_VIEW), link and tel: handling, the back, home and reload
 * controls, and clearing the cache on destroy.
 */
package kr.elrivia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SpongeWebViewTest extends AppHost {
    /**
     * Extras come in pairs, name first and then value, so an odd count reads past the end of the
     * array. A null value is still put, as a null String extra. setup() takes the activity through
     * create, start and resume, so the page load has already happened when this returns.
     */
    private ActivityController<SpongeWebView> open(String... extras) {
        Intent intent = new Intent(app, SpongeWebView.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(SpongeWebView.class, intent).setup();
    }

    private static WebView page(SpongeWebView view) {
        return view.findViewById(R.id.librarywebview);
    }

    @Test
    public void eachSearchPointLoadsItsPageWithTheUser() {
        // The user is saved before any activity opens, because each expected URL is built from the
        // stored id and password read back with GetUserRead. The '&' in the password checks that
        // the password is encoded and does not split the query.
        saveUser("reader1", "pass&1234", "김독서");
        LCCommon LC = new LCCommon();
        // Rows 5 and 6 show that a jsonUrl without the credential placeholders is loaded as given
        // when it is the intro page, but gets userid and userpass appended for the board. Row 10
        // checks the capitalised Userid/Userpass names, and row 9 checks that the search key is
        // percent-encoded, with the space as %20.
        String[][] points = {
                // searchpoint, jsonUrl, title, id, imgId, searchKey, shown title, loaded path
                {"1", null, null, "104", null, null, "상세보기", "/Board/Detail/104?n=notice&userid=@1&userpass=@2"},
                {"2", null, "공지사항", null, null, null, "공지사항", "/Board?n=notice&userid=@1&userpass=@2"},
                {"3", null, null, null, "B0003", null, "상세보기", "/Search/Detail/B0003?userid=@1&userpass=@2"},
                {"4", null, null, null, null, null, "신착도서", "/Search/New?userid=@1&userpass=@2"},
                {"5", "/Intro", "도서관소개", null, null, null, "도서관소개", "/Intro"},
                {"6", "/Board?n=notice", "공지사항", null, null, null, "공지사항", "/Board?n=notice&userid=@1&userpass=@2"},
                {"7", "/Loan?userid=@1&userpass=@2", "대출현황", null, null, null, "대출현황", "/Loan?userid=@1&userpass=@2"},
                {"8", "/Wish?userid=@1&userpass=@2", "희망도서", null, null, null, "희망도서", "/Wish?userid=@1&userpass=@2"},
                {"9", null, null, null, null, "자바 입문", "검색", "/search/?q=%EC%9E%90%EB%B0%94%20%EC%9E%85%EB%AC%B8&userid=@1&userpass=@2"},
                {"10", null, "내자료실", null, null, null, "내자료실", "/MyFolder?Userid=@1&Userpass=@2"},
                {"11", "/Search/Subject", "주제검색", null, null, null, "주제검색", "/Search/Subject?userid=@1&userpass=@2"}};
        for (String[] point : points) {
            SpongeWebView view = open("searchpoint", point[0], "jsonUrl", point[1], "title", point[2], "id", point[3],
                    "imgId", point[4], "searchKey", point[5]).get();
            assertEquals(point[6], ((TextView) view.findViewById(R.id.webviewTitle)).getText().toString());
            // Each placeholder is swapped for the URI-encoded stored value. For example,
            // "pass&1234" becomes "pass%261234", so the password stays a single query value.
            String expected = app.GLOBAL_LIBRARY_URL + point[7].replace("@1", Uri.encode(LC.GetUserRead(view, "userid")))
                    .replace("@2", Uri.encode(LC.GetUserRead(view, "userpassword")));
            assertEquals(expected, shadowOf(page(view)).getLastLoadedUrl());
            // Every page must be loaded with a user agent that ends in " spongeapp", whatever the
            // searchpoint.
            assertTrue(page(view).getSettings().getUserAgentString().endsWith(" spongeapp"));
        }
    }

    @Test
    public void noNetworkShowsToastAndLoadsNothing() {
        // With no active network, the activity must see itself as offline before it loads
        // anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SpongeWebView view = open("searchpoint", "4").get();
        assertEquals("WiFi 또는 LTE 연결상태를 확인해주세요.", ShadowToast.getTextOfLatestToast());
        // A null last-loaded URL shows that the WebView was never asked to load a page.
        assertNull(shadowOf(page(view)).getLastLoadedUrl());
        view.onBackPressed();
        assertTrue(view.isFinishing());
    }

    @Test
    public void hwpDownloadsAfterStoragePermissionOrSaysWhyNot() {
        SpongeWebView view = open("searchpoint", "4").get();
        String hwp = app.GLOBAL_LIBRARY_URL + "/files/form.hwp";
        // The download listener that the activity registered on its WebView is called directly.
        // The hwp file name comes from the Content-Disposition value.
        shadowOf(page(view)).getDownloadListener().onDownloadStart(hwp, "agent", "attachment; filename=form.hwp", "application/x-hwp", 10);
        // An hwp download must first ask for write access to external storage rather than
        // downloading at once.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(view).getLastRequestedPermission().requestedPermissions[0]);

        // A denial under request code 1000 must give a toast that points the user to the app's
        // permission settings.
        view.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("→ Example Library → 권한"));

        // The permission is also granted on the application, so that a check of the real
        // permission state agrees with the granted result passed next.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one DownloadManager request must be enqueued, for the original URL and titled
        // with the file name taken from the disposition.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(hwp, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("form.hwp", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
    }

    @Test
    public void documentsOpenInViewerOtherFilesByIntent() {
        SpongeWebView view = open("searchpoint", "4").get();
        String pdf = app.GLOBAL_LIBRARY_URL + "/files/guide.pdf";
        shadowOf(page(view)).getDownloadListener().onDownloadStart(pdf, "agent", "", "application/pdf", 10);
        // A pdf opens in the online document viewer, with its URL appended as is.
        assertEquals("https://docs.google.com/gview?url=" + pdf, shadowOf(view).getNextStartedActivity().getData().toString());
        String zip = app.GLOBAL_LIBRARY_URL + "/files/photos.zip";
        // A type with no viewer, here zip, is handed to ACTION_VIEW with the file URL itself.
        shadowOf(page(view)).getDownloadListener().onDownloadStart(zip, "agent", "", "application/zip", 10);
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(zip, open.getData().toString());
    }

    @Test
    public void linksBackHomeReloadAndCacheClearing() throws Exception {
        ActivityController<SpongeWebView> controller = open("searchpoint", "4");
        SpongeWebView view = controller.get();
        WebView page = page(view);
        String first = shadowOf(page).getLastLoadedUrl();
        String next = app.GLOBAL_LIBRARY_URL + "/Search/Detail/B0001";
        // Returning true means the activity handled the link itself, by loading it in the same
        // WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next));
        assertEquals(next, shadowOf(page).getLastLoadedUrl());
        // A tel: link must not load in the page; it opens the dialler with the number instead.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0212345678");
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getData().toString());

        // Only ACTION_UP is sent. The reload button must reload the first URL even though the last
        // load was next.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        view.onTouch(view.findViewById(R.id.btnresearch), touch);
        assertEquals(first, shadowOf(page).getLastLoadedUrl());

        // Two history entries make goBack possible, so the back key must step back once instead of
        // finishing.
        shadowOf(page).pushEntryToHistory(first);
        shadowOf(page).pushEntryToHistory(next);
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(view.isFinishing());
        // onBackPressed finishes the activity even when history remains.
        view.onBackPressed();
        assertTrue(view.isFinishing());
        // A fresh activity is used because the first one is already finishing.
        SpongeWebView other = open("searchpoint", "4").get();
        other.onTouch(other.findViewById(R.id.homeBtn), touch);
        assertTrue(other.isFinishing());

        // A file placed in the cache directory must be gone after destroy, which shows the
        // activity clears its cache when it closes.
        File cached = new File(view.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        controller.pause().stop().destroy();
        assertFalse(cached.exists());
    }
}

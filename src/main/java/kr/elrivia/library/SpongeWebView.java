/*
 * Shows a library web page in an embedded WebView, choosing the page path and screen title from
 * the "searchpoint" extra of the launching Intent and prefixing the path with the application's
 * global library URL. onCreate builds strLoadUrl and passes it to doWebViewLoadRead, which sets up
 * the WebView, its clients and download listener and starts the load; the btnresearch touch
 * handler calls it again with the same strLoadUrl. A .hwp download is queued with DownloadManager
 * in showFile, sometimes only after a storage permission answer reaches
 * onRequestPermissionsResult; the down* fields carry the download details between those calls. The
 * activity adds itself to Main.actList on create and removes itself on destroy, where it also
 * empties the cache directory and destroys the WebView.
 */
package kr.elrivia.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Acts as the touch listener for both homeBtn and btnresearch, so onTouch tells them apart by view
 * id.
 */
public class SpongeWebView extends Activity implements View.OnTouchListener{
    private WebView wv;
    private ProgressBar progressBar;
    LCCommon LC = new LCCommon();
    /**
     * Filled by the download listener and read later by showFile, so they must hold the last
     * download's values when a permission answer arrives.
     */
    String downLink = "", downContent = "", downAgent = "", downMimetype = "";
    private final Handler handler = new Handler();
    private String localStringSearchPoint="";
    private String localStringTitle="";
    private String localStringListId="";
    private String localStringUserId="";
    private String localStringUserPw="";
    private String localStringImgId="";
    private String localStringSearchKey="";
    private String webviewURL="";
    /**
     * Holds a path relative to the library URL until the network check passes, then the full URL;
     * the reload button loads it again.
     */
    private String strLoadUrl="";
    Button btnresearch,homeBtn;
    TextView webviewTitle;

    @SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LC.MenuSetting(this);

        // Joins the activity list shared with Main; onDestroy takes it out again.
        Main.actList.add(this);
    	LC.actLists = Main.actList;

        btnresearch = findViewById(R.id.btnresearch);
    	homeBtn = findViewById(R.id.homeBtn);
    	webviewTitle = findViewById(R.id.webviewTitle);
    	progressBar = findViewById(R.id.pro);
        wv = findViewById(R.id.librarywebview);
    	
        Intent intent = getIntent();
        localStringSearchPoint = intent.getStringExtra("searchpoint");
        webviewURL = intent.getStringExtra("jsonUrl");
        localStringListId = intent.getStringExtra("id");
        localStringTitle = intent.getStringExtra("title");
        // Uri.encode percent-escapes reserved characters so the values fit inside a query string,
        // e.g. "a&b" becomes "a%26b".
        localStringUserId = Uri.encode(LC.GetUserRead(this,"userid"));
        localStringUserPw = Uri.encode(LC.GetUserRead(this,"userpassword"));
        localStringImgId = intent.getStringExtra("imgId");
        localStringSearchKey = Uri.encode(intent.getStringExtra("searchKey"));
        
	     // 화면 전환(전체공지,상세공지)
        if(localStringSearchPoint.equals(LC.TypeBoardDetail)){
        	webviewTitle.setText("상세보기");
        	strLoadUrl="/Board/Detail/"+ localStringListId + "?n=notice&userid=" + localStringUserId + "&userpass=" + localStringUserPw;
        }else if(localStringSearchPoint.equals(LC.TypeBoardMore)){
        	webviewTitle.setText(localStringTitle);
        	strLoadUrl="/Board?n=notice&userid=" + localStringUserId + "&userpass=" + localStringUserPw;
        }else if(localStringSearchPoint.equals(LC.TypeNewBookDetail)){
        	webviewTitle.setText(R.string.detail);
        	strLoadUrl="/Search/Detail/"+ localStringImgId + "?userid=" + localStringUserId + "&userpass=" + localStringUserPw;
        }else if(localStringSearchPoint.equals(LC.TypeNewBookMore)){
        	webviewTitle.setText(R.string.nBook);
        	strLoadUrl="/Search/New?userid=" + localStringUserId + "&userpass=" + localStringUserPw;
        }else if(localStringSearchPoint.equals(LC.TypeIntroLibrary)){
        	webviewTitle.setText(localStringTitle);
        	// The given URL is used unchanged, without user parameters.
        	strLoadUrl=webviewURL;
        }else if(localStringSearchPoint.equals(LC.TypeNotice)) {
        	webviewTitle.setText(localStringTitle);
        	// Joins with "&", so here jsonUrl must already contain a query string; the
        	// subjectSearch branch below joins with "?" instead.
        	strLoadUrl=webviewURL + "&userid=" + localStringUserId + "&userpass=" + localStringUserPw;
	    }else if(localStringSearchPoint.equals(LC.TypeBookStatus)){ // 나의도서현황
	    	webviewTitle.setText(localStringTitle);
        	// Fills the "@1" and "@2" placeholders in the given URL, e.g. "...?id=@1&pw=@2" gets
        	// the encoded user id and password in those spots.
        	strLoadUrl = webviewURL.replace("@1", localStringUserId);
        	strLoadUrl = strLoadUrl.replace("@2", localStringUserPw);
	    }else if(localStringSearchPoint.equals(LC.TypeWishBook)) {// 신청도서
    			webviewTitle.setText(localStringTitle);
        	strLoadUrl = webviewURL.replace("@1", localStringUserId);
        	strLoadUrl = strLoadUrl.replace("@2", localStringUserPw);
        }else if(localStringSearchPoint.equals(LC.TypeSearch)){
            webviewTitle.setText(R.string.search);
            strLoadUrl="/search/?q=" + localStringSearchKey + "&userid=" + localStringUserId + "&userpass=" + localStringUserPw;
        }else if(localStringSearchPoint.equals(LC.TypeMyFolder)){// 나의참고자료, 북마크
            webviewTitle.setText(localStringTitle);
            // This path uses the parameter names "Userid" and "Userpass" with capital letters,
            // unlike the other branches.
            strLoadUrl= "/MyFolder?Userid=" + localStringUserId + "&Userpass=" + localStringUserPw;//localStringUserId :아이디
        }else if(localStringSearchPoint.equals(LC.subjectSearch)){
        	webviewTitle.setText(localStringTitle);
        	strLoadUrl=webviewURL + "?userid=" + localStringUserId + "&userpass=" + localStringUserPw;
        }
        // Listeners are attached before the network check, so the home button still works when
        // nothing is loaded.
        homeBtn.setOnTouchListener(this);
        btnresearch.setOnTouchListener(this);
        
        if(!LC.GetNetworkInfo(this))
        {
        	Toast.makeText(this, "WiFi 또는 LTE 연결상태를 확인해주세요.", Toast.LENGTH_LONG).show();
            return;
        }else {
        	// Turns the relative path into a full URL, e.g. "/Search/New?userid=..." is appended
        	// to GLOBAL_LIBRARY_URL.
        	strLoadUrl=((LibtechGlobal) this.getApplication()).GLOBAL_LIBRARY_URL+strLoadUrl;
            doWebViewLoadRead(strLoadUrl);
        }
    }

	// WebView Read
    private Boolean doWebViewLoadRead(String urlString ) {
        // Sets up all settings, clients and listeners again on every call, then loads the URL; its
        // only return is true, which the reload handler relies on.
        wv.setWebChromeClient(new WebChromeClient() {
            // Replaces the page's JavaScript alert with a native dialog that cannot be cancelled;
            // returning true marks the alert as handled, and result.confirm() on OK lets the
            // page's script continue.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(SpongeWebView.this)
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            };
            public void onProgressChanged(WebView view, int progress) {    // 진행바
                // The WebView reports progress from 0 to 100, which matches the bar's default
                // maximum.
                progressBar.setProgress(progress);
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
         wv.getSettings().setUseWideViewPort(true);

        wv.getSettings().setLoadsImagesAutomatically(true);

        // html 캐시 사용하지 않음
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // On API 21 and up, session cookies are cleared before each load, so every call starts
        // without a session; the callback's result is ignored.
        CookieManager cookieManager = CookieManager.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
            // Lets http resources load inside https pages.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 앱에서 접속한 것을 알리는 User-Agent
        String strcode = this.wv.getSettings().getUserAgentString();
        this.wv.getSettings().setUserAgentString(strcode +" spongeapp");

        wv.loadUrl(urlString);
        System.gc();
        
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                File temp = new File(url.split("[?#]")[0]);

                // hwp 파일은 기기에 다운로드
                if (temp.getName().endsWith(".hwp")) {
                    // Stored in fields because showFile may run later from
                    // onRequestPermissionsResult instead of right here.
                    downLink = url;
                    downAgent = userAgent;
                    downContent = contentDisposition;
                    downMimetype = mimeType;

                    // 권한설정
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED) {
                        // Request code 1000 is the one onRequestPermissionsResult checks before
                        // downloading.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1000);
                    } else {
                        showFile(); // hwp 파일 다운로드
                    }
                } // 문서 파일은 Google 문서 뷰어로 열기
                else if(temp.getName().endsWith(".pdf") || temp.getName().endsWith(".ppt") || temp.getName().endsWith(".pptx") || temp.getName().endsWith(".xls") || temp.getName().endsWith(".xlsx") || temp.getName().endsWith(".tif") || temp.getName().endsWith(".tiff") || temp.getName().endsWith(".doc") || temp.getName().endsWith(".docx"))
                {
                    // The file URL is appended to the viewer URL without being encoded.
                    String docsUrl = "https://docs.google.com/gview?url=" + url;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(docsUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                }
                else {
                    // Any other file type is handed to an outside app through ACTION_VIEW;
                    // startActivity throws ActivityNotFoundException if no app can take it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                }

            }
        });
        wv.setWebViewClient(new WebViewClient() {
            // Every http or https link opens in this same WebView, tel: links open the dialer, and
            // any other scheme is dropped because the method returns true in every case.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown at each page start and hidden at each finish, so it is visible
                // only while a page loads.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the WebView's own error description after the fixed message.
                Toast.makeText(SpongeWebView.this, "인터넷 접속 에러" + description, Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only one permission is requested, so the loop runs once: granted becomes true only when
        // grantResults[0] is granted and checkSelfPermission agrees; empty arrays from a cancelled
        // request leave it null, which leads to the toast.
        if (requestCode == 1000) {
            Boolean granted = null;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int g = checkSelfPermission(permissions[i]);
                    if (g == PackageManager.PERMISSION_GRANTED) {
                        if(granted == null || !granted)
                        granted = true;
                    } else {
                        granted = false;
                    }
                } else {
                    granted = false;
                }
            }


            LibtechGlobal libGlobal = (LibtechGlobal) getApplication();
            // The library name is placed into the settings path shown in the message.
            String Library_Name = libGlobal.GLOBAL_LIBRARY_NAME;

            if (granted != null && granted == true) {
                showFile(); // 권한 허용 되면 파일 다운로드
            } else {
                Toast.makeText(this, "해당 권한을 허용하지 않아 기능을 이용하실 수 없습니다.\n" +
                        "휴대폰 설정 → 애플리케이션 관리 → "+Library_Name+" → 권한 → 저장공간을 허용해주시기 바랍니다.", Toast.LENGTH_LONG).show();
            }
        }

    }

    // hwp 파일 다운로드
    public void showFile() {

        // Uses the values stored by the download listener; the file goes to the public Downloads
        // directory under the name guessFileName derives, e.g. a URL ending in "/form.hwp" with no
        // Content-Disposition gives "form.hwp", and a notification stays after completion.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downLink));
        request.setMimeType(downMimetype);
        request.addRequestHeader("User-Agent", downAgent);
        request.setDescription("Downloading file...");
        request.setTitle(URLUtil.guessFileName(downLink, downContent, downMimetype));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(downLink, downContent, downMimetype));
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        dm.enqueue(request);
        Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
    }

    // 파일 별도 다운
    public void downLoad(String fileUrl) {
        // Reads the body in 1024-byte chunks into a fixed file name, replacing any earlier file;
        // only an HTTP 200 response is written, and any exception ends the method without a
        // message.
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File saveFile = new File("/sdcard/", "file.hwp");
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(saveFile);
                InputStream is = conn.getInputStream();
                int size = 0;
                byte[] buf = new byte[1024];
                while ((size = is.read(buf)) > 0) {
                    fos.write(buf, 0, size);
                }
                fos.close();
            }
            conn.disconnect();
        } catch (Exception e) {
        }
    }
    
    /**
     * A null argument means the app cache directory; recursion deletes files but keeps
     * directories, and any exception stops the walk.
     */
    private void clearApplicationCache(java.io.File dir) {
        if (dir == null) {
            dir = getCacheDir();
        }
        if (dir == null) {
            return;
        }
        java.io.File[] children = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    clearApplicationCache(children[i]);
                } else {
                    children[i].delete();
                }
            }
        } catch (Exception e) {
        }
    }

    // h/w 하드웨어 백버튼 기능 지정
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves back through the WebView history and leaves the screen only when there
        // is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // s/w 하드웨어 백버튼 기능 지정
    public void onBackPressed(){
        // Same history rule for the back callback.
        if(wv.canGoBack()){
            wv.goBack();
        }else{
            super.onBackPressed();
        }
    }

// 화면 끄면 웹뷰도 같이 꺼지도록 설정
    @Override
    protected void onDestroy() {
        // 캐시파일 삭제
        clearApplicationCache(null);
        // wv is set to null after destroy, so nothing later in this activity uses the destroyed
        // view.
        if (wv != null) {
            wv.removeAllViews();
            wv.destroy();
            wv = null;
            clearCache();
            System.gc();
        }
        // Leaves the shared activity list before the base class finishes destruction.
        Main.actList.remove(this);
        super.onDestroy();
    }

    private void clearCache() {
        File directory = getCacheDir();
        if (directory != null && directory.isDirectory()) {
            clearSubCacheFiles(directory);
        }
    }

    /**
     * Walks down through subdirectories, deleting files and leaving the directory tree in place.
     */
    private void clearSubCacheFiles(File path) {
        if (path == null || path.isFile()) {
            return;
        }

        File[] files = path.listFiles();

        for (File file : files) {
            if (file.isFile()) {
                if (file.exists()) file.delete();
            }
            else {
                clearSubCacheFiles(file);
            }
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when the finger is lifted; returning false lets the button handle the touch as
        // well.
        if (event.getAction() != MotionEvent.ACTION_UP) return false;
        switch (v.getId()) {
            case R.id.btnresearch:
                // The button is hidden during setup and, since doWebViewLoadRead returns true,
                // shown again right away; the visibility check is always true just after setting
                // GONE.
                btnresearch.setVisibility(View.GONE);
                if(btnresearch.getVisibility()==View.GONE){
                    if(doWebViewLoadRead(strLoadUrl)){
                        btnresearch.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.homeBtn:
                // Closes this screen and returns to whatever is below it.
                finish();
                break;
            }
        return false;
    }
}

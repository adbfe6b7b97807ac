/*
 * Startup screen shown before login: one second after creation it reports an app start to the
 * server on a background thread, then on the UI thread checks the phone permission. Depending on
 * that check and on stored login values it opens PermissionGuidePopup, Main or LoginPage and
 * finishes itself.
 */
package kr.elrivia.library;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import androidx.core.content.ContextCompat;

// 시작 화면 (로그인 작업전)
public class StartBg extends Activity {
	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		//액티비티 리스트 담기
        Main.actList.add(this);
    	LC.actLists = Main.actList;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	
		// 데이터 호출
		MainPageRead();
	}

	/**
	 * The one-second delay runs on the main thread's Handler, after which the network call moves
	 * to a new thread.
	 */
	private void MainPageRead()
	{
        // 1초 후 서버에 앱 실행 알림
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                UpdateAccessCount();
            }
        }, 1000);
	}
	
	public void UpdateAccessCount()
	{
		LibtechGlobal libGlobal = (LibtechGlobal) this.getApplication();
		// Both query parameters are sent with empty values.
		final String getURL =libGlobal.GLOBAL_LIBRARY_URL+"/appstart" +"?strahscode="+
				"&strmobile="+"";
		new Thread(new Runnable() {
			public void run() {
				try {
					new JSONmethod().downloadUrl(getURL,StartBg.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try block, so the permission check follows even when the server
				// call fails.
				runOnUiThread(new Runnable() {
					public void run() {
						PermissionCheck();
					}
				});
			}
		}).start();
	}

	public void PermissionCheck() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			CheckPermission();
		}else{
			StartApp();
		}

	}

	private void CheckPermission() {
		//권한 체크 할 권한들 설정
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) !=
					PackageManager.PERMISSION_GRANTED){
				//권한 부여 팝업 클레스 띄우기
				Intent intent = new Intent(StartBg.this, PermissionGuidePopup.class);
				startActivity(intent);
				finish();
			}else{
                StartApp();
            }
		}else {
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
					PackageManager.PERMISSION_GRANTED){
				//권한 부여 팝업 클레스 띄우기
				Intent intent = new Intent(StartBg.this, PermissionGuidePopup.class);
				startActivity(intent);
				finish();
			}else{
				StartApp();
			}
		}


    }

    public void StartApp() {
        Intent intent;
        // Only a stored id and password that are both non-blank lead to Main; otherwise the login
        // page opens.
        if (!LC.isNullOrWhiteSpace(LC.GetUserRead(StartBg.this, "userid"))
                && !LC.isNullOrWhiteSpace(LC.GetUserRead(StartBg.this, "userpassword"))){
            intent = new Intent(StartBg.this, Main.class);
        }else {
            intent = new Intent(StartBg.this, LoginPage.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes this screen from the shared activity list added in onCreate.
        Main.actList.remove(this);
        super.onDestroy();
    }
}

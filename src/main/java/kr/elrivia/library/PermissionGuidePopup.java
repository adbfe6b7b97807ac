/*
 * Asks for one phone permission on start, then, whatever the answer, opens Main when a user id and
 * password are saved and LoginPage otherwise.
 */
package kr.elrivia.library;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

// 전화 권한 요청 후 로그인 또는 메인 화면으로 이동
public class PermissionGuidePopup extends Activity {
	LCCommon LC = new LCCommon();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Above Android 10 (API 29) it asks for READ_PHONE_NUMBERS, otherwise for
		// READ_PHONE_STATE.
		String permission = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
				? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE;
		requestPermissions(new String[]{permission}, 1000);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Neither the request code nor the grant results are read, so a refusal and a grant lead
		// to the same screen.
		Intent intent;
		if (!LC.isNullOrWhiteSpace(LC.GetUserRead(this, "userid"))
				&& !LC.isNullOrWhiteSpace(LC.GetUserRead(this, "userpassword"))) {
			intent = new Intent(this, Main.class);
		} else {
			intent = new Intent(this, LoginPage.class);
		}
		startActivity(intent);
		finish();
	}
}

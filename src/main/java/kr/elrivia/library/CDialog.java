/*
 * Holds one static progress dialog that any screen can show with a fixed, non-cancelable wait
 * message and later dismiss.
 */
package kr.elrivia.library;

import android.app.ProgressDialog;
import android.content.Context;

// 데이터를 읽는 동안 보여주는 로딩창
public class CDialog {
	private static ProgressDialog loading;

	public static void showLoading(Context context) {
		// Dismisses any earlier dialog first, so showing twice never leaves an older one open.
		hideLoading();
		loading = new ProgressDialog(context);
		loading.setMessage("잠시만 기다려 주세요...");
		loading.setCancelable(false);
		loading.show();
	}

	public static void hideLoading() {
		if (loading != null && loading.isShowing()) loading.dismiss();
		loading = null;
	}
}

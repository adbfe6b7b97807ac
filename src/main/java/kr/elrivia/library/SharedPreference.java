/*
 * Stores and reads string settings in one private preferences file.
 */
package kr.elrivia.library;

import android.content.Context;

// 앱 설정값 저장
public class SharedPreference {
	static final String PREF_NAME = "LibtechSetting";

	public void putSharedPreference(Context context, String key, String value) {
		// commit writes synchronously before returning.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String getSharedPreference(Context context, String key) {
		// A missing key reads as an empty string.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}

/*
 * Application subclass holding the library's code, name, base URL and logon path template, which
 * screens read by casting getApplication(); onCreate also stores the instance for static access.
 */
package kr.elrivia.library;

import android.app.Application;

public class LibtechGlobal extends Application {
	public String GLOBAL_LIBRARY_CODE = "elrivia";
	public String GLOBAL_LIBRARY_NAME =  "Example Library";
	public String GLOBAL_LIBRARY_URL =  "https://library.example";
	public String GLOBAL_STRING_LOGON =  "/Clicker/GetMyInformation?userid=%@1&userpass=%@2&l_gubun=%@3&login=%@4&differentapp=%@5&uid=%@6";
	public String GLOBAL_LOGIN_FAIL_MSG =  "";
	
	public String PlayStoreVersion = "00000000";
	
	/**
	 * 로그인 파라미터 암호화
	 * true : 암호화 / false : 비암호화
	 */
	public Boolean g_user_login_parameter_encrypt = false;
	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
	}
	/**
	 * Set in onCreate, so getAppContext returns null until the application has been created.
	 */
	private static Application _instance;
	public static Application getAppContext() {
		return _instance;
	}
}

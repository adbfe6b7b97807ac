/*
 * Logs a user in to the library server, saves the returned profile on the device, and then runs
 * the push-registration prompt. LibtechLogin fills the global logon URL template and fetches JSON
 * on the calling thread. When the server reports status "0", it saves the encrypted id and
 * password and the profile through LCCommon.LocalFileSave. Any failure text is left in
 * GLOBAL_LOGIN_FAIL_MSG on the application object for the caller to show. PushCheck builds a
 * dialog whose buttons call PushService, store the "push" preference and open Main. LoginActivity
 * is shared state that the dialog listeners read when clicked.
 */
package kr.elrivia.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Login
{
    LCCommon LC = new LCCommon();
    /**
     * Used by the PushCheck dialog callbacks to save the chosen "push" flag as "true" or "false".
     */
    SharedPreference share = new SharedPreference();
	AES256Cipher aes256 = new AES256Cipher();	

	/**
	 * Set by LibtechLogin and PushCheck. The dialog listeners read it at click time, not at build
	 * time, so a later call that replaces it changes which activity starts Main.
	 */
	public Activity LoginActivity;
	String aeskey = "YOUR_AES_KEY";
	
    /**
     * Returns true only when a JSON reply arrives without "jsonerror", has a non-blank
     * l_clicker_user_note3 and has l_communication_status "0". In every other case it returns
     * false and sets GLOBAL_LOGIN_FAIL_MSG. The download runs synchronously, so the caller blocks
     * until downloadUrl returns.
     */
    public Boolean LibtechLogin(Activity _Activity, String userid, String password, String pwMd5)
	{
        LoginActivity = _Activity;
        
        String LIB_URL = ((LibtechGlobal) _Activity.getApplicationContext()).GLOBAL_LIBRARY_URL;
        String LOGON_STRING = ((LibtechGlobal) _Activity.getApplicationContext()).GLOBAL_STRING_LOGON;
        boolean login_ok = false;
        String usim_no = "";
 		
		
		// The device's USIM number is read here and sent, encrypted, as the sixth template value.
		usim_no = LC.GetUsimRead(LoginActivity);

        // Placeholders %@1 to %@6 are replaced in order. The id and the password are first passed
        // through GetSpongeEncryptString and then TxtEncodeer; any "&" in the password becomes the
        // full-width "＆" before encryption. pwMd5 is inserted raw, %@4 and %@5 are fixed to
        // "true", and the USIM value is encrypted but not TxtEncodeer-encoded. Newlines are
        // stripped from the whole finished URL.
        String logUrl = (LIB_URL + LOGON_STRING.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(userid))).replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(password.replace("&","＆")))).replace("%@3", pwMd5).replace("%@4", "true").replace("%@5", "true").replace("%@6",LC.GetSpongeEncryptString(usim_no))).replace("\n", "");


        ((LibtechGlobal) _Activity.getApplication()).GLOBAL_LOGIN_FAIL_MSG = "서버 네트워크에 연결상태가 좋지 않습니다.";
        // The network-failure message set just above stays in place when json is null or contains
        // "jsonerror", because neither branch below overwrites it.
        try {
            JSONObject json = new JSONmethod().downloadUrl(logUrl, _Activity);
            if (json != null && !json.has("jsonerror")) {
                // A blank note3 is treated as a first login that has not been verified. The
                // message asks the user to verify by SMS on a PC first, and login_ok stays false.
                if (LC.isNullOrWhiteSpace(json.getString("l_clicker_user_note3"))) {
                    ((LibtechGlobal) _Activity.getApplication()).GLOBAL_LOGIN_FAIL_MSG = "최초 로그인은 PC에서 SMS 인증번호 받기로 인증하신 후, 모바일 이용 부탁드립니다.";
                } else {
                    // Status "0" means success. Any other status copies the server's
                    // l_communication_message as the failure text.
                    if (json.getString("l_communication_status").equals("0")) {//ok
                        String get_lib_userName, get_lib_userId, get_lib_password, get_lib_userInfo, get_lib_userGrade, get_lib_userStatus, get_lib_GoAdminPage;
                        get_lib_userName = json.get("l_clicker_user_name").toString();
                        // The id stored is the one the server returned, while the password is the
                        // one the user typed. Both are encrypted before they are saved.
                        get_lib_userId = json.get("l_clicker_user_id").toString();
                        get_lib_password = password;

                        get_lib_userId = LC.GetSpongeEncryptString(get_lib_userId);
                        get_lib_password = LC.GetSpongeEncryptString(get_lib_password);

                        // Optional fields become "" when they are JSON null or absent, because
                        // isNull is true for a missing key.
                        get_lib_userInfo = (!json.isNull("l_clicker_user_phone")) ? json.get("l_clicker_user_phone").toString() : "";
                        get_lib_userGrade = (!json.isNull("l_clicker_user_level")) ? json.get("l_clicker_user_level").toString() : "";
                        get_lib_userStatus = (!json.isNull("l_user_status")) ? json.getString("l_user_status") : "";
                        get_lib_GoAdminPage = (!json.isNull("g_is_clicker_admin")) ? json.get("g_is_clicker_admin").toString() : "";

                        // The encrypted id and password are trimmed before they are passed to
                        // LocalFileSave along with the name, phone and level.
                        LC.LocalFileSave(LoginActivity, get_lib_userId.trim(), get_lib_password.trim(), get_lib_userName, get_lib_userInfo, get_lib_userGrade);
                        login_ok = true;
                    } else {
                        ((LibtechGlobal) _Activity.getApplication()).GLOBAL_LOGIN_FAIL_MSG = json.getString("l_communication_message");
                    }
                }
            }
        } catch (JSONException | IOException e) {
            // JSON and I/O errors, including a missing required key, leave this method as
            // RuntimeException instead of returning false.
            throw new RuntimeException(e);
        }
        return login_ok;
	}

    /**
     * Logout overwrites all five saved values with empty strings through a fresh LCCommon.
     */
    public void LogOut(Activity _Activity) {
        new LCCommon().LocalFileSave(_Activity, "", "", "", "", "");
    }

    
  //푸시설정
    public void PushCheck(Activity act, String loginType) {
        // For "new", the library code "chimsin" gets only a confirm button, and other libraries
        // also get a cancel button that unregisters. "add" and "cancle" only acknowledge the
        // change, and they start Main with FLAG_ACTIVITY_NEW_TASK. An unrecognised loginType still
        // shows the dialog, with nothing set on it here.
        LoginActivity = act;
        final SpongeDialog.Builder dialog = new SpongeDialog.Builder(act);
        if (loginType.equals("new")) {
            if (((LibtechGlobal) LoginActivity.getApplication()).GLOBAL_LIBRARY_CODE.equals("chimsin")) {
                dialog.SetCenterText(true)
                    .setTitle("PUSH 서비스를 등록하시겠습니까?")    
                    .setPositiveButton("확인",            
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int whichButton) {
                                // Registration is requested first, then the preference is written,
                                // then Main is started. All three run only when the button is
                                // clicked.
                                PushService(LoginActivity, true);
                                share.putSharedPreference(LoginActivity,"push","true");
                                Intent intent = new Intent(LoginActivity, Main.class);
                                LoginActivity.startActivity(intent);
                            }
                        });
            } else {
                dialog.SetCenterText(true)
                    .setTitle("PUSH 서비스를 등록하시겠습니까?")
                    .setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int whichButton) {
                                PushService(LoginActivity, false);
                                share.putSharedPreference(LoginActivity,"push","false");
                                Intent intent = new Intent(LoginActivity, Main.class);
                                LoginActivity.startActivity(intent);                                
                            }
                        }).setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int whichButton) {
                                PushService(LoginActivity, true);
                                share.putSharedPreference(LoginActivity,"push","true");
                                Intent intent = new Intent(LoginActivity, Main.class);
                                LoginActivity.startActivity(intent);
                            }
                        });
            }
        } else if (loginType.equals("add")) {
            dialog.SetCenterText(true)
            .setTitle("PUSH 서비스가 설정되었습니다.")    
            .setPositiveButton("확인",            
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                    PushService(LoginActivity, true);
                    share.putSharedPreference(LoginActivity,"push","true");  
                    Intent intent = new Intent(LoginActivity, Main.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LoginActivity.startActivity(intent);
                    }
             });  
        } else if (loginType.equals("cancle")) {
            dialog.SetCenterText(true)
            .setTitle("PUSH 서비스가 해제되었습니다.")    
            .setPositiveButton("확인",            
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                    PushService(LoginActivity, false);
                    share.putSharedPreference(LoginActivity,"push","false");  
                    Intent intent = new Intent(LoginActivity, Main.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LoginActivity.startActivity(intent);
                    }
             });  
        }
        // The dialog is shown whatever branch ran.
        dialog.create().show();
    }
	
    //푸시서비스 전송 처리
    public void PushService(Activity act, Boolean is_save) {
	    // A new service object is created on each call. true fetches a token and registers it, and
	    // false sends an empty pushid.
	    MyFirebaseInstanceIDService myFirebase = new MyFirebaseInstanceIDService();
	    if (is_save) {myFirebase.sendRegistrationToServer();}
	    else myFirebase.sendUnRegistrationToServer("");
	   }
	
}

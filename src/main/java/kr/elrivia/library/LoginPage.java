/*
 * The login screen. It adds itself to Main.actList, colours the word "BookFriend" in the guide
 * text, and offers a store update when the installed version is older than the latest one. On the
 * login button it checks both fields, calls Login.LibtechLogin, and on success opens the "new"
 * push prompt; otherwise it shows GLOBAL_LOGIN_FAIL_MSG. The back key exits only on a second press
 * within 2000 ms, using mFlag and backHandler.
 */
package kr.elrivia.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LoginPage extends Activity implements View.OnClickListener {
    LCCommon LC = new LCCommon();
    Login appLogin = new Login();
    /**
     * True during the 2000 ms window after the first back press. backHandler clears it with
     * message 0.
     */
    boolean mFlag = false;
    Handler backHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        // LC.actLists is pointed at the same shared list, which onDestroy later removes this
        // activity from.
        Main.actList.add(this);
        LC.actLists = Main.actList;

        TextView tv = findViewById(R.id.loginGuide);

        String orgStr = tv.getText().toString();
        String partialStr = "BookFriend";
        int textColor = Color.rgb(50, 120, 192);
        setTextViewColorPartial(tv, orgStr, partialStr, textColor);

        Button button = findViewById(R.id.loginBtn);
        button.setOnClickListener(this);
        backHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) mFlag = false;
            }
        };

        //버전 체크 시작
        AndroidVersionCheck();
    }

    /**
     * Each version is compared as an integer after its dots are removed. For example, "1.2.3"
     * becomes 123 and "1.3.0" becomes 130, so 123 < 130 shows the update popup. parseInt throws if
     * a version contains anything other than digits and dots.
     */
    private void AndroidVersionCheck() {
        String still_my_version = LC.GetMyPhoneVersion(this);
        String recent_version = LC.GetAndroidVersion(this);

        int _my_version = Integer.parseInt(still_my_version.replace(".", ""));
        int _last_version = Integer.parseInt(recent_version.replace(".", ""));
        if (_my_version < _last_version) {  // 업데이트 필요
            ShowUpdatePopup();
        }
    }

    private void ShowUpdatePopup() {
        final SpongeDialog.Builder dialog = new SpongeDialog.Builder(this);
        dialog.setTitle("최신버전이 있습니다.\n업데이트하시겠습니까?")
                .setPositiveButton("업데이트",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        dialog.create().show();
    }

    /**
     * subtext must occur in fulltext, because indexOf returns -1 otherwise and setSpan rejects a
     * negative start. With "BookFriend" found at index i, the colour covers i to i+10.
     */
    public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color) {
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) view.getText();
        int i = fulltext.indexOf(subtext);
        str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginBtn) {
            EditText et_id = findViewById(R.id.editID);
            EditText et_pw = findViewById(R.id.editPW);

            // Both fields are trimmed, so input made only of spaces counts as blank and gets the
            // matching prompt.
            String s_id = et_id.getText().toString().trim();
            String s_pw = et_pw.getText().toString().trim();
            
            if (LC.isNullOrWhiteSpace(s_id)) {
                LC.ConfirmDialog(this, "아이디를 입력하시기 바랍니다.");
            } else if (LC.isNullOrWhiteSpace(s_pw)) {
                LC.ConfirmDialog(this, "비밀번호를 입력하시기 바랍니다.");
            } else {
                // An empty pwMd5 is passed, and the call blocks the UI thread until the server
                // replies.
                Boolean is_login = appLogin.LibtechLogin(this, s_id, s_pw, "");

                if (is_login) {
                    appLogin.PushCheck(this, "new");
                } else {
                    LC.ConfirmDialog(this, ((LibtechGlobal) getApplication()).GLOBAL_LOGIN_FAIL_MSG);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key other than back is handled as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        if (!mFlag) {
            Toast.makeText(this, "'뒤로' 버튼 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            mFlag = true;
            // Message 0 clears mFlag after 2000 ms, so a second press after that shows the toast
            // again.
            backHandler.sendEmptyMessageDelayed(0, 2000);
            return false;
        } else {
            // The task goes to the background before LC.Exit runs.
            this.moveTaskToBack(true);    // 홈  화면으로
            LC.Exit();
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the shared list so that it no longer appears in LC.actLists.
        Main.actList.remove(this);
        super.onDestroy();
    }
}

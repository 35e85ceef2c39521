package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Member login screen. The id and password are checked for empty, then sent to login.php, and a
 * return of "1" stores the member's number, name and level in GlobalApplication.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editId, editPw;
    private Button buttonLogin;
    private TextView textCenter;
    private TextView textLeft;
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        editId = (EditText) findViewById(R.id.login_id);
        editPw = (EditText) findViewById(R.id.login_pw);
        buttonLogin = (Button) findViewById(R.id.login_button);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft = (TextView) findViewById(R.id.text_left_menu);

        //Button 클릭시 리스너 등록
        buttonLogin.setOnClickListener(this);
        textLeft.setOnClickListener(this);

        textCenter.setText("로그인");

        globalApplication = (GlobalApplication) getApplication();
    }

    //버튼이 클릭되었을 때 작동하는 함수
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.login_button:
                login();
                break;
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The id is checked before the password, and the first empty one is reported. Otherwise the
     * request runs on a worker thread and its result is handled on the UI thread.
     */
    public void login() {
        if(editId.getText().toString().trim().equals("")){
            AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
            alert.setMessage("아이디를 입력하세요");
            alert.setCancelable(false);     //뒤로가기버튼 비활성화
            //버튼 추가 (이름, 이벤트처리)
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {    //Ok버튼
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alert.show();
        } else if(editPw.getText().toString().trim().equals("")){
            AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
            alert.setMessage("비밀번호를 입력하세요");
            alert.setCancelable(false);
            //버튼 추가 (이름, 이벤트처리)
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {    //Ok버튼
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alert.show();
        } else {
            final String id = editId.getText().toString().trim();
            final String pw = editPw.getText().toString().trim();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<DataCenter> arrayLogin = new ParsingMedia().parsingData(getString(R.string.server_address) + "/login.php?user_id=" + enc(id) + "&user_pw=" + enc(pw) + "&udid=" + getUdid(), "login");
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // In "login" mode getNo is the return code, and getTitle, getDate and
                            // getImage are the member number, name and level.
                            if (arrayLogin.size() > 0 && "1".equals(arrayLogin.get(0).getNo())) {
                                globalApplication.setMemberNo(arrayLogin.get(0).getTitle());
                                globalApplication.setMemberName(arrayLogin.get(0).getDate());
                                globalApplication.setMemberLevel(arrayLogin.get(0).getImage());
                                globalApplication.setIsLogin(true);
                                Toast.makeText(getApplicationContext(), "로그인 되었습니다.", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "로그인에 실패했습니다.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /** 주소에 넣을 값을 URL 인코딩 */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * ANDROID_ID, the same device id MainActivity sends.
     */
    public String getUdid() {
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

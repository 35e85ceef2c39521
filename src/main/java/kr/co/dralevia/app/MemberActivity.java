/*
 * Shows a member sign-up form and registers the new member with the server. onCreate binds the
 * form and sends every button to onClick. The insert button first requires the agreement checkbox,
 * then insert() checks the fields in a fixed order and stops at the first one that fails, showing
 * a one-button dialog. When every check passes, a background thread posts the trimmed values and
 * the device's ANDROID_ID, then hands the raw response to the UI thread. There it is parsed, and
 * the reply number picks a toast; only a reply of "1" closes the screen.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MemberActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText editId, editPw1, editPw2 , editName, editLeader, editArea;
    Intent intent;
    private ParsingPostManager pPost;
    /**
     * Parse task for the server response, assigned inside the UI-thread callback in insert() and
     * read right after with get().
     */
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayReply;
    /**
     * Raw response text, written by the worker thread before it posts the UI runnable that reads
     * it, so the write always happens before the read.
     */
    private String post;
    private Button button1;
    private Button button2;
    private Button button3;
    private TextView textCenter;
    private TextView textLeft;
    private CheckBox chk_agree;
    private GlobalApplication globalApplication;
    private TextView chk_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        // Replaces the default action bar with the shared sub-screen layout, whose text_center and
        // text_left_menu views are looked up below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        editId = (EditText) findViewById(R.id.send_id);
        editPw1 = (EditText) findViewById(R.id.send_pw1);
        editPw2 = (EditText) findViewById(R.id.send_pw2);
        editName = (EditText) findViewById(R.id.send_name);
        editLeader = (EditText) findViewById(R.id.send_leader);
        editArea = (EditText) findViewById(R.id.send_area);
        button1 = (Button) findViewById(R.id.mycancel);
        button2 = (Button) findViewById(R.id.myinsert);
        button3 = (Button) findViewById(R.id.mycheck);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        chk_agree = (CheckBox) findViewById(R.id.agree);
        chk_view = (TextView) findViewById(R.id.agree_view);

        //Button 클릭시 리스너 등록
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        button3.setOnClickListener(this);
        chk_view.setOnClickListener(this);

        // Sets the header title to "member registration".
        textCenter.setText("회원등록");

        globalApplication = (GlobalApplication) getApplication();
        pPost = new ParsingPostManager();

        intent = getIntent();
    }

    //버튼이 클릭되었을 때 작동하는 함수
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mycancel:
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.myinsert:
                // Consent gate: field validation and the network call in insert() are only reached
                // once the terms checkbox is ticked.
                if(chk_agree.isChecked() == false) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
                    alert.setMessage("약관 및 개인정보취급방침에 동의를 하셔야 합니다.");
                    alert.setCancelable(false);     //뒤로가기버튼 비활성화
                    //버튼 추가 (이름, 이벤트처리)
                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {    //Ok버튼
                        // Empty handler: tapping the button only dismisses the dialog, so the form
                        // stays as it was for the user to correct.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    alert.show();
                } else {
                    insert();
                }
                break;
            case R.id.mycheck:
                break;
            case R.id.agree_view:
                // Opens the terms and privacy page in WebViewer, passing a relative page path and
                // a header title as extras.
                Intent intent = new Intent(this, WebViewer.class);
                intent.putExtra("strUrl", "/privacy.php");
                intent.putExtra("strTitle", "약관 및 개인정보취급방침에 동의");
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;

        }
    }

    /**
     * Returns true for every key code, so all key-down events are consumed here; only Back has an
     * effect, closing the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // 뒤로 가기 버튼 클릭시
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    /**
     * Validates in order: id, both password fields, password match, name, then the field labelled
     * member number; the area field is never required. Example: id "kim" and passwords "a1" and
     * "a2" pass the first two checks and stop at the mismatch dialog, so nothing is sent.
     */
    public void insert() {
        if(editId.getText().toString().trim().equals("")){
            AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
            alert.setMessage("아이디를 입력하세요");
            alert.setCancelable(false);     //뒤로가기버튼 비활성화
            //버튼 추가 (이름, 이벤트처리)
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {    //Ok버튼
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alert.show();
        } else if(editPw1.getText().toString().trim().equals("") || editPw2.getText().toString().trim().equals("")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
            alert.setMessage("비밀번호를 입력하세요");
            alert.setCancelable(false);
            //버튼 추가 (이름, 이벤트처리)
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {    //Ok버튼
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alert.show();
        } else if(!editPw1.getText().toString().equals(editPw2.getText().toString())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
            alert.setMessage("비밀번호가 일치하지 않습니다");
            alert.setCancelable(false);
            //버튼 추가 (이름, 이벤트처리)
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {    //Ok버튼
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alert.show();
        } else if(editName.getText().toString().trim().equals("")){
            AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
            alert.setMessage("성함을 입력하세요");
            alert.setCancelable(false);
            //버튼 추가 (이름, 이벤트처리)
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {    //Ok버튼
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alert.show();
        } else if(editLeader.getText().toString().trim().equals("")){
            AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
            alert.setMessage("회원번호를 입력하세요");
            alert.setCancelable(false);
            //버튼 추가 (이름, 이벤트처리)
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {    //Ok버튼
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alert.show();
        } else {
            // The request runs off the main thread because sendMediaItem does network I/O, which
            // Android refuses to run on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String id = editId.getText().toString().trim();
                    String pw = editPw1.getText().toString().trim();
                    String name = editName.getText().toString().trim();
                    String leader = editLeader.getText().toString().trim();
                    String area = editArea.getText().toString().trim();
                    // Posts five form fields plus the device id as name/value pairs to
                    // member_insert.php on the configured server, filling the remaining four pairs
                    // with empty strings.
                    post = pPost.sendMediaItem(getString(R.string.server_address) + "/member_insert.php", "user_id", id, "user_pw", pw, "user_name", name, "user_leader", leader, "user_area", area, "udid", getUdid(), "", "", "", "", "", "", "", "");
                    // Toasts, dialogs and finish() have to run on the UI thread, so the response
                    // is handled in a runnable posted back to it.
                    MemberActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An empty result list or a missing number throws here and lands
                                // in the catch below, which shows System Error(-1).
                                arrayReply = new ParsingXML().execute(new String[]{post, "reply"});
                                String no = arrayReply.get().get(0).getNo();
                                // Reply mapping: "0" shows a system error, "1" confirms and
                                // closes, "2" reports not registered, "3" reports a duplicate id
                                // and keeps the form open so another id can be entered, and any
                                // other value shows System Error(-1).
                                if (no.equals("0")) {
                                    Toast.makeText(getApplicationContext(), "System Error", Toast.LENGTH_LONG).show();
                                }else if (no.equals("1"))  {
                                    Toast.makeText(getApplicationContext(), "등록되었습니다.", Toast.LENGTH_LONG).show();
                                    finish();
                                }else if (no.equals("2"))  {
                                    Toast.makeText(getApplicationContext(), "등록되지 않았습니다", Toast.LENGTH_LONG).show();
                                }else if (no.equals("3"))  {
                                    Toast.makeText(getApplicationContext(), "아이디가 중복됩니다, 다른 아이디를 입력하세요", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e){
                                Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }}).start();
        }
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, a per-device string, which insert() sends to the
     * server as udid.
     */
    public String getUdid() {
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

/*
 * Company-information menu in which six image buttons each open one destination built from string
 * resources, and the left bar text closes the screen. Buttons 1 and 3 pass server_address plus
 * their path to whichever external app handles ACTION_VIEW. Button 2 opens the in-app WebViewer,
 * and buttons 4 to 6 open MediaListView, each with a path and a title. The title bar shows a fixed
 * heading, and the back key finishes the activity directly.
 */
package kr.co.dralevia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class CompanyActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton companyMenu1, companyMenu2, companyMenu3, companyMenu4, companyMenu5, companyMenu6;
    private ImageButton imageBanner;
    private TextView textCenter, textLeft;
    AsyncTask<String,Void,ArrayList<DataCenter>> arrayLogin;
    private GlobalApplication globalApplication;

    /** 앱을 생성 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 상위 클래스의 onCreate 호출
        super.onCreate(savedInstanceState);
        // 레이아웃 파일을 콘텐츠 뷰(content view)로 지정
        setContentView(R.layout.activity_company);

        // 제목 바 설정
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        companyMenu1 = (ImageButton) findViewById(R.id.main_company1);
        companyMenu2 = (ImageButton) findViewById(R.id.main_company2);
        companyMenu3 = (ImageButton) findViewById(R.id.main_company3);
        companyMenu4 = (ImageButton) findViewById(R.id.main_company4);
        companyMenu5 = (ImageButton) findViewById(R.id.main_company5);
        companyMenu6 = (ImageButton) findViewById(R.id.main_company6);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft = (TextView) findViewById(R.id.text_left_menu);

        companyMenu1.setOnClickListener(this);
        companyMenu2.setOnClickListener(this);
        companyMenu3.setOnClickListener(this);
        companyMenu4.setOnClickListener(this);
        companyMenu5.setOnClickListener(this);
        companyMenu6.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        textCenter.setText("회사소개");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here and returns true, so the short-circuit below never calls
        // super.onKeyDown for it and the system's own back handling is skipped.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_left_menu:
                finish();
                break;

            case R.id.main_company1:
                // URL 주소를 외부 앱으로 열기
                Intent intentCompany1 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + getString(R.string.company1_url)));
                startActivity(intentCompany1);
                break;

            case R.id.main_company2:
                // CLEAR_TOP brings an existing WebViewer in the back stack to the top by closing
                // the activities above it, and NO_ANIMATION starts it without the default
                // transition.
                Intent intentCompanyW = new Intent(getApplicationContext(), WebViewer.class);
                intentCompanyW.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentCompanyW.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Unlike buttons 1 and 3, this address is not prefixed with server_address here,
                // so WebViewer receives the resource string as it stands.
                intentCompanyW.putExtra("strUrl", getString(R.string.company2_url));
                intentCompanyW.putExtra("strTitle", getString(R.string.company2_name));
                startActivity(intentCompanyW);
                break;

            case R.id.main_company3:
                Intent intentCompany3 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + getString(R.string.company3_url)));
                startActivity(intentCompany3);
                break;

            case R.id.main_company4:
                Intent intentCompany4 = new Intent(getApplicationContext(), MediaListView.class);
                intentCompany4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentCompany4.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // MediaListView receives a path as strUrl, the same extra that CateListView fills
                // with a row number. No strKeyword extra is sent from this screen.
                intentCompany4.putExtra("strUrl", getString(R.string.company4_url));
                intentCompany4.putExtra("strTitle", getString(R.string.company4_name));
                startActivity(intentCompany4);
                break;

            case R.id.main_company5:
                Intent intentCompany5 = new Intent(getApplicationContext(), MediaListView.class);
                intentCompany5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentCompany5.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentCompany5.putExtra("strUrl", getString(R.string.company5_url));
                intentCompany5.putExtra("strTitle", getString(R.string.company5_name));
                startActivity(intentCompany5);
                break;

            case R.id.main_company6:
                Intent intentCompany6 = new Intent(getApplicationContext(), MediaListView.class);
                intentCompany6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentCompany6.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentCompany6.putExtra("strUrl", getString(R.string.company6_url));
                intentCompany6.putExtra("strTitle", getString(R.string.company6_name));
                startActivity(intentCompany6);
                break;
        }
        // Runs after every click, including the back text after finish() and the buttons whose
        // intents carry NO_ANIMATION, and sets the fade pair for the transition just requested.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

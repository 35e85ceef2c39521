package kr.co.dralevia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * In-app web page screen. It shows "strTitle" in the title bar and loads server_address + "strUrl"
 * (a path such as "/privacy.php") in a WebView.
 */
public class WebViewer extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private TextView textLeft;
    private TextView textCenter;
    private String strUrl, strTitle;
    private Intent intent;

    /** 앱을 생성 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 상위 클래스의 onCreate 호출
        super.onCreate(savedInstanceState);
        // 레이아웃 파일을 콘텐츠 뷰(content view)로 지정
        setContentView(R.layout.activity_webviewer);

        // 제목 바 설정
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        webView = (WebView) findViewById(R.id.webview);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft.setOnClickListener(this);

        intent = getIntent();
        strUrl = intent.getStringExtra("strUrl");
        strTitle = intent.getStringExtra("strTitle");
        textCenter.setText(strTitle);

        // 링크를 눌러도 외부 브라우저가 아닌 이 WebView 안에서 열리도록 함
        webView.setWebViewClient(new WebViewClient());
        // Callers pass a bare path, so the server address is put in front of it here.
        webView.loadUrl(getString(R.string.server_address) + strUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_left_menu:
                finish();
                break;
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

/*
 * Presents the main menu grid and also receives events from the SocketClient instance. Each of the
 * twelve numbered tiles opens a list screen with a URL and title taken from string resources. The
 * three fixed buttons open the company page, a channel-sharing category list or a system share
 * sheet, and the left header text closes the screen. onResume registers this activity as the
 * client's listener, so a successful connection opens LobbyActivity and a failed one shows a
 * toast. Received packets are only decoded so they can be logged.
 */
package kr.co.dralevia.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.dralevia.app.socket.PacketBuffer;
import kr.co.dralevia.app.socket.SocketClient;
import kr.co.dralevia.app.socket.SocketClientListener;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener, SocketClientListener {

    private ImageButton mainMenu1, mainMenu2, mainMenu3, mainMenu4, mainMenu5, mainMenu6, mainMenu7, mainMenu8, mainMenu9, mainMenu10, alwaysMenu1, alwaysMenu2, alwaysMenu3, mainMenu11, mainMenu12, imageBanner;
    private TextView textCenter;
    private TextView textLeft;
    private GlobalApplication globalApplication;
    /**
     * Socket client returned by SocketClient.getInstance(); this activity receives its callbacks
     * after setListener(this) in onResume.
     */
    private SocketClient client;
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        mainMenu1 = (ImageButton) findViewById(R.id.main_menu1);
        mainMenu2 = (ImageButton) findViewById(R.id.main_menu2);
        mainMenu3 = (ImageButton) findViewById(R.id.main_menu3);
        mainMenu4 = (ImageButton) findViewById(R.id.main_menu4);
        mainMenu5 = (ImageButton) findViewById(R.id.main_menu5);
        mainMenu6 = (ImageButton) findViewById(R.id.main_menu6);
        mainMenu7 = (ImageButton) findViewById(R.id.main_menu7);
        mainMenu8 = (ImageButton) findViewById(R.id.main_menu8);
        mainMenu9 = (ImageButton) findViewById(R.id.main_menu9);
        mainMenu10 = (ImageButton) findViewById(R.id.main_menu10);
        mainMenu11 = (ImageButton) findViewById(R.id.main_menu11);
        mainMenu12 = (ImageButton) findViewById(R.id.main_menu12);


        alwaysMenu1 = (ImageButton) findViewById(R.id.always_menu1);
        alwaysMenu2 = (ImageButton) findViewById(R.id.always_menu2);
        alwaysMenu3 = (ImageButton) findViewById(R.id.always_menu3);

        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft = (TextView) findViewById(R.id.text_left_menu);

        //버튼 클릭시 리스너 등록
        mainMenu1.setOnClickListener(this);
        mainMenu2.setOnClickListener(this);
        mainMenu3.setOnClickListener(this);
        mainMenu4.setOnClickListener(this);
        mainMenu5.setOnClickListener(this);
        mainMenu6.setOnClickListener(this);
        mainMenu7.setOnClickListener(this);
        mainMenu8.setOnClickListener(this);
        mainMenu9.setOnClickListener(this);
        mainMenu10.setOnClickListener(this);
        mainMenu11.setOnClickListener(this);
        mainMenu12.setOnClickListener(this);

        alwaysMenu1.setOnClickListener(this);
        alwaysMenu2.setOnClickListener(this);
        alwaysMenu3.setOnClickListener(this);
        textLeft.setOnClickListener(this);

        textCenter.setText("메뉴보기");

        globalApplication = (GlobalApplication) getApplication();
        client = SocketClient.getInstance();

    }

    /**
     * Returns true for every key code, so all key-down events are consumed; only Back finishes the
     * screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // 뒤로 가기 버튼 클릭시
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            //종료하기
            finish();
        }

        return true;
    }

    //버튼이 클릭되었을 때 작동하는 함수
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()){
            // The first tile alone opens a category list (CateListView); the other tiles open
            // media lists.
            case R.id.main_menu1:
                intent = new Intent(getApplicationContext(), CateListView.class);
                // CLEAR_TOP brings an instance already in the task to the front and removes the
                // activities above it instead of stacking a duplicate, and NO_ANIMATION suppresses
                // the launch transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The target screen reads strUrl and strTitle from the intent; both come from
                // per-tile string resources, so changing a tile means editing menuN_url and
                // menuN_name.
                intent.putExtra("strUrl", getString(R.string.menu1_url));
                intent.putExtra("strTitle", getString(R.string.menu1_name));
                startActivity(intent);
                break;
            case R.id.main_menu2:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu2_url));
                intent.putExtra("strTitle", getString(R.string.menu2_name));
                startActivity(intent);
                break;
            case R.id.main_menu3:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu3_url));
                intent.putExtra("strTitle", getString(R.string.menu3_name));
                startActivity(intent);
                break;
            case R.id.main_menu4:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu4_url));
                intent.putExtra("strTitle", getString(R.string.menu4_name));
                startActivity(intent);
                break;
            case R.id.main_menu5:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu5_url));
                intent.putExtra("strTitle", getString(R.string.menu5_name));
                startActivity(intent);
                break;
            case R.id.main_menu6:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu6_url));
                intent.putExtra("strTitle", getString(R.string.menu6_name));
                startActivity(intent);
                break;
            // Tiles 7 and 8 open MediaListView2 rather than MediaListView, with the same extras.
            case R.id.main_menu7:
                intent = new Intent(getApplicationContext(), MediaListView2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu7_url));
                intent.putExtra("strTitle", getString(R.string.menu7_name));
                startActivity(intent);
                break;
            case R.id.main_menu8:
                intent = new Intent(getApplicationContext(), MediaListView2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu8_url));
                intent.putExtra("strTitle", getString(R.string.menu8_name));
                startActivity(intent);
                break;
            case R.id.main_menu9:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu9_url));
                intent.putExtra("strTitle", getString(R.string.menu9_name));
                startActivity(intent);
                break;
            case R.id.main_menu10:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu10_url));
                intent.putExtra("strTitle", getString(R.string.menu10_name));
                startActivity(intent);
                break;
            case R.id.main_menu11:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu11_url));
                intent.putExtra("strTitle", getString(R.string.menu11_name));
                startActivity(intent);
                break;
            case R.id.main_menu12:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu12_url));
                intent.putExtra("strTitle", getString(R.string.menu12_name));
                startActivity(intent);
                break;
            case R.id.always_menu1: //회사소개
                intent = new Intent(getApplicationContext(), CompanyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                break;
            case R.id.always_menu2: //채널공유
                // Unlike the numbered tiles, this button passes a fixed category path and title
                // written in code instead of string resources.
                intent = new Intent(getApplicationContext(), CateListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", "/cate1.php");
                intent.putExtra("strTitle", "생방송 채널 공유");
                startActivity(intent);
                break;
            case R.id.always_menu3: //어플공유
                // Builds an ACTION_SEND text intent carrying the Play Store link made from the
                // app_package resource and wraps it in a chooser so the user picks the sharing
                // app.
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getString(R.string.app_package));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Share APP"));
                break;
            case R.id.text_left_menu:
                finish();
                break;

            default:
                break;
        }
        // Runs after every branch, including finish() and the share chooser, so any screen change
        // started here uses a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so this activity becomes the socket listener again whenever it
        // returns to the front, even after another screen has set a different listener.
        client.setListener(this);
    }

    @Override
    public void onConnected() {
        // A successful socket connection moves the user to the lobby screen, reusing an instance
        // already in the task because of CLEAR_TOP.
        Intent i = new Intent(MenuActivity.this, LobbyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    @Override
    public void onReceived(byte[] buf, int length) {
        PacketBuffer in = new PacketBuffer();
        in.setBuffer(buf, 6);

        int userNo = in.readInt();

        int len = 0;
        // Java bytes are signed, so each shifted byte is masked to keep only its own 8 bits;
        // without this, a byte such as 0x80 would be sign-extended to -128 and fill the higher
        // bits with ones.
        len |= (buf[2] << 24) & 0xFF000000;
        len |= (buf[3] << 16) & 0xFF0000;
        len |= (buf[4] << 8) & 0xFF00;
        len |= buf[5] & 0xFF;
        Log.i("TovFace", "Main: onReceived:"+buf[1]);
        Log.i("TovFace", "Main: Length:" + len + "," + userNo);
        Log.i("TovFace", String.format("%x %x %x %x", buf[2], buf[3], buf[4], buf[5]));
    }

    @Override
    public void onConnectFailure() {
        // Reports that the connection failed and stays on the menu; no retry is started here.
        Toast.makeText(this, "Could not connect to Server", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDisconnectFailure() {
    }
}

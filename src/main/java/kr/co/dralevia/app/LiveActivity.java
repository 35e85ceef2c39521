package kr.co.dralevia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Live channel screen. The live reply of server_address + "strUrl" holds the five channels' stream
 * URLs in one entry, and "strPass1".."strPass5" hold each channel's password ("" for none).
 */
public class LiveActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog progress;
    private TextView textLeft;
    private TextView textCenter;
    private ListView listview;
    ParsingMedia xmlParser;
    ArrayList<DataCenter> arrayLive;
    private String strUrl, strTitle;
    private String[] strPass = new String[5];
    private String[] channelUrl = new String[5];
    private Intent intent;

    /** 앱을 생성 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 상위 클래스의 onCreate 호출
        super.onCreate(savedInstanceState);
        // 레이아웃 파일을 콘텐츠 뷰(content view)로 지정
        setContentView(R.layout.live_list);

        // 제목 바 설정
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        listview = (ListView) findViewById(R.id.listview_live);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft.setOnClickListener(this);

        intent = getIntent();
        strUrl = intent.getStringExtra("strUrl");
        strTitle = intent.getStringExtra("strTitle");
        // MainActivity stops adding passwords at the first missing main entry, so any of these
        // may be null, which counts as no password.
        for (int i = 0; i < 5; i++) {
            strPass[i] = intent.getStringExtra("strPass" + (i + 1));
        }
        textCenter.setText(strTitle);

        xmlParser = new ParsingMedia();

        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);
        new LiveTask(progress).execute();

        // 채널 클릭 시 비밀번호 확인 후 재생
        listview.setOnItemClickListener(new ListViewItemClickListener());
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

    /** ListView Item Click Listener: 채널 i의 주소를 재생 */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            play(LiveActivity.this, channelUrl[position], channelUrl[position], "l", strPass[position]);
        }
    }

    /**
     * Plays link/link2 in ContentVideoViewPlayer. When pass is not empty, a dialog asks for it
     * first: a match plays, anything else toasts and plays nothing. The ViewPager banner pages use
     * this same method with their nnew.
     */
    static void play(final Activity activity, final String link, final String link2, final String type, final String pass) {
        if (pass == null || pass.equals("")) {
            startPlayer(activity, link, link2, type);
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage("비밀번호를 입력하세요");
        alert.setCancelable(false);

        final EditText input = new EditText(activity);
        input.setGravity(Gravity.CENTER);
        input.setMaxLines(1);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alert.setView(input);

        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString().trim().equals(pass)) {
                    startPlayer(activity, link, link2, type);
                } else {
                    Toast.makeText(activity, "비밀번호가 일치하지 않습니다", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    /** 영상 재생 화면 실행 */
    private static void startPlayer(Activity activity, String link, String link2, String type) {
        Intent intentPlay = new Intent(activity, ContentVideoViewPlayer.class);
        intentPlay.putExtra("strLink", link);
        intentPlay.putExtra("strLink2", link2);
        intentPlay.putExtra("strNo", type);
        intentPlay.putExtra("strRtsp", "false");
        activity.startActivity(intentPlay);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** 비동기적으로 채널 주소를 XML 파싱하고, 채널 목록 등록 */
    public class LiveTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progress;

        /** Constructor */
        public LiveTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            this.progress.show();
        }

        @Override
        public Void doInBackground(Void... unused) {
            // The live reply has one entry. live1..live5 are read into no, title, date, image and
            // link.
            arrayLive = xmlParser.parsingData(getString(R.string.server_address) + strUrl, "live");
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            if (arrayLive.size() == 0) {
                Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
            } else {
                DataCenter live = arrayLive.get(0);
                channelUrl[0] = live.getNo();
                channelUrl[1] = live.getTitle();
                channelUrl[2] = live.getDate();
                channelUrl[3] = live.getImage();
                channelUrl[4] = live.getLink();

                String[] channels = new String[5];
                for (int i = 0; i < 5; i++) {
                    channels[i] = "채널 " + (i + 1);
                }
                listview.setAdapter(new ArrayAdapter<String>(LiveActivity.this, android.R.layout.simple_list_item_1, channels));
            }
            progress.dismiss();
        }
    }
}

package kr.co.dralevia.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Media list screen. It loads the media rows of the category in "strUrl", or of a search when
 * "strUrl" is empty and "strKeyword" holds the query. A tap plays the row, a long press opens the
 * reply screen for it.
 */
public class MediaListView extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog progress;
    private TextView textLeft;
    ParsingMedia xmlParser;
    ArrayList<DataCenter> arrayMedia;
    private ListView listview;
    private TextView textCenter;
    private String strUrl, strTitle, strKeyword;
    private Intent intent;
    CateListViewAdapter adapter;

    /** 앱을 생성 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 상위 클래스의 onCreate 호출
        super.onCreate(savedInstanceState);
        // 레이아웃 파일을 콘텐츠 뷰(content view)로 지정
        setContentView(R.layout.media_list);

        // 제목 바 설정
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        listview = (ListView) findViewById(R.id.listview_media);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft.setOnClickListener(this);

        intent = getIntent();
        strUrl = intent.getStringExtra("strUrl");
        strTitle = intent.getStringExtra("strTitle");
        // Only the search and CateListView send a keyword. A missing one is sent as empty.
        strKeyword = intent.getStringExtra("strKeyword");
        textCenter.setText(strTitle);

        xmlParser = new ParsingMedia();

        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);
        new MediaTask(progress).execute();

        // 아이템 클릭 시 영상 재생, 길게 누르면 댓글 등록
        listview.setOnItemClickListener(new ListViewItemClickListener());
        listview.setOnItemLongClickListener(new ListViewItemLongClickListener());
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

    /** ListView Item Click Listener: 선택한 영상을 재생 */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DataCenter item = arrayMedia.get(position);
            Intent intentPlay = new Intent(MediaListView.this, ContentVideoViewPlayer.class);
            // The player plays strLink2. The row's no is its media number, under which the player
            // saves the playback position.
            intentPlay.putExtra("strLink", item.getLink());
            intentPlay.putExtra("strLink2", item.getLink2());
            intentPlay.putExtra("strNo", item.getType());
            intentPlay.putExtra("strRtsp", "false");
            intentPlay.putExtra("strMedia", item.getNo());
            startActivity(intentPlay);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /** ListView Item Long Click Listener: 선택한 영상에 댓글 등록 */
    private class ListViewItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intentReply = new Intent(MediaListView.this, ReplyActivity.class);
            intentReply.putExtra("media_no", arrayMedia.get(position).getNo());
            startActivity(intentReply);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // True consumes the long press, so no click follows it.
            return true;
        }
    }

    /** 비동기적으로 데이터를 XML 파싱하고, Adapter에 데이터 등록 */
    public class MediaTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progress;

        /** Constructor */
        public MediaTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            this.progress.show();
        }

        @Override
        public Void doInBackground(Void... unused) {
            // This runs off the UI thread. strUrl is a category number, or "" for a search, and
            // the keyword is URL-encoded.
            String keyword = "";
            try {
                keyword = URLEncoder.encode(strKeyword == null ? "" : strKeyword, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            arrayMedia = xmlParser.parsingData(getString(R.string.server_address) + "/media.php?no=" + strUrl + "&keyword=" + keyword, "media");
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            adapter = new CateListViewAdapter(getBaseContext(), R.layout.row_cate, arrayMedia);
            listview.setAdapter(adapter);

            if(arrayMedia.size()==0) Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
            progress.dismiss();
        }
    }
}

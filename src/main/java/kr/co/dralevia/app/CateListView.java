/*
 * Shows one category's list. The address suffix and title arrive as intent extras, a background
 * task parses the server's reply into DataCenter rows, and an adapter built from those rows fills
 * the list. Tapping a row picks one of three actions from the row's number: open MediaListView2,
 * open a share chooser, or open MediaListView. arrayMedia is filled only by the task, so the list
 * has no rows to tap until onPostExecute attaches the adapter.
 */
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

import java.util.ArrayList;

public class CateListView extends AppCompatActivity implements View.OnClickListener  {

    private ProgressDialog progress;
    private TextView textLeft;
    ParsingMedia xmlParser;
    /**
     * Written by doInBackground on a worker thread and read on the main thread in onPostExecute
     * and onItemClick. AsyncTask runs onPostExecute after doInBackground returns, so those reads
     * see the parsed list.
     */
    ArrayList<DataCenter> arrayMedia;
    private ListView listview;
    private GlobalApplication globalApplication;
    private TextView textCenter;
    private String strUrl, strTitle;
    private Intent intent;
    CateListViewAdapter adapter;

    /** 앱을 생성 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 상위 클래스의 onCreate 호출
        super.onCreate(savedInstanceState);
        // 레이아웃 파일을 콘텐츠 뷰(content view)로 지정
        setContentView(R.layout.cate_list);

        // 제목 바 설정
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        globalApplication = (GlobalApplication) getApplication();

        listview = (ListView) findViewById(R.id.listview_cate);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft.setOnClickListener(this);

        intent = getIntent();
        // strUrl is appended to the server_address string in doInBackground, so it must hold only
        // the part that follows that address.
        strUrl = intent.getStringExtra("strUrl");
        strTitle = intent.getStringExtra("strTitle");
        textCenter.setText(strTitle);

        xmlParser = new ParsingMedia();

        // Not cancelable, so the screen stays covered until onPostExecute dismisses it after the
        // adapter is set.
        progress=new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);
        new CateTask(progress).execute();

        // 아이템 클릭 시 목록 페이지로 이동하거나 공유
        listview.setOnItemClickListener(new ListViewItemClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_left_menu:
                finish();
                break;
        }
        // Runs after every click, not only the handled case, and after finish(), so the closing
        // screen fades out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** ListView Item Click Listener */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row number is parsed as a decimal int in each test, so getNo must hold one. For
            // example, 10012 opens MediaListView2, 3 opens the share sheet, and 10011, 0 or a
            // negative number falls through to MediaListView.
            if(Integer.parseInt(arrayMedia.get(position).getNo())>10011)
            {
                Intent intentMediaList = new Intent(CateListView.this, MediaListView2.class);
                intentMediaList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMediaList.putExtra("strUrl", arrayMedia.get(position).getNo());
                intentMediaList.putExtra("strTitle", arrayMedia.get(position).getTitle());
                intentMediaList.putExtra("strKeyword", "");
                startActivity(intentMediaList);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            else if(Integer.parseInt(arrayMedia.get(position).getNo())==1||Integer.parseInt(arrayMedia.get(position).getNo())==2||
                    Integer.parseInt(arrayMedia.get(position).getNo())==3||Integer.parseInt(arrayMedia.get(position).getNo())==4||
                    Integer.parseInt(arrayMedia.get(position).getNo())==5)
            {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is server_address, then ".html?no=", then the row number, so row
                // 3 shares that address ending in ".html?no=3".
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.server_address)+".html?no="+arrayMedia.get(position).getNo());
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share APP"));
            }
            else {
                Intent intentMediaList = new Intent(CateListView.this, MediaListView.class);
                intentMediaList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The row number, not an address, goes out as strUrl, and strKeyword is sent
                // empty.
                intentMediaList.putExtra("strUrl", arrayMedia.get(position).getNo());
                intentMediaList.putExtra("strTitle", arrayMedia.get(position).getTitle());
                intentMediaList.putExtra("strKeyword", "");
                startActivity(intentMediaList);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /** 비동기적으로 데이터를 XML 파싱하고, Adapter에 데이터 등록 */
    public class CateTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progress;

        /** Constructor */
        public CateTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            this.progress.show();
        }

        @Override
        public Void doInBackground(Void... unused) {
            // Only stores the result here. The adapter is built in onPostExecute because views may
            // only be changed on the main thread.
            arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+strUrl, "cate");
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            adapter = new CateListViewAdapter(getBaseContext(), R.layout.row_cate, arrayMedia);
            listview.setAdapter(adapter);

            // An empty result still gets an adapter, which leaves the list blank, and the short
            // toast tells the user there is no content.
            if(arrayMedia.size()==0) Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
            progress.dismiss();
        }
    }
}

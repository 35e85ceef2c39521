/*
 * Full-screen video player that reads from its intent extras the stream addresses, a type code, an
 * RTSP flag and a media number, then plays strLink2 in a VideoView with a MediaController. A
 * non-cancelable progress dialog covers the screen until the player is prepared. After that, a
 * Wi-Fi lock and a partial wake lock keep the stream running. The playback position is saved per
 * media number in onPause and restored in onResume, and a playback error closes the screen.
 */
package kr.co.dralevia.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

public class ContentVideoViewPlayer extends AppCompatActivity implements View.OnClickListener {

    // 전역변수 설정
    String videoURL, videoURL2, videoType, media_no, media_seek;
    String videoRtsp;
    VideoView videoView;
    private GlobalApplication globalApplication;
    TextView attend;
    Intent intent;
    ProgressDialog progressDialog;
    WifiManager.WifiLock wifiLock;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contentvideoviewplayer);
        // 제목 바 설정
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        //풀스크린 해당, status bar(상태바)를 사라지게 함.

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            getSupportActionBar().hide();
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        globalApplication = (GlobalApplication)getApplication();
        attend = (TextView) findViewById(R.id.attend);
        progressDialog = new ProgressDialog(ContentVideoViewPlayer.this);
        progressDialog.setMessage("Loading..");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        //전송받은 값 가져오기

        intent = getIntent();  //getintent 초기화 하고..

        videoURL =  intent.getStringExtra("strLink");
        videoURL2 =  intent.getStringExtra("strLink2");
        videoType =  intent.getStringExtra("strNo");
        videoRtsp =  intent.getStringExtra("strRtsp");
        media_no = intent.getStringExtra("strMedia");
        media_seek = intent.getStringExtra("strSeek");
        attend.setOnClickListener(this);

        // The attend button appears only when the fake flag is "1", the type is "l", and strLink
        // contains app_id followed by "5". The flag is null when the version reply was not read.
        if("1".equals(globalApplication.getFake())) {
            if (videoType.equals("l")&&videoURL.contains(getString(R.string.app_id)+"5")) {
                attend.setVisibility(View.VISIBLE);
            }
        }
        // 동영상 재생을 위해서 필요 --> 핸들러 역할 수행 // video controller
        MediaController mc = new MediaController(this);

        try {
            mc.setAnchorView(this.videoView);
            // strLink2, not strLink, is the address that plays. strLink is used only by the attend
            // check and the restart below. A failure while wiring the controller or URI is only
            // logged.
            Uri video = Uri.parse(videoURL2);
            this.videoView.setMediaController(mc);
            this.videoView.setVideoURI(video);

        }catch(Exception e) {
            Log.e("Error",e.getMessage());
            e.printStackTrace();
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
            @Override
            public void onPrepared (MediaPlayer mp) {
                progressDialog.dismiss();
                // The CPU and Wi-Fi are kept awake while playing. One full Wi-Fi lock is held
                // from the first prepare until onDestroy.
                mp.setWakeMode(getApplicationContext(),PowerManager.PARTIAL_WAKE_LOCK);

                // WifiLock is reference-counted by default, so acquire is guarded by isHeld.
                // Without the guard, a second prepare would add a count that the single release in
                // onDestroy would not clear.
                if (wifiLock == null) {
                    wifiLock = ((WifiManager) ContentVideoViewPlayer.this.getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,"myLock");
                }
                if (!wifiLock.isHeld()) wifiLock.acquire();

                Log.d("!!!!!!!!!!!!!!!!!!!!!", videoRtsp);
                // For type "l" with strRtsp "true", playback stops and the activity relaunches
                // itself with strLink as both links and strRtsp "false", so the new instance plays
                // strLink instead of restarting again. It sends no strMedia, so that instance
                // saves under "media_null". finish() then closes this one, and its onDestroy
                // releases the lock.
                if(videoRtsp.equals("true")&&videoType.equals("l")){
                    mp.stop();
                    Intent intent3 = new Intent(ContentVideoViewPlayer.this, ContentVideoViewPlayer.class);
                    intent3.putExtra("strLink",videoURL);
                    intent3.putExtra("strLink2",videoURL);
                    intent3.putExtra("strRtsp","false");
                    intent3.putExtra("strNo","l");
                    startActivity(intent3);
                    finish();
                }else {
                    Log.d("================",videoURL);
                    videoView.start();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attend:
                Intent intentAttend = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + "/home1.php"));
                startActivity(intentAttend);
                break;

            case R.id.text_left_menu:
                finish();
                break;
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();                                 //먼저 부모객체에 대한 소멸자 동작
        // Covers the case where the screen closes before onPrepared ran, so the dialog is not left
        // attached to a destroyed window.
        progressDialog.dismiss();
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
    }

    // 화면이 멈출 때
    @Override
    protected void onPause() {
        // 상위 클래스의 onPause 호출
        super.onPause();

        // 재생 위치 저장
        SharedPreferences prefs = getSharedPreferences("pref",MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a decimal string of milliseconds, and commit writes synchronously. For
        // example, media number 42 paused at 15300 ms stores "15300" under "media_42".
        editor.putString("media_"+media_no, videoView.getCurrentPosition() + "");
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 저장된 재생 위치 불러오기
        SharedPreferences prefs = getSharedPreferences("pref",MODE_PRIVATE);
        // A media number with nothing saved yields "0", so playback starts from the beginning.
        // onResume also runs right after onCreate, so the saved position is applied on first open.
        String posi = prefs.getString("media_"+ media_no,"0");

        videoView.requestFocus();
        videoView.seekTo(Integer.parseInt(posi));
        // Registered again on each resume, replacing the previous listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
            @Override
            public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                // Only non-"l" types save their position and show the toast, but every error hides
                // the dialog and closes the screen. Returning true tells VideoView the error is
                // handled, so it shows no dialog of its own and skips the completion listener.
                if(!videoType.equals("l")){
                    SharedPreferences prefs = getSharedPreferences("pref",MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("media_"+ media_no, videoView.getCurrentPosition() + "");
                    editor.commit();
                    Toast.makeText(getBaseContext(), "영상을 재생할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
                progressDialog.hide();
                finish();
                return true;
            }
        });
    }
}

package kr.co.dralevia.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.dralevia.app.socket.PacketBuffer;
import kr.co.dralevia.app.socket.SocketClient;
import kr.co.dralevia.app.socket.SocketClientListener;

/**
 * Lobby opened once the socket connects. While in front it is the socket client's listener and
 * shows the user number read from each received packet.
 */
public class LobbyActivity extends AppCompatActivity implements View.OnClickListener, SocketClientListener {

    private TextView textCenter;
    private TextView textLeft;
    private TextView textUserNo;
    private SocketClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lobby);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        textUserNo = (TextView) findViewById(R.id.text_user_no);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textLeft.setOnClickListener(this);

        textCenter.setText("로비");

        // The client is fetched here, and this screen becomes its listener in onResume.
        client = SocketClient.getInstance();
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

    /**
     * Setting the listener on every resume makes this screen the listener again after another
     * screen has set itself in its place.
     */
    @Override
    public void onResume() {
        super.onResume();
        client.setListener(this);
    }

    @Override
    public void onConnected() {
    }

    /**
     * The payload starts after the 6-byte header, and its first int is the user number.
     */
    @Override
    public void onReceived(byte[] data, int length) {
        PacketBuffer packetBuffer = new PacketBuffer();
        packetBuffer.setBuffer(data, 6);
        int userNo = packetBuffer.readInt();
        textUserNo.setText("사용자 번호: " + userNo);
    }

    @Override
    public void onConnectFailure() {
        Toast.makeText(this, "Could not connect to Server", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnected() {
        Toast.makeText(this, "서버와 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnectFailure() {
    }
}

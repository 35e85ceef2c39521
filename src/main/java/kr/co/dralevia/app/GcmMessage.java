package kr.co.dralevia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Push message screen. MainActivity starts it from the application context with the "title" and
 * "msg" extras, and the OK button closes it.
 */
public class GcmMessage extends AppCompatActivity implements View.OnClickListener {

    private TextView textTitle, textMsg;
    private Button buttonOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcm);

        textTitle = (TextView) findViewById(R.id.text_title);
        textMsg = (TextView) findViewById(R.id.text_msg);
        buttonOk = (Button) findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(this);

        // 전송받은 제목과 메시지 표시
        Intent intent = getIntent();
        textTitle.setText(intent.getStringExtra("title"));
        textMsg.setText(intent.getStringExtra("msg"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                finish();
                break;
        }
    }
}

package kr.co.dralevia.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Settings screen. The push and LTE choices are stored as "true"/"false" under "isPush" and
 * "isLte" in the "pref" preferences, which MainActivity reads at startup, and in
 * GlobalApplication. The push choice is also sent to setting.php.
 */
public class SettingView extends AppCompatActivity implements View.OnClickListener {

    private CheckBox checkPush, checkLte;
    private TextView textCenter;
    private TextView textLeft;
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        checkPush = (CheckBox) findViewById(R.id.check_push);
        checkLte = (CheckBox) findViewById(R.id.check_lte);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textLeft.setOnClickListener(this);

        textCenter.setText("설정");

        globalApplication = (GlobalApplication) getApplication();

        // The boxes are set before the listeners are attached, so this does not count as a change.
        checkPush.setChecked(globalApplication.getIsPush());
        checkLte.setChecked(globalApplication.getIsLte());

        checkPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save("isPush", isChecked);
                globalApplication.setIsPush(isChecked);
                sendPush(isChecked);
            }
        });
        checkLte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save("isLte", isChecked);
                globalApplication.setIsLte(isChecked);
            }
        });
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

    /** 설정값을 "pref"에 "true"/"false" 문자열로 저장 */
    private void save(String key, boolean value) {
        SharedPreferences pref = getSharedPreferences("pref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value ? "true" : "false");
        editor.commit();
    }

    /**
     * Sends the push choice for this device on a worker thread. A return of "1" is reported on the
     * UI thread.
     */
    private void sendPush(final boolean isPush) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DataCenter> arraySetting = new ParsingMedia().parsingData(getString(R.string.server_address) + "/setting.php?udid=" + getUdid() + "&push=" + (isPush ? "true" : "false"), "setting");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (arraySetting.size() > 0 && "1".equals(arraySetting.get(0).getNo())) {
                            Toast.makeText(getApplicationContext(), "저장되었습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * ANDROID_ID, the same device id MainActivity sends.
     */
    public String getUdid() {
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

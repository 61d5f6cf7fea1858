/*
 * Lets the user edit the server host, port and app key and rebuilds the service base URL from
 * them, stored in the private "My_url" preferences file. onCreate fills the three fields from the
 * saved values or built-in defaults. The save button writes them back and also updates the static
 * Urls fields, so the running process uses the new address at once. SplashActivity reads the same
 * keys on later launches, and tapping the image just finishes the activity.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obravia.tandablue.R;
import com.obravia.tandablue.utils.http.Urls;

public class SettingActivity extends Activity implements View.OnClickListener{

    private Button bt;
    private EditText ed_ip;
    private EditText ed_num;
    private EditText ed_appkey;
    private ImageView img;
    /**
     * Created once in onCreate and reused by every save, so all five keys go out in one commit.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actitity_setting);
        ed_ip = (EditText) findViewById(R.id.url_ip);
        ed_num = (EditText) findViewById(R.id.url_num);
        ed_appkey = (EditText) findViewById(R.id.url_Appkey);

        bt = (Button) findViewById(R.id.url_bt);
        img = (ImageView) findViewById(R.id.url_black);

        preferences = getSharedPreferences("My_url", MODE_PRIVATE);
        editor = preferences.edit();
        // These defaults mirror the ones in SplashActivity.initUrl, so an untouched screen shows
        // what the app is already using.
        ed_ip.setText(preferences.getString("url_ip","www.iot-platform.example"));
        ed_num.setText(preferences.getString("url_num","5000"));
        ed_appkey.setText(preferences.getString("url_appkey","YOUR_APP_KEY"));
        img.setOnClickListener(this);
        bt.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.url_bt:
                save(ed_ip.getText().toString(), ed_num.getText().toString(), ed_appkey.getText().toString());
                break;
            case R.id.url_black:
                finish();
                break;
        }
    }

    private void save(String ip, String num, String appkey) {
        String url = "http://" + ip + ":" + num + "/Brilabex/Things/AppServiceThing/Services/";
        editor.putString("url_ip", ip);
        editor.putString("url_num", num);
        editor.putString("url", url);
        editor.putString("url_appkey", appkey);
        editor.putString("url_id","http://" + ip + ":" + num);
        // commit writes synchronously, so the values are persisted before the static fields change
        // and the success toast appears.
        editor.commit();
        // Urls holds static fields, so requests made later in this process pick up the new base
        // without going back through the splash screen.
        Urls.BASE = url;
        Urls.Appkey = appkey;
        Urls.Ip = "http://" + ip + ":" + num;
        Log.i("TAG","URL:"+Urls.BASE);
        Toast.makeText(SettingActivity.this, "配置成功", Toast.LENGTH_SHORT).show();
    }
}

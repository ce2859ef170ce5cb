package example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;

/**
 * The game's part, and no more: it writes the SDK's settings, hands the SDK a Handler that prints
 * every message, asks for the login state and the balance, and shows the login page.
 */
public class ExampleHostActivity extends Activity {
    private final Handler sdkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("SDK -> host: what=" + msg.what + " arg1=" + msg.arg1 + " arg2=" + msg.arg2 + " obj=" + msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("play_game_config", MODE_PRIVATE).edit()
                .putString("app_id", getIntent().getStringExtra("app_id"))
                .putString("app_secret", getIntent().getStringExtra("app_secret"))
                .putString("server_url", getIntent().getStringExtra("server_url"))
                .commit();
        PlayGCStaticLibManager.checkLoginManager(this, sdkHandler);
        PlayGCStaticLibManager.httpRequestManager(this, 606, 607, getResources(), null, sdkHandler);
        FrameLayout root = new FrameLayout(this);
        root.addView(PlayGCStaticLibManager.getComponentView(this, this, 101, getResources(), sdkHandler, null));
        setContentView(root);
    }
}

package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CoinPlatformStandIn;

/**
 * Starts the stand-in coin platform, then runs the example host under Robolectric for a few
 * seconds and lets it print what the SDK sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostMain {
    @Test
    public void run() throws Exception {
        CoinPlatformStandIn standIn = CoinPlatformStandIn.start();
        standIn.addAccount("player@example.com", "123456");
        System.out.println("stand-in coin platform at " + standIn.url());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class)
                .putExtra("app_id", "game01").putExtra("app_secret", standIn.appSecret())
                .putExtra("server_url", standIn.url());
        Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        standIn.stop();
    }
}

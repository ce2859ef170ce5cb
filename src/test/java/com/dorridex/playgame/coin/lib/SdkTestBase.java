/*
 * Gives every test a fresh host. setUpHost clears the SDK singletons, builds an application and
 * activity under Robolectric, starts standIn and points the play_game_config preferences at it;
 * stopStandIn shuts the server down afterwards. The host Handler records each message the SDK
 * sends. The await, awaitMessage, find and settle helpers run the main looper so those messages
 * arrive while a test waits. The other helpers fake SIM and network state, store a login, and
 * open, fill in and read the SDK's pages.
 */
package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CoinPlatformStandIn;

/**
 * Runs each test as a host would: a fresh application with the "play_game_config" preferences,
 * the stand-in server, and a Handler that records what the SDK sends to the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected Activity activity;
    protected CoinPlatformStandIn standIn;
    /**
     * Filled by the host handler on the main looper, which runs only inside await or settle, so
     * tests can read and clear the list between those calls.
     */
    protected final List<Message> messages = new ArrayList<Message>();
    protected final Handler host = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original once handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUpHost() throws Exception {
        // Each listed class keeps a static field named instance. Setting it to null means no
        // object from an earlier test, bound to another application or server, is reused.
        for (String singleton : new String[] {"account.PayPrefs", "account.CoinRequestManager",
                "account.PlayGCFloatView", "account.PayManager", "util.DeviceInfo", "download.DownloadManager"}) {
            Field field = Class.forName("com.dorridex.playgame.coin.lib." + singleton).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        standIn = CoinPlatformStandIn.start();
        // Written after standIn starts, because the secret and both server URLs come from it.
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit()
                .putString("app_id", "game01").putString("app_secret", standIn.appSecret())
                .putString("server_url", standIn.url()).putString("secure_server_url", standIn.secureUrl()).commit();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    protected void simReady(String imsi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The permission lets the SDK read the IMSI and device ID. The device ID is fixed, and the
        // device report test asserts it.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId(imsi);
        shadowOf(tm).setDeviceId("860000000000001");
    }

    protected void simAbsent() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the SDK treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected String pref(String key) {
        // Missing keys read as an empty string.
        return app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).getString(key, "");
    }

    protected void click(View page, int id) {
        page.findViewById(id).performClick();
    }

    protected void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    protected String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    protected String toast() {
        // String.valueOf gives the text "null" instead of throwing when there is no toast text to
        // compare.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected void logIn(String account) {
        // Reuses the standIn account or creates one with password 123456, then stores IS_LOGINED
        // and its credentials as a completed login would.
        CoinPlatformStandIn.Account a = standIn.account(account);
        if (a == null) {
            a = standIn.addAccount(account, "123456");
        }
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_LOGINED", true).putString("account_name", a.name)
                .putString("MMid", a.mmid).putString("auth_code", a.authCode).commit();
    }

    protected View page(int code, ArrayList list) {
        // code picks the page: in these tests 101 is login, 102 rapid login, 103 register, 401 pay
        // and 405 web payment. list carries the page's input, or null.
        return PlayGCStaticLibManager.getComponentView(app, activity, code, app.getResources(), host, list);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void await(Callable<Boolean> condition) throws Exception {
        // Each pass idles the main looper so posted messages are delivered, then checks the
        // condition. The 20 ms sleep lets background request threads progress. After ten seconds
        // the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected Message awaitMessage(final int what, final int arg1) throws Exception {
        await(() -> find(what, arg1) != null);
        // Returns the first matching message, looked up again after the wait.
        return find(what, arg1);
    }

    protected Message find(int what, int arg1) {
        for (Message m : messages) {
            // Matches on what and arg1 only; checking arg2 and obj is left to the caller.
            if (m.what == what && m.arg1 == arg1) {
                return m;
            }
        }
        return null;
    }

    protected void settle() throws Exception {
        // Used when a test asserts that nothing more arrives: a fixed 300 ms lets background work
        // finish, then one idle delivers whatever it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks the request layer beneath the SDK entry points. One test makes a full balance round trip
 * through standIn. The others check the result codes RequestManager gives its callback when the
 * reply is refused or the server cannot be reached. Those two failure tests share requestBalance,
 * which issues one B140 request and waits until a code has been collected.
 */
package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Message;

import com.dorridex.playgame.coin.lib.account.PayPrefs;
import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.model2.UserInfoResponse;
import com.dorridex.playgame.coin.lib.net.RequestManager;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class ProtocolTest extends SdkTestBase {

    @Test
    public void balanceRequestMakesAnEncryptedRoundTrip() throws Exception {
        logIn("rich@example.com");
        standIn.credit("rich@example.com", 250);

        // The answer comes back with arg2 607 and the balance as strings. standIn read the
        // logged-in account's MMid from the request.
        PlayGCStaticLibManager.httpRequestManager(app, 606, 607, app.getResources(), null, host);

        Message m = awaitMessage(20010, 9026);
        assertEquals(607, m.arg2);
        assertEquals(Arrays.asList("0", "250"), m.obj);
        assertEquals(standIn.account("rich@example.com").mmid, standIn.requests("B140").get(0).get("mmId"));
    }

    /**
     * Filled from the callback's thread and read from the test thread, hence the locks around each
     * access.
     */
    private final List<String> codes = new ArrayList<String>();

    private void requestBalance() throws Exception {
        // Creates the PayPrefs instance for this application first, since setUpHost cleared it.
        PayPrefs.getInstance(app);
        List params = new ArrayList();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("bizCode", "B140"));
        params.add(new BasicNameValuePair("appId", "game01"));
        params.add(new BasicNameValuePair("mmId", "mm1000"));
        RequestManager.getInstance().request(new ResultCallback() {
            @Override
            public void onResult(String action, String code, String info, Object result) {
                synchronized (codes) {
                    codes.add(code);
                }
            }
        }, 0, "balance", params, new UserInfoResponse());
        await(() -> {
            synchronized (codes) {
                return !codes.isEmpty();
            }
        });
    }

    @Test
    public void replySignedWithAnotherSecretIsRejected() throws Exception {
        // A freshly generated RSA public key, Base64-encoded, replaces app_secret. It therefore
        // differs from the secret standIn uses, and the reply is refused with -100101.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String otherSecret = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit()
                .putString("app_secret", otherSecret).commit();

        requestBalance();

        assertEquals(Arrays.asList("-100101"), codes);
    }

    @Test
    public void unreachableServerAnswersMinusOne() throws Exception {
        int port;
        // Binding to port 0 gets a free port, and closing it at once leaves nothing listening
        // there, so the connection fails and the callback gets "-1".
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:" + port).commit();

        requestBalance();

        assertEquals(Arrays.asList("-1"), codes);
    }
}

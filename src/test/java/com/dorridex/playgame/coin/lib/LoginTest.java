/*
 * Drives the login, rapid-login and registration flows through PlayGCStaticLibManager, either by
 * filling in and clicking pages built with page() or by calling checkLoginManager and
 * httpRequestManager directly. Each test then checks three things: what reached the host handler
 * (what 20010 or 20011 with an arg1 code), what was written to the play_game_config preferences,
 * and which bizCode requests standIn received. When the SDK opens a page for the host, it sends
 * what 20011, arg1 10003, with the page code (101, 102 or 103, the same codes page() accepts) in
 * arg2. SIM, network and stored-login state are set up beforehand through the SdkTestBase helpers.
 */
package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgc_static_lib.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import standin.CoinPlatformStandIn;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginPageIsBuiltFromTheConfigAndWaitsForAPassword() {
        // Only the account name is stored, without IS_LOGINED, so the page is a fresh login page
        // with the name filled in.
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit()
                .putString("account_name", "player@example.com").commit();

        View page = page(101, null);

        EditText account = (EditText) page.findViewById(R.id.account_edt);
        TextView login = (TextView) page.findViewById(R.id.do_activate);
        assertEquals("player@example.com", account.getText().toString());
        // The login button follows the password field: it is unclickable while code_edt is empty,
        // clickable once it has text, and unclickable again when it is cleared.
        assertFalse(login.isClickable());
        type(page, R.id.code_edt, "123456");
        assertTrue(login.isClickable());
        type(page, R.id.code_edt, "");
        assertFalse(login.isClickable());
    }

    @Test
    public void checkLoginWithoutAccountOrSimOpensTheLoginPage() throws Exception {
        simAbsent();

        // With no SIM and no stored account, the SDK opens page 101 without contacting the server,
        // so requests stays empty.
        PlayGCStaticLibManager.checkLoginManager(app, host);

        assertEquals(101, awaitMessage(20011, 10003).arg2);
        assertTrue(standIn.requests.isEmpty());
    }

    @Test
    public void checkLoginLogsInTheStoredAccount() throws Exception {
        // standIn knows this account, and the stored name makes checkLoginManager look it up by
        // account (queryType "account" in B145) and store the returned auth code and MMid.
        CoinPlatformStandIn.Account known = standIn.addAccount("known@example.com", "123456");
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit()
                .putString("account_name", "known@example.com").commit();

        PlayGCStaticLibManager.checkLoginManager(app, host);

        awaitMessage(20010, 9009);
        assertEquals(known.authCode, pref("auth_code"));
        assertEquals(known.mmid, pref("MMid"));
        assertEquals("account", standIn.requests("B145").get(0).get("queryType"));
    }

    @Test
    public void checkLoginWithAnUnknownSimOpensRapidLogin() throws Exception {
        // A ready SIM with no stored account makes the B145 lookup go by IMSI (queryInfo); standIn
        // has no account for it, so page 102 opens.
        simReady("46001123456789");

        PlayGCStaticLibManager.checkLoginManager(app, host);

        assertEquals(102, awaitMessage(20011, 10003).arg2);
        assertEquals("46001123456789", standIn.requests("B145").get(0).get("queryInfo"));
    }

    @Test
    public void checkLoginOfflineFollowsTheImsiRule() throws Exception {
        // Offline, no request is made and the IMSI alone picks the page: the two IMSIs differ only
        // in their fifth digit and lead to 102 and 101. Here the code arrives in obj rather than
        // arg2. Both calls run before settle, so messages keeps them in call order.
        offline();
        simReady("46001123456789");
        PlayGCStaticLibManager.checkLoginManager(app, host);
        simReady("46000123456789");
        PlayGCStaticLibManager.checkLoginManager(app, host);
        settle();

        assertEquals(2, messages.size());
        assertEquals(102, messages.get(0).obj);
        assertEquals(101, messages.get(1).obj);
    }

    @Test
    public void checkLoginWhenLoggedInWithoutSimAnswersAtOnce() throws Exception {
        simAbsent();
        logIn("known@example.com");

        // A stored login with no SIM is answered with 9009 at once, without any B145 request.
        PlayGCStaticLibManager.checkLoginManager(app, host);

        awaitMessage(20010, 9009);
        assertTrue(standIn.requests.isEmpty());
    }

    @Test
    public void loginPageLogsIn() throws Exception {
        CoinPlatformStandIn.Account known = standIn.addAccount("known@example.com", "654321");
        View page = page(101, null);
        type(page, R.id.account_edt, "known@example.com");
        type(page, R.id.code_edt, "654321");

        // A correct name and password end in 9006 and leave the same three preferences that a
        // stored login has.
        click(page, R.id.do_activate);

        awaitMessage(20010, 9006);
        assertEquals("known@example.com", pref("account_name"));
        assertEquals(known.mmid, pref("MMid"));
        assertEquals(known.authCode, pref("auth_code"));
    }

    @Test
    public void loginPageRefusals() throws Exception {
        standIn.addAccount("known@example.com", "654321");
        View page = page(101, null);

        // With both fields empty the click is refused at once with a synchronous toast. The wrong
        // password needs a round trip, so its toast is awaited, and no 9006 may follow.
        click(page, R.id.do_activate);
        assertEquals("请输入账户名！", toast());

        type(page, R.id.account_edt, "known@example.com");
        type(page, R.id.code_edt, "000000");
        click(page, R.id.do_activate);
        await(() -> "账号或密码错误！".equals(toast()));
        assertNull(find(20010, 9006));

        // The register button hands page 103 to the host.
        click(page, R.id.to_register_bt);
        assertEquals(103, awaitMessage(20011, 10003).arg2);
    }

    @Test
    public void rapidLoginRegistersTheAccount() throws Exception {
        simReady("46001123456789");
        View page = page(102, null);
        type(page, R.id.account_edt, "quick@example.com");

        // Rapid login creates the account on standIn and answers 9026 with a list whose first
        // element is "0"; the new account's MMid is what gets stored.
        click(page, R.id.rapid_login_bt);

        Message m = awaitMessage(20010, 9026);
        assertEquals("0", ((List) m.obj).get(0));
        assertEquals("一键登录成功!", toast());
        assertEquals("quick@example.com", pref("account_name"));
        assertEquals(standIn.account("quick@example.com").mmid, pref("MMid"));
    }

    @Test
    public void rapidLoginFailureAnswersMinusOne() throws Exception {
        simReady("46001123456789");
        View page = page(102, null);
        type(page, R.id.account_edt, "quick@example.com");
        // Stopping standIn makes the request fail, which the SDK reports as "-1" in the same 9026
        // list.
        standIn.stop();

        click(page, R.id.rapid_login_bt);

        assertEquals("-1", ((List) awaitMessage(20010, 9026).obj).get(0));
    }

    @Test
    public void registerPageRegisters() throws Exception {
        simReady("46001123456789");
        View page = page(103, null);
        type(page, R.id.email_edt, "new@example.com");
        type(page, R.id.password_edt, "123456");
        type(page, R.id.confirm_password_edt, "123456");

        // Registration answers 9006 like a login and stores the new account.
        click(page, R.id.register_bt);

        awaitMessage(20010, 9006);
        assertEquals("注册成功!", toast());
        assertEquals("new@example.com", pref("account_name"));
        assertEquals(standIn.account("new@example.com").mmid, pref("MMid"));
    }

    @Test
    public void registerPageRejectsBadInputAndGoesBack() throws Exception {
        View page = page(103, null);
        // Each row holds an email, a password, a confirmation and the expected toast: first a
        // malformed email, then a three-character password, then passwords that differ.
        String[][] inputs = {{"not-an-email", "123456", "123456", "邮箱输入有误!"},
                {"new@example.com", "123", "123", "密码输入有误！"},
                {"new@example.com", "123456", "654321", "确认密码和密码输入不一致"}};
        for (String[] input : inputs) {
            type(page, R.id.email_edt, input[0]);
            type(page, R.id.password_edt, input[1]);
            type(page, R.id.confirm_password_edt, input[2]);
            click(page, R.id.register_bt);
            assertEquals(input[3], toast());
        }
        // Rejected input reaches neither the server nor the host; only the back button sends a
        // message, with arg1 10001.
        click(page, R.id.back_bt);
        settle();

        assertTrue(standIn.requests.isEmpty());
        assertEquals(1, messages.size());
        assertEquals(10001, messages.get(0).arg1);
    }

    @Test
    public void userInfoRequestsStoreTheLoginAndOpenThePage() throws Exception {
        CoinPlatformStandIn.Account known = standIn.addAccount("known@example.com", "123456");
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit()
                .putString("account_name", "known@example.com").commit();

        // Request 601 stores the login of the account named in the preferences and opens a page
        // (10003); request 602 then answers with what 20011, arg1 201.
        PlayGCStaticLibManager.httpRequestManager(app, 601, 0, app.getResources(), null, host);
        awaitMessage(20011, 10003);
        PlayGCStaticLibManager.httpRequestManager(app, 602, 0, app.getResources(), null, host);
        awaitMessage(20011, 201);

        assertEquals(known.mmid, pref("MMid"));
        assertEquals(known.authCode, pref("auth_code"));
    }

    @Test
    public void userInfoReplyWithoutTheLoginEndsIn9014() throws Exception {
        simReady("46001123456789");

        // With a SIM but no stored account, standIn finds no login, so the reply ends in
        // 20010/9014 and no page is opened.
        PlayGCStaticLibManager.httpRequestManager(app, 601, 0, app.getResources(), null, host);

        awaitMessage(20010, 9014);
        assertNull(find(20011, 10003));
    }

    @Test
    public void deviceReportNamesTheOperatorFromTheImsi() throws Exception {
        simReady("46001123456789");
        logIn("known@example.com");

        // Request 603 sends a B131 report whose params field is a JSON object. The operator name
        // is derived from the IMSI, and the IMEI is the fixed one that simReady sets. Nothing is
        // posted to the host.
        PlayGCStaticLibManager.httpRequestManager(app, 603, 0, app.getResources(), null, host);

        await(() -> !standIn.requests("B131").isEmpty());
        JSONObject report = new JSONObject(standIn.requests("B131").get(0).get("params"));
        assertEquals("中国联通", report.getString("carrierOperator"));
        assertEquals("46001123456789", report.getString("imsi"));
        assertEquals("860000000000001", report.getString("imei"));
        settle();
        assertTrue(messages.isEmpty());
    }
}

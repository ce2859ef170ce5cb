/*
 * Exercises the wallet pages against the in-memory platform in standIn: the balance page 304, the
 * coin-giving page 404 and the recharge page 403. Before each test a logged-in player holds 250
 * coins and a second account exists to receive gifts. Tests drive views with type and click, wait
 * for asynchronous results with await, awaitMessage and settle, then check toasts, page texts,
 * posted messages, and the accounts, orders and requests that standIn recorded. A recharge follows
 * a fixed order: pick a grid amount, optionally pick a channel, press btn_recharge, then read the
 * reply's obj list.
 */
package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.util.PayConfig;
import com.dorridex.playgc_static_lib.R;
import com.dravetec.util.Signer;

import org.junit.Before;
import org.junit.Test;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletTest extends SdkTestBase {

    @Before
    public void richPlayer() {
        logIn("player@example.com");
        // An account's coin field starts at 0, so after this credit the player holds 250.
        standIn.credit("player@example.com", 250);
        // The receiver for gifts; it is given a password so it exists as a normal account.
        standIn.addAccount("friend@example.com", "123456");
    }

    @Test
    public void myWealthShowsTheBalanceAndOpensThePages() throws Exception {
        final View page = page(304, null);
        // The balance arrives after the page is built, so the test polls until the text shows it.
        await(() -> text(page, R.id.user_coin).contains("250"));

        assertEquals("player@example.com", text(page, R.id.user_account));
        // The page shows total flow 100 and available flow 40, and the bar shows what was used:
        // 100 − 40 = 60.
        assertEquals("总流量100M,可用流量40M", text(page, R.id.desc_txt));
        assertEquals(60, ((ProgressBar) ((LinearLayout) page.findViewById(R.id.progressBar_layout)).getChildAt(0)).getProgress());
        // Each click posts a message with arg1 10003 and the target page id in arg2. Pages 403 and
        // 404 also receive the balance "250" as a one-item list in obj; 406's obj is not checked.
        click(page, R.id.layout3);
        click(page, R.id.layout4);
        click(page, R.id.layout5);
        settle();
        List<Message> opened = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.arg1 == 10003) {
                opened.add(m);
            }
        }
        assertEquals(3, opened.size());
        assertEquals(403, opened.get(0).arg2);
        assertEquals(Arrays.asList("250"), opened.get(0).obj);
        assertEquals(404, opened.get(1).arg2);
        assertEquals(Arrays.asList("250"), opened.get(1).obj);
        assertEquals(406, opened.get(2).arg2);
    }

    private View turnCoin() {
        // Passes the balance as a one-item list, the same argument the balance page sends when it
        // opens page 404.
        return page(404, new ArrayList(Arrays.asList("250")));
    }

    @Test
    public void givingCoinsLowersTheBalance() throws Exception {
        final View page = turnCoin();
        type(page, R.id.account_et, "friend@example.com");
        type(page, R.id.coin_et, "50");

        click(page, R.id.sure_bt);

        // 250 − 50 = 200. The updated text prints as a double ("200.0"), while the initial text
        // was "250".
        await(() -> "200.0".equals(text(page, R.id.coin_txt)));
        assertEquals("您的好友已收到您的爱心，正在热泪盈眶中...", toast());
        assertEquals(200, standIn.account("player@example.com").coin);
        assertEquals(50, standIn.account("friend@example.com").coin);
    }

    @Test
    public void givingCoinsRejectsBadInput() throws Exception {
        View page = turnCoin();
        // Each row gives a receiver, an amount and the expected toast: empty receiver, empty
        // amount, a leading zero, and 251, one coin over the 250 balance.
        String[][] inputs = {{"", "50", "请输入接收用户!"}, {"friend@example.com", "", "请输入转赠金额!"},
                {"friend@example.com", "050", "请输入正确的金额!"}, {"friend@example.com", "251", "转赠金额超出您的余额!"}};
        for (String[] input : inputs) {
            type(page, R.id.account_et, input[0]);
            type(page, R.id.coin_et, input[1]);
            click(page, R.id.sure_bt);
            assertEquals(input[2], toast());
        }
        // The receiver field still holds the last row's valid account, so with 50 coins only the
        // lost connection blocks the gift.
        offline();
        type(page, R.id.coin_et, "50");
        click(page, R.id.sure_bt);
        assertEquals("无法连接网络,请检查网络设置!", toast());
        settle();

        // None of the rejected attempts reached the server or posted a message.
        assertTrue(standIn.requests.isEmpty());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void givingCoinsToAnUnknownUserIsRefused() throws Exception {
        View page = turnCoin();
        type(page, R.id.account_et, "nobody@example.com");
        type(page, R.id.coin_et, "50");

        click(page, R.id.sure_bt);

        // The refusal arrives asynchronously, and afterwards the displayed balance is still the
        // unchanged "250".
        await(() -> "用户不存在！".equals(toast()));
        assertEquals("250", text(page, R.id.coin_txt));
    }

    /**
     * amountPosition is a grid position and channel is the id of a channel row to click; 0 keeps
     * the default channel, which test 246 shows is Unicom. Positions traced below: 1 → 5 yuan, 2 →
     * 10 yuan, 3 → 20 yuan, and 6 → over 50 yuan.
     */
    private View recharge(int amountPosition, int channel) {
        View page = page(403, new ArrayList(Arrays.asList("250")));
        GridView grid = (GridView) page.findViewById(R.id.amountCharge);
        // Uses a null view, with both position and id set to the grid position.
        grid.performItemClick(null, amountPosition, amountPosition);
        if (channel != 0) {
            click(page, channel);
        }
        return page;
    }

    private Message rechargeReply(View page, int what) throws Exception {
        click(page, R.id.btn_recharge);
        // Presses recharge and blocks until the reply message keyed by 20011 and the given code
        // arrives.
        return awaitMessage(20011, what);
    }

    @Test
    public void rechargePreviewsTheBalanceAndHandsOverTheUnicomIntent() throws Exception {
        View page = recharge(2, 0);
        // Position 2 is 10 yuan for 100 wo点, so the preview shows 250 + 100 = 350.
        assertEquals("充值完成wo点:350", text(page, R.id.coin_txt_after));

        List reply = (List) rechargeReply(page, 10005).obj;

        // The obj list holds the 11-character trade number, then the Intent for the Unicom
        // payment.
        String tradeNo = (String) reply.get(0);
        assertEquals(11, tradeNo.length());
        Intent intent = (Intent) reply.get(1);
        assertEquals("10", intent.getStringExtra("money"));
        assertEquals("100wo点", intent.getStringExtra("productName"));
        // The server-side order carries the same trade number, the unicom channel and 100 coins.
        assertEquals(tradeNo, standIn.orders().get(0).tradeNo);
        assertEquals("unicom", standIn.orders().get(0).channel);
        assertEquals(100.0, standIn.orders().get(0).coin, 0.001);
        assertEquals("示例游戏", PayConfig.appName);
    }

    @Test
    public void rechargeHandsOverASignedAlipayOrder() throws Exception {
        View page = recharge(3, R.id.rl_ali_pay);

        List reply = (List) rechargeReply(page, 10004).obj;

        String order = (String) reply.get(1);
        // The signature covers everything before `&sign="`, and at + 7 skips exactly those 7
        // characters. The Base64 value is URL-encoded, so it is decoded before SHA1withRSA
        // verification against PayConfig.publicKey.
        int at = order.indexOf("&sign=\"");
        String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(PayConfig.publicKey))));
        verifier.update(order.substring(0, at).getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
        assertTrue(order.contains("out_trade_no=\"" + reply.get(0) + "\""));
        // Position 3 is 20 yuan.
        assertTrue(order.contains("total_fee=\"20\""));
        assertEquals("alipay", standIn.orders().get(0).channel);
    }

    @Test
    public void rechargeOpensTheSignedMo9Page() throws Exception {
        View page = recharge(1, R.id.rl_mo9_pay);

        List reply = (List) rechargeReply(page, 10003).obj;

        // arg2 405 is the page that shows the mo9 payment.
        assertEquals(405, find(20011, 10003).arg2);
        String url = (String) reply.get(0);
        String payUrl = standIn.url() + "/platform_manage/mo9/pay.action?from=sdk&lang=zh&";
        assertTrue(url.startsWith(payUrl));
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : url.substring(payUrl.length()).split("&")) {
            // Skips empty pieces left by a doubled or trailing '&'.
            if (pair.isEmpty()) {
                continue;
            }
            params.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
        }
        assertEquals("5", params.get("amount"));
        assertEquals(reply.get(1), params.get("invoice"));
        // Recomputes the signature with the mo9 key over the parsed parameters and compares it
        // with the URL's sign value.
        assertEquals(Signer.sign(params, "mo9-sign-key"), params.get("sign"));
        assertEquals("back", reply.get(2));
    }

    @Test
    public void unicomRechargeOverFiftyIsRefused() throws Exception {
        // Position 6 exceeds the 50-yuan Unicom limit. Picking it already shows one toast, and
        // pressing recharge shows another; no request is sent and no (20011, 30010) message
        // appears.
        View page = recharge(6, 0);
        assertEquals("超出联通支付每日限额50元!", toast());

        click(page, R.id.btn_recharge);
        settle();

        assertEquals("超出联通支付每日限额50元,请选择其他支付方式!", toast());
        assertTrue(standIn.requests.isEmpty());
        assertNull(find(20011, 30010));
    }
}

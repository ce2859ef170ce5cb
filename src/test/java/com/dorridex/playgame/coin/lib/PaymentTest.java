/*
 * Exercises the pay page (401), the web payment page (405), direct pay, and the order-status and
 * balance requests, for a player who is logged in and credited 250 points before each test. Orders
 * are ten-element lists in the host's format. The asserted figures show one yuan equals 10 points,
 * so two goods at 1.5 cost 3.0 yuan, or 30 points. Outcomes are read from host messages: 9016
 * after paying from the balance; 20011 with 10004, 10005 or 10003 when a recharge is handed over;
 * 9032 for web payment results; and 9026 for request answers.
 */
package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgc_static_lib.R;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentTest extends SdkTestBase {

    @Before
    public void player() {
        logIn("player@example.com");
        standIn.credit("player@example.com", 250);
    }

    /** An order of two goods at the given price in yuan, as the game hands it in. */
    private static ArrayList order(String price) {
        // Element 5 is the product name and element 6 the quantity, as the page's "金币 x 2" shows.
        // Element 7 is the unit price, and element 1 is the order number that 9016 hands back.
        return new ArrayList(Arrays.asList("", "order-1", "", "示例游戏", "", "金币", "2", price, "g1", "note"));
    }

    private View payPage(String price) throws Exception {
        final View page = page(401, order(price));
        // The balance loads asynchronously; waiting for it to read 250 keeps the later assertions
        // from racing the load.
        await(() -> text(page, R.id.tv_balance).equals("250wo点"));
        return page;
    }

    @Test
    public void payPageShowsTheOrderAndPaysFromTheBalance() throws Exception {
        View page = payPage("1.5");
        assertEquals("金币 x 2", text(page, R.id.tv_productName));
        assertEquals("30wo点", text(page, R.id.tv_productPrice));
        // Two goods at 1.5 cost 3.0 yuan, shown as 30 points. With nothing paid yet, the least
        // charge is the whole 3.0. Ticking the balance box drops it to 0.0 and leaves 250 − 30 =
        // 220 points.
        assertEquals("￥3.0", text(page, R.id.tv_least_charge));
        ((CheckBox) page.findViewById(R.id.use_balance_box)).setChecked(true);
        assertEquals("￥0.0", text(page, R.id.tv_least_charge));
        assertEquals("220wo点", text(page, R.id.jieyu_how));

        click(page, R.id.pay_bt);

        // Paying from the balance sends B141 with orderMoney in points and debits the standIn
        // account to 220.
        assertEquals("order-1", awaitMessage(20010, 9016).obj);
        assertEquals(220, standIn.account("player@example.com").coin);
        assertEquals("30", standIn.requests("B141").get(0).get("orderMoney"));
    }

    @Test
    public void payPageRechargesAndHandsOverTheChosenChannel() throws Exception {
        View page = payPage("1.5");
        click(page, R.id.rl_ali_pay);

        // Choosing Alipay recharges the full 3.0 yuan. The reply list holds the trade number that
        // standIn recorded and a payment string with total_fee, and the recorded order carries the
        // game's order number and 30 points.
        click(page, R.id.pay_bt);

        List reply = (List) awaitMessage(20011, 10004).obj;
        assertTrue(((String) reply.get(1)).contains("total_fee=\"3.0\""));
        assertEquals(reply.get(0), standIn.orders().get(0).tradeNo);
        assertEquals("order-1", standIn.orders().get(0).orderNo);
        assertEquals("alipay", standIn.orders().get(0).channel);
        assertEquals(30.0, standIn.orders().get(0).coin, 0.001);
    }

    @Test
    public void payPageUnicomAmountIsRoundedUpToAFaceValue() throws Exception {
        View page = payPage("0.15");
        click(page, R.id.rl_unicom_pay);
        // Unicom charges in fixed face values, so 0.15 × 2 = 0.3 yuan is shown and charged as 0.5.
        assertEquals("￥0.5", text(page, R.id.tv_least_charge));

        click(page, R.id.pay_bt);

        Intent intent = (Intent) ((List) awaitMessage(20011, 10005).obj).get(1);
        assertEquals("0.5", intent.getStringExtra("money"));
    }

    @Test
    public void payPageRefusals() throws Exception {
        View page = payPage("1.5");
        // With neither a channel nor the balance chosen, the click is refused locally.
        click(page, R.id.pay_bt);
        assertEquals("请选择支付类型!", toast());

        ((CheckBox) page.findViewById(R.id.use_balance_box)).setChecked(true);
        // Emptying the balance on the server makes the pay request fail after it is sent, hence
        // the awaited toast and the absence of 9016.
        standIn.account("player@example.com").coin = 0;
        click(page, R.id.pay_bt);
        await(() -> "支付失败,请再来一次!".equals(toast()));
        assertNull(find(20010, 9016));

        // Offline, the click is refused before any request is made, so B141 still counts only the
        // earlier attempt.
        offline();
        click(page, R.id.pay_bt);
        assertEquals("无法连接网络，请检查网络设置！", toast());
        assertEquals(1, standIn.requests("B141").size());
    }

    private List<Message> results() {
        // Collects every 20010 message with arg1 9032, the web payment results, in arrival order.
        List<Message> found = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.what == 20010 && m.arg1 == 9032) {
                found.add(m);
            }
        }
        return found;
    }

    @Test
    public void paymentPageReportsTheReturnUrlAndCloses() throws Exception {
        // The list holds the URL to load and the trade number.
        View page = page(405, new ArrayList(Arrays.asList(standIn.url() + "/platform_manage/mo9/pay.action", "T123")));
        WebView web = (WebView) page.findViewById(R.id.payment_webview);
        assertEquals(standIn.url() + "/platform_manage/mo9/pay.action", shadowOf(web).getLastLoadedUrl());

        // A URL other than the return URL stays inside the web view (the client returns true). A
        // return URL with invoice=T123 closes the page with 10001 and produces one 9032 result
        // naming the trade number.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, standIn.url() + "/next"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, standIn.url() + "/return?invoice=T123");

        awaitMessage(20011, 10001);
        assertEquals(1, results().size());
        assertTrue(results().get(0).obj.toString().contains("tradeNum:\"T123\""));
    }

    @Test
    public void paymentPageBackReportsOrQueriesTheOrder() throws Exception {
        View page = page(405, new ArrayList(Arrays.asList(standIn.url() + "/pay", "T123")));
        // Before a PayResult URL has been seen, going back reports resultCode 3 without any
        // request. After one has been seen, going back sends one request to standIn, and a second
        // result follows.
        click(page, R.id.iv_back);
        settle();
        assertTrue(results().get(0).obj.toString().startsWith("{resultCode:\"3\""));
        assertTrue(standIn.requests.isEmpty());

        WebView web = (WebView) page.findViewById(R.id.payment_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, standIn.url() + "/PayResult");
        click(page, R.id.iv_back);
        await(() -> results().size() == 2);
        assertEquals(1, standIn.requests.size());
    }

    @Test
    public void paymentPageWithoutUrlReportsTwo() throws Exception {
        // An empty URL is reported at once with resultCode 2.
        page(405, new ArrayList(Arrays.asList("", "T123")));

        settle();

        assertTrue(results().get(0).obj.toString().startsWith("{resultCode:\"2\""));
    }

    private ArrayList directOrder(String price) {
        ArrayList order = order(price);
        // Hands the order straight to directPayManager, with no page, and returns it.
        PlayGCStaticLibManager.directPayManager(app, app.getResources(), host, order);
        return order;
    }

    @Test
    public void directPayUsesTheBalanceWhenItIsEnough() throws Exception {
        // The 250 points cover the 30-point order, so direct pay takes the balance and sends no
        // recharge.
        directOrder("1.5");

        assertEquals("order-1", awaitMessage(20010, 9016).obj);
        assertEquals(220, standIn.account("player@example.com").coin);
    }

    private void directPayDefault(String value) {
        // DirectPayDefault selects the recharge channel for direct pay. Tests that leave it unset
        // end with 10005, the Unicom message.
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit().putString("DirectPayDefault", value).commit();
    }

    @Test
    public void directPayRechargesThroughTheDefaultChannel() throws Exception {
        directPayDefault("2");
        directOrder("20");
        List alipay = (List) awaitMessage(20011, 10004).obj;
        // Two goods at 20 yuan are 400 points. The 250 balance leaves 150 points to pay, so Alipay
        // is asked for 15.00, and the Unicom message never appears.
        assertTrue(((String) alipay.get(1)).contains("total_fee=\"15.00\""));
        assertEquals(alipay.get(0), standIn.orders().get(0).tradeNo);
        assertNull(find(20011, 10005));
    }

    @Test
    public void directPayByMo9RecordsTheRechargeUnderTheInvoice() throws Exception {
        directPayDefault("3");
        directOrder("20");
        // With "3", the recharge opens page 405 with a list of the payment URL (carrying
        // amount=15.00) and the trade number, which standIn recorded under channel mo9.
        List mo9 = (List) awaitMessage(20011, 10003).obj;
        assertEquals(405, find(20011, 10003).arg2);
        assertTrue(((String) mo9.get(0)).contains("amount=15.00"));
        assertNull(find(20011, 10005));
        assertEquals(mo9.get(1), standIn.orders().get(0).tradeNo);
        assertEquals("mo9", standIn.orders().get(0).channel);
    }

    @Test
    public void directPayRechargesTheWholeTotalWhenTheBalanceIsRefused() throws Exception {
        // An MMid that standIn does not know makes the balance unusable. The recharge request B147
        // therefore asks for the whole 400.00 points, and the SDK shows the failure toast.
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit().putString("MMid", "unknown").commit();
        directOrder("20");

        await(() -> "初始化失败！".equals(toast()));
        assertEquals("400.00", standIn.requests("B147").get(0).get("coin"));
    }

    @Test
    public void directPayUnicomAmountIsRoundedUp() throws Exception {
        // 13.65 × 2 = 27.3 yuan, or 273 points. Less the 250 balance, that leaves 23 points, or
        // 2.30 yuan, rounded up to the 3.00 face value.
        directOrder("13.65");

        List reply = (List) awaitMessage(20011, 10005).obj;

        Intent intent = (Intent) reply.get(1);
        assertEquals("3.00", intent.getStringExtra("money"));
        assertEquals(reply.get(0), standIn.orders().get(0).tradeNo);
        assertEquals("unicom", standIn.orders().get(0).channel);
    }

    @Test
    public void orderStatusAndBalanceRequests() throws Exception {
        directOrder("20");
        awaitMessage(20011, 10005);
        String tradeNo = standIn.orders().get(0).tradeNo;
        messages.clear();

        // Code 604 asks for an order's status by trade number: "0" before, then "1" once standIn
        // marks it paid. messages is cleared before each call so awaitMessage cannot pick up the
        // previous answer.
        PlayGCStaticLibManager.httpRequestManager(app, 606, 604, app.getResources(), tradeNo, host);
        assertEquals(Arrays.asList("0", "0"), awaitMessage(20010, 9026).obj);
        standIn.markPaid(tradeNo);
        messages.clear();
        PlayGCStaticLibManager.httpRequestManager(app, 606, 604, app.getResources(), tradeNo, host);
        assertEquals(Arrays.asList("0", "1"), awaitMessage(20010, 9026).obj);
        messages.clear();
        // Code 607 asks for the balance; the expected 400 is the 250 credited plus the 150-point
        // recharge that was marked paid.
        PlayGCStaticLibManager.httpRequestManager(app, 606, 607, app.getResources(), null, host);
        assertEquals(Arrays.asList("0", "400"), awaitMessage(20010, 9026).obj);
    }

    @Test
    public void orderStatusAndBalanceRefusals() throws Exception {
        // An empty trade number is refused without any request, with "-1" and a message.
        PlayGCStaticLibManager.httpRequestManager(app, 606, 604, app.getResources(), "", host);
        assertEquals(Arrays.asList("-1", "订单号不存在"), awaitMessage(20010, 9026).obj);
        assertTrue(standIn.requests.isEmpty());

        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit().putString("MMid", "unknown").commit();
        messages.clear();
        PlayGCStaticLibManager.httpRequestManager(app, 606, 607, app.getResources(), null, host);
        // For an unknown MMid the balance answer is "-1" followed by an Integer 0, not a string.
        assertEquals(Arrays.asList("-1", 0), awaitMessage(20010, 9026).obj);
    }
}

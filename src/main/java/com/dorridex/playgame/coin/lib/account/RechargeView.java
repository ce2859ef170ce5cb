/*
 * Drives a recharge screen: the user picks an amount from a grid and one of three pay channels,
 * and the screen then creates an order and hands payment data to the host. init binds the views
 * and listeners, shows the balance and fills the amount grid. The recharge button validates the
 * choice and runs PrecheckTask, which calls submitRechargeOrder on success. That method sends the
 * order to the server with this object as the ResultCallback. onResult relays the outcome to
 * RechargeHandler, which on success calls dispatchPayChannel. Shared state orders the calls:
 * submitRechargeOrder sets orderId and shortOrderId, and dispatchPayChannel later reads them along
 * with amount and payChannel.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.adapter.AmountAdapter;
import com.dorridex.playgame.coin.lib.model.PayItem;
import com.dorridex.playgame.coin.lib.util.PayConfig;
import com.dorridex.playgame.coin.lib.util.RsaSigner;
import com.dorridex.playgame.coin.lib.model2.EmptyResult;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.util.NetworkUtil;
import com.dorridex.playgc_static_lib.R;
import com.dravetec.util.Signer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class RechargeView implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		ResultCallback {

	private GridView amountGrid;
	private Button rechargeButton;
	/**
	 * Only one of these three marks shows the selected drawable at a time, set by
	 * selectPayChannel.
	 */
	private ImageView unicomPayCheck;
	private ImageView aliPayCheck;
	private ImageView mo9PayCheck;

	/**
	 * Holds one PayItem per amountOptions entry in the same order, so a grid position indexes both
	 * lists.
	 */
	private List amountItems;
	private AmountAdapter amountAdapter;
	/**
	 * Money amounts offered in the grid; the coin value used in the order and the balance preview
	 * is ten times the amount.
	 */
	private int[] amountOptions = new int[] { 1, 5, 10, 20, 30, 50, 100 };
	/**
	 * True only while a grid item is selected, and required before the recharge button does
	 * anything.
	 */
	private boolean amountChosen = false;

	/**
	 * Module name sent with the order request and matched in onResult to pick out its reply.
	 */
	private final String rechargeAction = "do_recharger";

	// 支付通道: 1 联通, 2 支付宝, 3 mo9
	int payChannel = 1;
	/**
	 * Decimal string of the selected option, or "0" when none is selected. It is parsed with
	 * Integer.parseInt in several places.
	 */
	private String amount = "0";
	private final int unicomChannelCode = 1;
	/**
	 * Set by submitRechargeOrder from createOrderNumber. shortOrderId is its first 11 characters
	 * and serves as the trade number for channel 1.
	 */
	private String orderId;
	private String shortOrderId;
	Context context;
	Handler callbackHandler; // 回调主界面的Handler
	Resources resources;
	private final int alipayChannelCode = 2;
	private TextView coinBeforeText;
	private TextView coinAfterText;
	/**
	 * Must hold an integer string, since onItemClick adds to it with Integer.parseInt.
	 */
	private String coinBalance = "0";
	// 启动参数
	private ArrayList launchParams;

	// 充值余额前后显示
	private void showBalance(String beforeCoin, String afterCoin) {
		coinBeforeText.setText("当前账户wo点:" + beforeCoin);
		// When both values match, as init passes them, only the current balance line shows.
		if (beforeCoin.equals(afterCoin)) {
			coinAfterText.setVisibility(View.GONE);
		} else {
			coinAfterText.setVisibility(View.VISIBLE);
			coinAfterText.setText("充值完成wo点:" + afterCoin);
		}
	}

	public static RechargeView create() {
		return new RechargeView();
	}

	/**
	 * Built as a field initializer so it can keep a reference to this view. It receives message 1
	 * or 2 from onResult.
	 */
	private Handler resultHandler = new RechargeHandler(this);

	private void selectPayChannel(int channel) {
		// Both drawables are looked up by name in the library package on every call.
		int selected = resources.getIdentifier(
				"playgc_icon_pay_choose_on", "drawable", "com.dorridex.playgc_static_lib");
		int unselected = resources.getIdentifier(
				"playgc_icon_pay_choose_off", "drawable", "com.dorridex.playgc_static_lib");
		// The channel is stored before the icons change. A value outside 1 to 3 is stored but
		// leaves every icon as it was.
		payChannel = channel;
		switch (channel) {
		case unicomChannelCode:
			unicomPayCheck
					.setBackgroundDrawable(resources.getDrawable(selected));
			aliPayCheck
					.setBackgroundDrawable(resources.getDrawable(unselected));
			mo9PayCheck
					.setBackgroundDrawable(resources.getDrawable(unselected));
			break;
		case alipayChannelCode:
			unicomPayCheck
					.setBackgroundDrawable(resources.getDrawable(unselected));
			aliPayCheck.setBackgroundDrawable(resources.getDrawable(selected));
			mo9PayCheck
					.setBackgroundDrawable(resources.getDrawable(unselected));
			break;
		case 3:
			unicomPayCheck
					.setBackgroundDrawable(resources.getDrawable(unselected));
			aliPayCheck
					.setBackgroundDrawable(resources.getDrawable(unselected));
			mo9PayCheck.setBackgroundDrawable(resources.getDrawable(selected));
			break;
		}
	}

	// 开启mo9支付
	private void startMo9Payment(String orderId, String price) {
		// Signs the parameters before the sign field is added, so the signature does not cover
		// itself.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pay_to_email", PayConfig.moPayEmail);
		params.put("app_id", PayConfig.moPayAppId);
		params.put("version", "2.1");
		params.put("notify_url", PayConfig.moPayNotifyUrl);
		params.put("return_url", orderId);
		params.put("invoice", orderId);
		params.put("payer_id", PayPrefs.getInstance(context).getMmId());
		params.put("lc", PayConfig.moPayCountry);
		params.put("amount", price);// 支付金额
		params.put("currency", PayConfig.moPayCurrency);
		// Price must be an integer string. For example, "5" gives an item_name of "50" followed by
		// the product name.
		params.put("item_name", Integer.parseInt(price) * 10
				+ PayConfig.productName);
		String signStr = Signer.sign(params, PayConfig.moPayPrivateKey);
		params.put("sign", signStr);
		StringBuffer payParams = new StringBuffer();
		Set<String> pramsKeys = params.keySet();
		Iterator<String> itor = pramsKeys.iterator();
		// Pairs are appended as "&key=value" with UTF-8 URL-encoded values, in the map's iteration
		// order.
		while (itor.hasNext()) {
			String key = itor.next();
			String value;
			try {
				System.out.println(params.get(key));
				value = URLEncoder.encode(params.get(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Toast.makeText(context, "封装支付请求URL失败!", Toast.LENGTH_SHORT).show();
				// An encoding failure shows a toast, then aborts the payment by throwing.
				throw new IllegalArgumentException("封装支付请求URL失败.\t", e);
			}
			payParams.append("&" + key + "=" + value);
		}
		// Each of these config values must be non-empty; otherwise only a toast is shown and no
		// payment message is sent.
		if (!TextUtils.isEmpty(PayConfig.moPayEmail)
				&& !TextUtils.isEmpty(PayConfig.moPayAppId)
				&& !TextUtils.isEmpty(PayConfig.moPayNotifyUrl)
				&& !TextUtils.isEmpty(PayConfig.moPayCountry)
				&& !TextUtils.isEmpty(PayConfig.moPayCurrency)
				&& !TextUtils.isEmpty(PayConfig.moPayPrivateKey)) {
			String url = PayConfig.moPayUrl + "&" + payParams;
			Log.i("tag", "mo9支付请求url:" + url);
			// The host receives the URL at index 0, the order id at index 1 and "back" at index 2,
			// under code 10003 with the manager's flag.
			ArrayList webParams = new ArrayList();
			webParams.add(0, url);
			webParams.add(1, orderId);
			webParams.add(2, "back");
			MessageSender.send(callbackHandler, 20011,
					10003, PlayGCStaticLibManager.ACTIVITY_MONINE_FLAG, webParams);
		} else {
			Toast.makeText(context, "参数缺失!", Toast.LENGTH_SHORT).show();
		}

	}

	// 开启支付宝支付
	private void startAlipayPayment(String id, String titleText,
			String detailText, String price, String backUrl) {
		// The order string is RSA-signed with the configured private key. The URL-encoded
		// signature and sign type are then appended as quoted fields, and the result is sent to
		// the host under code 10004.
		String orderInfo = buildAlipayOrderString(id, titleText, detailText,
				price, backUrl);
		String sign = RsaSigner.sign(orderInfo, PayConfig.privateKey);
		sign = URLEncoder.encode(sign);
		String orderStr = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
				+ "sign_type=\"RSA\"";
		MessageSender.send(callbackHandler, 20011,
				10004, id, orderStr);
	}

	private void initAmountGrid() {
		// Items are created in amountOptions order so that grid positions map straight to amounts.
		amountItems = new ArrayList();
		for (int i = 0; i < amountOptions.length; i++) {
			PayItem item = new PayItem();
			item.setAmount(amountOptions[i]);
			amountItems.add(item);
		}
		amountAdapter = new AmountAdapter(context, resources);
		amountAdapter.replaceItems(amountItems);
		amountGrid.setAdapter(amountAdapter);
	}

	/**
	 * Joins a ten-character MMddHHmmss timestamp with a random int and keeps the first 15
	 * characters. For example, "0312143005" plus "1234567890" gives "031214300512345". The random
	 * int can be negative, so a '-' may appear.
	 */
	private String createOrderNumber() {
		SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String time = df.format(date);
		Random r = new Random();
		int s = r.nextInt();
		String orderNumber = time + s;
		orderNumber = orderNumber.substring(0, 15);
		return orderNumber;
	}

	public String buildAlipayOrderString(String id, String subject, String body,
			String price, String notifyUrl) {
		// Builds key="value" pairs joined by '&'. Each append first closes the previous value's
		// quote, which is why the string ends with a lone quote. Only the two URLs are
		// URL-encoded.
		StringBuilder orderInfo = new StringBuilder();
		orderInfo.append("partner=\"").append(PayConfig.defaultPartner);
		orderInfo.append("\"&out_trade_no=\"").append(id);
		orderInfo.append("\"&subject=\"").append(subject);
		orderInfo.append("\"&body=\"").append(body);
		orderInfo.append("\"&total_fee=\"").append(price);
		orderInfo.append("\"&notify_url=\"")
				.append(URLEncoder.encode(notifyUrl));
		// 接口名，固定值
		orderInfo.append("\"&service=\"mobile.securitypay.pay");
		// 参数编码，固定值
		orderInfo.append("\"&_input_charset=\"UTF-8");
		orderInfo.append("\"&return_url=\"")
				.append(URLEncoder.encode("http://m.alipay.com"));
		// 支付类型，固定值
		orderInfo.append("\"&payment_type=\"1");
		orderInfo.append("\"&seller_id=\"").append(PayConfig.defaultSeller);
		// 未付款交易的超时时间
		orderInfo.append("\"&it_b_pay=\"1m");
		orderInfo.append("\"");

		return new String(orderInfo);
	}

	public void submitRechargeOrder() {
		/**
		 * 后台充值者填接口 platform; //平台 bizCode; //业务代码 appId; //应用ID mmId; //移动ID
		 * goodsId; //物品ID goodsName; //物品名字 price; //物品价格（单个） goodsCount; //物品数目
		 * orderMoney; //订单金额 note; //订单备注 tradeNo; //商户流水号
		 */
		// 显示进度提示
		MessageSender.send(callbackHandler, 20011,
				30010, "正在提交充值订单");
		// Amount-related fields are sent as "0"; the order's value travels in the coin field.
		List parameters = new ArrayList();
		parameters.add(new BasicNameValuePair("platform", "android"));
		parameters.add(new BasicNameValuePair("bizCode", "B147"));
		parameters.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context)
				.getAppId()));
		parameters.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(context)
				.getMmId()));

		parameters.add(new BasicNameValuePair("goodsId", ""));
		parameters.add(new BasicNameValuePair("goodsName", "wo点"));
		parameters.add(new BasicNameValuePair("price", "0"));
		parameters.add(new BasicNameValuePair("goodsCount", "0"));
		parameters.add(new BasicNameValuePair("orderMoney", "0"));
		parameters.add(new BasicNameValuePair("note", "充值订单"));
		// orderId and shortOrderId must be set here before dispatchPayChannel runs, so the
		// server's trade number matches the one sent with the payment.
		orderId = createOrderNumber();
		shortOrderId = orderId.substring(0, 11);
		// Channels 2 and 3 use the full 15-character id and channel 1 the 11-character prefix. A
		// channel outside 1 to 3 sends no tradeNo and no channel field.
		if (payChannel == alipayChannelCode) {
			parameters.add(new BasicNameValuePair("tradeNo", orderId));
		} else if (payChannel == unicomChannelCode) {
			parameters.add(new BasicNameValuePair("tradeNo", shortOrderId));
		} else if (payChannel == 3) {
			parameters.add(new BasicNameValuePair("tradeNo", orderId));
		}
		// orderNo comes from a fresh call and is independent of tradeNo.
		parameters.add(new BasicNameValuePair("orderNo", createOrderNumber()));
		// For example, amount "20" sends coin "200".
		parameters.add(new BasicNameValuePair("coin", String.valueOf(Integer
				.parseInt(amount) * 10)));
		if (payChannel == alipayChannelCode) {
			parameters.add(new BasicNameValuePair("channel", "alipay"));
		} else if (payChannel == unicomChannelCode) {
			parameters.add(new BasicNameValuePair("channel", "unicom"));
		} else if (payChannel == 3) {
			parameters.add(new BasicNameValuePair("channel", "mo9"));
		}

		// The request completes later through onResult with module rechargeAction.
		RequestManager.getInstance().request(this, 0,
				rechargeAction, parameters, new EmptyResult());
	}

	protected void dispatchPayChannel(int channel) {
		// Called by RechargeHandler only after the server has accepted the order.
		switch (channel) {
		case unicomChannelCode:
			launchAuthIntent(shortOrderId, PayConfig.appName, PayConfig.appType,
					PayConfig.productName, amount, PayConfig.company);
			break;
		case alipayChannelCode:
			// The default notify URL is built from the server URL on first use. Because it is
			// written into the static PayConfig field, later calls reuse it.
			if (TextUtils.isEmpty(PayConfig.alipayNotifyUrl)) {
				PayConfig.alipayNotifyUrl = PayPrefs.getInstance(context).getServerUrl() + "/platform_manage/servlet/alipayRecharge";
			}

			startAlipayPayment(orderId, PayConfig.appName, PayConfig.productDesc,
					amount, PayConfig.alipayNotifyUrl);
			break;
		case 3:
			startMo9Payment(orderId, amount);
			break;
		}
	}

	public void init(Context context, Resources res, View rootView,
			Handler handler, ArrayList params) {
		// Must run before any other method, since every view, the context and the handlers are
		// null until set here. params must be non-null, and its first element, if present, is the
		// balance string.
		this.context = context;
		this.callbackHandler = handler;
		this.resources = res;
		this.launchParams = params;
		if (!launchParams.isEmpty()) {
			coinBalance = (String) launchParams.get(0);
		}

		coinBeforeText = (TextView) rootView
				.findViewById(R.id.coin_txt_before);
		coinAfterText = (TextView) rootView.findViewById(R.id.coin_txt_after);
		showBalance(coinBalance, coinBalance);
		this.amountGrid = ((GridView) rootView.findViewById(R.id.amountCharge));
		this.aliPayCheck = (ImageView) rootView
				.findViewById(R.id.iv_aliPay_checked);
		this.unicomPayCheck = (ImageView) rootView
				.findViewById(R.id.iv_unicomPay_checked);
		this.mo9PayCheck = (ImageView) rootView
				.findViewById(R.id.iv_mo9_checked);
		this.rechargeButton = ((Button) rootView
				.findViewById(R.id.btn_recharge));

		// The back icon, recharge button and three channel rows all route to onClick; grid taps go
		// to onItemClick.
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		this.amountGrid.setOnItemClickListener(this);
		this.rechargeButton.setOnClickListener(this);
		rootView.findViewById(R.id.rl_ali_pay).setOnClickListener(this);
		rootView.findViewById(R.id.rl_unicom_pay).setOnClickListener(this);
		rootView.findViewById(R.id.rl_mo9_pay).setOnClickListener(this);
		initAmountGrid();
	}

	@Override
	public void onResult(String module, String errorCode, String msg,
			Object data) {
		// Only "0" counts as success. Replies for other modules are ignored.
		if ("0".equals(errorCode)) {
			if (rechargeAction.equals(module)) {
				// The UI work happens in RechargeHandler rather than in this callback.
				resultHandler.sendEmptyMessage(1);
			}
		} else {
			if (rechargeAction.equals(module)) {
				resultHandler.sendEmptyMessage(2);
			}
		}

	}

	public void launchAuthIntent(String tradeId, String appName,
			String appType, String coinName, String money, String company) {
		Intent intent = new Intent();
		intent.putExtra("show", true);
		Bundle bundle = new Bundle();
		bundle.putString("appName", appName);
		bundle.putString("appType", appType);
		// Product name is the coin count followed by coinName. For example, money "5" gives "50"
		// followed by coinName.
		bundle.putString("productName",
				new StringBuilder().append(Integer.parseInt(money) * 10)
						.append(coinName).toString());
		bundle.putString("money", money);
		bundle.putString("company", company);
		bundle.putString("channelId", PayConfig.channelId);
		bundle.putString("spProductType", "1");
		bundle.putString("chlOrderId", tradeId);
		bundle.putString("developerServicePhone", PayConfig.developerServicePhone);
		// The MD5 input repeats the bundle values in a fixed order, including the literal "1" that
		// matches spProductType, and appends the app secret.
		String signStr = new StringBuilder().append(appName).append(appType)
				.append(Integer.parseInt(money) * 10).append(coinName)
				.append(money).append(company).append(PayConfig.channelId).append("1")
				.append(tradeId).append(PayConfig.developerServicePhone)
				.append(PayConfig.appSecret).toString();
		bundle.putString("sign", Signer.md5(signStr));
		intent.putExtras(bundle);
		// The host receives the intent under code 10005 with the trade id.
		MessageSender.send(this.callbackHandler, 20011, 10005, tradeId, intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_ali_pay) {
			selectPayChannel(alipayChannelCode);
		} else if (v.getId() == R.id.rl_unicom_pay) {
			selectPayChannel(unicomChannelCode);
		} else if (v.getId() == R.id.rl_mo9_pay) {
			selectPayChannel(3);
		} else if (v.getId() == R.id.btn_recharge) {
			// Without a selected amount only a prompt is shown.
			if (amountChosen) {
				// Channel 1 is capped at 50. For example, amount 100 on channel 1 is refused here,
				// and the user must switch channel.
				if (this.payChannel == unicomChannelCode
						&& Integer.parseInt(amount) > 50) {
					Toast.makeText(context, "超出联通支付每日限额50元,请选择其他支付方式!",
							Toast.LENGTH_SHORT).show();
				} else {
					if (NetworkUtil.isNetworkAvailable(context)) {
						// The precheck must pass before any order is created; PrecheckTask calls
						// submitRechargeOrder itself.
						new PrecheckTask(this).execute();
					} else {
						Toast.makeText(context, "无法连接网络，请检查网络设置！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "请选择充值金额!", 10000).show();
			}
		} else if (v.getId() == R.id.iv_back) {
			// Code 10001 asks the host to leave this screen.
			MessageSender.send(callbackHandler, 20011,
					10001);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Tapping the selected item clears it and resets amount to "0". Tapping another item
		// selects it and clears all others, so at most one stays selected.
		for (int i = 0; i < amountItems.size(); i++) {
			if (i == position) {
				if (((PayItem) amountItems.get(i)).isSelected()) {
					amount = "0";
					((PayItem) amountItems.get(i)).setSelected(false);
					amountChosen = false;
				} else {
					amount = String.valueOf(amountOptions[i]);
					((PayItem) amountItems.get(i)).setSelected(true);
					amountChosen = true;
				}
			} else {
				((PayItem) amountItems.get(i)).setSelected(false);
			}
			// The preview is balance plus ten coins per unit of money. For example, balance "30"
			// with amount 5 shows "80", and amount "0" leaves the two values equal, which hides
			// the second line.
			showBalance(
					coinBalance,
					String.valueOf(Integer.parseInt(coinBalance)
							+ Integer.parseInt(amount) * 10));
		}
		amountAdapter.notifyDataSetChanged();
		// This only warns; the limit itself is enforced when the recharge button is pressed.
		if (payChannel == unicomChannelCode && !TextUtils.isEmpty(amount)
				&& Integer.parseInt(amount) > 50) {
			Toast.makeText(context, "超出联通支付每日限额50元!", 10000).show();
		}

	}
}

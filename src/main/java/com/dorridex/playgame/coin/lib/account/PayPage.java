/*
 * Drives a checkout screen. init binds the views and listeners, refreshView reads the order
 * details from the params list and requests the user's balance, and updatePriceDisplay recomputes
 * what is left to pay whenever the balance, the balance checkbox or the chosen method changes.
 * Network replies reach onResult, which posts codes to PayHandler so that it updates the page or
 * calls dispatchPay. On the pay button, a zero amount with the balance box checked pays from the
 * balance; otherwise, once a method is chosen, a RechargeTask starts. After a recharge success, a
 * Unicom intent, an Alipay order string or a mo9 URL is built and handed to the host handler. init
 * must run first, since the context and every view are set there.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.model2.OrderResult;
import com.dorridex.playgame.coin.lib.model2.UserInfoResponse;
import com.dorridex.playgame.coin.lib.util.PayConfig;
import com.dorridex.playgame.coin.lib.util.RsaSigner;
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

public class PayPage implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, ResultCallback {
	/**
	 * Each request carries one of these tags, and onResult matches it to tell which call returned.
	 */
	private final String loadUserInfoTag = "do_load_userInfo";
	private final String payTag = "do_pay";
	private final String rechargeTag = "do_recharger";
	/**
	 * Method codes stored in payType, where 0 means that no method is chosen.
	 */
	private final int unicomPayType = 1;
	private final int errorCode = -1;
	private final int aliPayType = 2;
	private final int mo9PayType = 3;

	/**
	 * Set by init and used for toasts, for prefs and for forwarding work to the hosting screen.
	 */
	Context context;
	Handler handler;
	Resources resources;

	private ScrollView scrollView;
	int payType = 0; // 支付方式 1:unicom 2:alipay 3:mo9pay
	private TextView accountText;
	TextView balanceText;
	private CheckBox balanceCheckBox;// 使用余额支付
	private TextView productNameText;
	private TextView productPriceText;
	private TextView leastChargeText;// 最低充值额
	private TextView chargeHowText;// 充值金额
	private TextView balanceHowText;// 充值后余额
	private ImageView aliPayIcon;
	private ImageView unicomPayIcon;
	private ImageView mo9PayIcon;

	// 接收参数，例如appName, goodsName, price（价格）, chlOrderId
	private ArrayList params;

	/**
	 * dispatchPay uses outTradeNo for Unicom and orderNo for Alipay and mo9, as they stand at call
	 * time. refreshView fills chlOrderId and the goods fields from params.
	 */
	String outTradeNo;
	String chlOrderId;
	private String appName;
	String orderNo;
	String price;
	String goodsName;
	String goodsCount;
	String goodsId;
	String note;
	private String account;
	private String mmId;

	Double balance = 0.0;// 我的余额, wo点
	Double balanceAmount = 0.0;// 我的余额, 元
	Double totalPrice = 0.0;// 总价, 元
	Double payAmount = 0.0; // 最终需要支付的金额, 元

	/**
	 * Built when the page is constructed, so its messages run on the looper of the constructing
	 * thread. onResult posts here instead of touching the views itself.
	 */
	private Handler messageHandler = new PayHandler(this);

	public PayPage() {
	}

	public static PayPage newInstance() {
		return new PayPage();
	}

	/**
	 * Toggles the method. Choosing the current one resets payType to 0 and turns all three icons
	 * off; choosing another lights only its own icon. The price is recomputed afterwards because
	 * Unicom rounds the amount up to a fixed denomination.
	 */
	private void selectPayType(int who) {
		int onId = resources.getIdentifier("playgc_icon_pay_choose_on",
				"drawable", "com.dorridex.playgc_static_lib");
		int offId = resources.getIdentifier("playgc_icon_pay_choose_off",
				"drawable", "com.dorridex.playgc_static_lib");
		if (payType == who) {
			payType = 0;
			aliPayIcon.setBackgroundDrawable(resources.getDrawable(offId));
			unicomPayIcon.setBackgroundDrawable(resources.getDrawable(offId));
			mo9PayIcon.setBackgroundDrawable(resources.getDrawable(offId));
		} else {
			payType = who;
			switch (who) {
			case unicomPayType:
				unicomPayIcon.setBackgroundDrawable(resources.getDrawable(onId));
				aliPayIcon.setBackgroundDrawable(resources.getDrawable(offId));
				mo9PayIcon.setBackgroundDrawable(resources.getDrawable(offId));
				break;
			case aliPayType:
				unicomPayIcon.setBackgroundDrawable(resources.getDrawable(offId));
				aliPayIcon.setBackgroundDrawable(resources.getDrawable(onId));
				mo9PayIcon.setBackgroundDrawable(resources.getDrawable(offId));
				break;
			case mo9PayType:
				unicomPayIcon.setBackgroundDrawable(resources.getDrawable(offId));
				aliPayIcon.setBackgroundDrawable(resources.getDrawable(offId));
				mo9PayIcon.setBackgroundDrawable(resources.getDrawable(onId));
				break;
			}
		}
		updatePriceDisplay();
	}

	private void sendAlipayOrder(String outTradeNo, String subject,
			String body, String price, String notifyUrl) {
		String orderInfo = buildAlipayParams(outTradeNo, subject, body, price,
				notifyUrl);
		// The signature covers only the unsigned parameter string. It is URL-encoded and then
		// appended in quotes together with sign_type.
		String sign = RsaSigner.sign(orderInfo, PayConfig.privateKey);
		sign = URLEncoder.encode(sign);
		orderInfo += "&sign=" + "\"" + sign + "\"&" + "sign_type=\"RSA\"";

		MessageSender.send(handler, 20011, 10004, outTradeNo, orderInfo);
	}

	private void refreshView() {
		// Fixed positions in params: 1 is the channel order id, 3 the app name, 5 the goods name,
		// 6 the count, 7 the unit price, 8 the goods id and 9 the note. The list needs at least
		// ten String entries, or the get or the cast throws.
		chlOrderId = (String) params.get(1);
		appName = (String) params.get(3);
		goodsName = (String) params.get(5);
		goodsCount = (String) params.get(6);
		price = (String) params.get(7);
		goodsId = (String) params.get(8);
		note = (String) params.get(9);
		account = PayPrefs.getInstance(context).getAccount();
		mmId = PayPrefs.getInstance(context).getMmId();
		accountText.setText(account);

		productNameText.setText(goodsName + " x " + goodsCount);

		// Total in yuan is unit price times count, shown at ten wo点 per yuan. For example, price
		// "0.5" and count "3" give 1.5 yuan, displayed as "15wo点".
		totalPrice = Double.valueOf(price)
				* Integer.parseInt(goodsCount);
		productPriceText.setText(Math.round(totalPrice * 10) + "wo点");
		Log.i("tag", "商品价格：" + totalPrice + ","
				+ String.format("%.2f", totalPrice * 10));
		// payAmount still holds its previous value here, and updatePriceDisplay just below
		// overwrites this text.
		leastChargeText.setText("￥" + payAmount);

		updatePriceDisplay();
		// The balance arrives asynchronously. Until onResult fires, balance stays 0 and the
		// checkbox cannot lower the amount.
		loadUserInfo();
	}

	/**
	 * Posts a progress message to the host and then requests user info under loadUserInfoTag;
	 * onResult handles the reply. Without a network only a toast appears, and the balance is never
	 * loaded.
	 */
	private void loadUserInfo() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			MessageSender.send(handler, 20011, 30010, "正在获取用户信息");
			List list = new ArrayList();
			list.add(new BasicNameValuePair("platform", "android"));
			list.add(new BasicNameValuePair("bizCode", "B140"));
			list.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context)
					.getAppId()));
			list.add(new BasicNameValuePair("mmId", mmId));
			RequestManager.getInstance().request(this, 0, loadUserInfoTag, list,
					new UserInfoResponse());
		} else {
			Toast.makeText(context, "无法连接网络，请检查网络设置！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Joins month-day-hour-minute-second (10 characters) with the text of a random int, which may
	 * begin with '-', and keeps the first 15 characters.
	 */
	final String generateTradeNo() {
		SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmss");
		Date d = new Date();
		String timestamp = formatter.format(d);
		Random random = new Random();
		String rand = String.valueOf(random.nextInt());
		timestamp = timestamp + rand;
		timestamp = timestamp.substring(0, 15);
		return timestamp;
	}

	/**
	 * Builds the unsigned Alipay order string. Each value is wrapped in double quotes and joined
	 * with &, the notify and return URLs are URL-encoded, and payment_type "1" and it_b_pay "1m"
	 * are fixed.
	 */
	public String buildAlipayParams(String outTradeNo, String subject,
			String body, String price, String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=").append("\"").append(PayConfig.defaultPartner)
				.append("\"&out_trade_no=").append("\"").append(outTradeNo)
				.append("\"&subject=").append("\"").append(subject)
				.append("\"&body=").append("\"").append(body)
				.append("\"&total_fee=").append("\"").append(price)
				.append("\"&notify_url=").append("\"")
				.append(URLEncoder.encode(notifyUrl))
				.append("\"&service=\"mobile.securitypay.pay")
				.append("\"&_input_charset=\"UTF-8")
				.append("\"&return_url=\"")
				.append(URLEncoder.encode("http://m.alipay.com"))
				.append("\"&payment_type=\"1").append("\"&seller_id=\"")
				.append(PayConfig.defaultSeller).append("\"&it_b_pay=\"1m")
				.append("\"");
		return new String(sb);
	}

	/**
	 * Sets payAmount from the total, the balance in yuan, the checkbox and the method, then
	 * refreshes the three amount labels.
	 */
	protected void updatePriceDisplay() {
		// 条件判断,最终支付金额计算
		if (balanceCheckBox.isChecked()) {
			// When the balance is used, only the shortfall is paid: a total of 3.0 with a balance
			// of 1.2 gives 1.8, and a balance of 5.0 gives 0.0.
			payAmount = balanceAmount - totalPrice >= 0 ? 0.0d : totalPrice
					- balanceAmount;
		} else {
			payAmount = totalPrice;
		}
		// Rounds to two decimals by formatting and parsing back, so 1.8000000000000003 becomes
		// 1.8.
		payAmount = Double.parseDouble(String.format("%.2f", payAmount));

		// 如果是沃支付, 则判断该金额是否在可用的面额之内
		if (payType == unicomPayType && payAmount > 0) {
			// Replaces payAmount with the first entry of PayPrefs.amounts that is at least as
			// large. If no entry is, the last pass shows the limit toast and payAmount stays
			// unchanged.
			for (int i = 0; i < PayPrefs.amounts.length; i++) {
				if (payAmount <= PayPrefs.amounts[i]) {
					payAmount = Double.parseDouble(String.format("%.2f",
							PayPrefs.amounts[i]));
					break;
				} else if (i == PayPrefs.amounts.length - 1) {
					Toast.makeText(context, "超出联通支付每日限额50元,请选择其他支付方式!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		// 设置需要支付,充值金额和余额
		leastChargeText.setText("￥" + payAmount);
		chargeHowText.setText("￥" + payAmount);

		Double surplus = 0.0d;
		// The balance left after paying, in wo点, floored at zero. Paying 1.8 with a balance of 12
		// and a total of 3.0 gives 18 + 12 − 30 = 0.
		surplus = payAmount * 10 + balance - totalPrice * 10 >= 0 ? payAmount
				* 10 + balance - totalPrice * 10 : 0.0d;

		balanceHowText.setText(Math.round(surplus) + "wo点");
	}

	/**
	 * Starts the chosen payment for payAmount; PayHandler calls it after a recharge success. Any
	 * other value of who, including 0, does nothing.
	 */
	protected void dispatchPay(int who) {
		switch (who) {
		case unicomPayType:
			sendAuthIntent(outTradeNo, PayConfig.appName, PayConfig.appType,
					PayConfig.productName, payAmount + "", PayConfig.company);
			break;
		case aliPayType:
			// The notify URL is built from the server URL only once and kept in the static
			// PayConfig field, so later calls reuse it.
			if (TextUtils.isEmpty(PayConfig.alipayNotifyUrl)) {
				PayConfig.alipayNotifyUrl = PayPrefs.getInstance(context).getServerUrl() + "/platform_manage/servlet/alipayRecharge";
			}
			sendAlipayOrder(orderNo, PayConfig.appName, PayConfig.productDesc,
					payAmount + "", PayConfig.alipayNotifyUrl);
			break;
		case mo9PayType:
			launchMo9Pay(orderNo, payAmount + "");
			break;
		}
	}

	/**
	 * Must be called before any other method. It stores the host objects, binds every view,
	 * listener and drawable, and then fills the page through refreshView.
	 */
	public void init(Context context, Resources resources, View content,
			Handler handler, ArrayList params) {
		this.context = context;
		this.handler = handler;
		this.resources = resources;
		this.params = params;

		scrollView = ((ScrollView) content.findViewById(R.id.scroll));
		scrollView.smoothScrollTo(0, 0);

		accountText = ((TextView) content.findViewById(R.id.tv_account));
		balanceText = ((TextView) content.findViewById(R.id.tv_balance));
		balanceCheckBox = ((CheckBox) content.findViewById(R.id.use_balance_box));
		productNameText = ((TextView) content
				.findViewById(R.id.tv_productName));
		productPriceText = ((TextView) content
				.findViewById(R.id.tv_productPrice));
		leastChargeText = ((TextView) content
				.findViewById(R.id.tv_least_charge));
		aliPayIcon = ((ImageView) content.findViewById(R.id.iv_aliPay_checked));
		unicomPayIcon = ((ImageView) content
				.findViewById(R.id.iv_unicomPay_checked));
		mo9PayIcon = ((ImageView) content.findViewById(R.id.iv_mo9_checked));

		chargeHowText = ((TextView) content.findViewById(R.id.charge_how));
		balanceHowText = ((TextView) content.findViewById(R.id.jieyu_how));

		// Looks the drawable up by name in the library package instead of through R.
		int useattachId = resources.getIdentifier("playgc_use_balance_checkbox",
				"drawable", "com.dorridex.playgc_static_lib");
		balanceCheckBox.setButtonDrawable(resources.getDrawable(useattachId));
		balanceCheckBox.setOnCheckedChangeListener(this);

		content.findViewById(R.id.rl_ali_pay).setOnClickListener(this);
		content.findViewById(R.id.rl_unicom_pay).setOnClickListener(this);
		content.findViewById(R.id.rl_mo9_pay).setOnClickListener(this);

		Log.i("tag", "payAction--" + PayPrefs.getInstance(context).getPayAction());
		// Pay action "1", "2" or "3" leaves only the Unicom, Alipay or mo9 row visible; any other
		// value shows all three.
		if (PayPrefs.getInstance(context).getPayAction().equals("2")) {
			content.findViewById(R.id.rl_unicom_pay).setVisibility(View.GONE);
			content.findViewById(R.id.rl_mo9_pay).setVisibility(View.GONE);
		}
		if (PayPrefs.getInstance(context).getPayAction().equals("1")) {
			content.findViewById(R.id.rl_ali_pay).setVisibility(View.GONE);
			content.findViewById(R.id.rl_mo9_pay).setVisibility(View.GONE);
		}
		if (PayPrefs.getInstance(context).getPayAction().equals("3")) {
			content.findViewById(R.id.rl_ali_pay).setVisibility(View.GONE);
			content.findViewById(R.id.rl_unicom_pay).setVisibility(View.GONE);
		}

		content.findViewById(R.id.iv_back).setOnClickListener(this);
		content.findViewById(R.id.pay_bt).setOnClickListener(this);

		refreshView();
	}

	@Override
	public void onResult(String action, String result, String errorMsg,
			Object object) {
		// "0" means success. User info maps to code 1, or to -1 with a message. A pay success
		// forwards the order number to the host handler, and a failure maps to 2. A recharge maps
		// to 3, or to -1.
		if ("0".equals(result)) {
			if (loadUserInfoTag.equals(action)) {
				String balance = "0";
				// Without a UserInfoResponse the balance falls back to "0", and directPay is left
				// as it was.
				if (object != null && object instanceof UserInfoResponse) {
					balance = ((UserInfoResponse) object).getCoin();
					if ("1".equals(((UserInfoResponse) object).getDirectPay())) {
						PayPrefs.getInstance(context).setDirectPay(true);
					} else {
						PayPrefs.getInstance(context).setDirectPay(false);
					}
				}
				Message message = new Message();
				message.what = 1;
				message.obj = balance;
				messageHandler.sendMessage(message);
			} else if (payTag.equals(action)) {
				String orderNo = ((OrderResult) object).getOrderNo();
				MessageSender.send(handler, 20010, 9016, orderNo);
			} else if (rechargeTag.equals(action)) {
				messageHandler.sendEmptyMessage(3);
			}

		} else {
			if (loadUserInfoTag.equals(action)) {
				Message message = new Message();
				message.what = -1;
				message.obj = "获取用户信息失败,请稍后重试！";
				messageHandler.sendMessage(message);
			} else if (payTag.equals(action)) {
				messageHandler.sendEmptyMessage(2);
			} else if (rechargeTag.equals(action)) {
				Message message = new Message();
				message.what = -1;
				message.obj = "初始化失败！";
				messageHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Builds the Unicom payment Intent, which names no target component, and hands it with the
	 * order number to the host handler.
	 */
	public void sendAuthIntent(String orderNo, String appName, String appType,
			String chineseUnit, String price, String company) {
		Intent it = new Intent();
		Bundle b = new Bundle();
		b.putString("appName", appName);
		b.putString("appType", appType);
		// The product name is the amount in wo点 followed by the unit, so price "1.5" gives "15"
		// plus the unit.
		b.putString("productName", Math.round(Double.parseDouble(price) * 10)
				+ chineseUnit);// 商品名称
		b.putString("money", price);// 订单金额 单位 元
		b.putString("company", company);
		b.putString("channelId", PayConfig.channelId);// 渠道ID
		b.putString("spProductType", "1");
		b.putString("chlOrderId", orderNo);// 开发者对应的订单号码
		b.putString("developerServicePhone", PayConfig.developerServicePhone);// 开发者对应的客服电话
		// 按固定顺序拼接参数后签名
		String signStr = appName + appType
				+ Math.round(Double.parseDouble(price) * 10) + chineseUnit
				+ price + company + PayConfig.channelId + "1" + orderNo
				+ PayConfig.developerServicePhone + PayConfig.appSecret;
		// The MD5 covers the same values as the bundle, in the same order, plus the app secret.
		// Any change to a bundle value must be made in signStr as well.
		b.putString("sign", Signer.md5(signStr));
		it.putExtras(b);

		MessageSender.send(handler, 20011, 10005, orderNo, it);
	}

	@Override
	public void onCheckedChanged(CompoundButton check, boolean newState) {
		// Any change to the checkbox recomputes the amounts.
		updatePriceDisplay();
	}

	/**
	 * Builds the mo9 payment URL and hands it, together with the trade number, to the host
	 * handler.
	 */
	private void launchMo9Pay(String tradeNo, String amount) {
		Map map = new HashMap();
		map.put("pay_to_email", PayConfig.moPayEmail);
		map.put("app_id", PayConfig.moPayAppId);
		map.put("version", "2.1");
		map.put("notify_url", PayConfig.moPayNotifyUrl);
		// return_url and invoice both carry the trade number.
		map.put("return_url", tradeNo);
		map.put("invoice", tradeNo);
		map.put("payer_id", mmId);
		map.put("lc", PayConfig.moPayCountry);
		map.put("amount", amount);
		map.put("currency", PayConfig.moPayCurrency);
		// The item name is the integer part of amount times 10 plus the product name: "1.5" gives
		// "15.00", then "15".
		map.put("item_name",
				String.format("%.2f", Double.parseDouble(amount) * 10).split(
						"\\.")[0] + PayConfig.productName);
		// Signs the map as it stands, so every other field must be put before this line.
		map.put("sign", Signer.sign(map, PayConfig.moPayPrivateKey));
		StringBuffer sb = new StringBuffer();
		Set set = map.keySet();
		// HashMap iteration order is unspecified, so the query parameters come out in no fixed
		// order. Each value is URL-encoded as UTF-8 and prefixed with &.
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			String paremeterString = "";
			try {
				System.out.println((String) map.get(key));
				paremeterString = URLEncoder.encode((String) map.get(key),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				Toast.makeText(context, "封装支付请求URL失败!", Toast.LENGTH_SHORT)
						.show();
				// An encoding failure shows a toast and then aborts with an unchecked exception.
				throw new IllegalArgumentException("封装支付请求URL失败.\t", e);
			}
			sb.append("&" + key + "=" + paremeterString);
		}

		// This config check runs after the URL is built. Any empty field shows a toast, and
		// nothing is sent.
		if (TextUtils.isEmpty(PayConfig.moPayEmail)
				|| TextUtils.isEmpty(PayConfig.moPayAppId)
				|| TextUtils.isEmpty(PayConfig.moPayNotifyUrl)
				|| TextUtils.isEmpty(PayConfig.moPayCountry)
				|| TextUtils.isEmpty(PayConfig.moPayCurrency)
				|| TextUtils.isEmpty(PayConfig.moPayPrivateKey)) {
			Toast.makeText(context, "参数缺失!", Toast.LENGTH_SHORT).show();
			return;
		}

		String url = PayConfig.moPayUrl + "&" + sb;
		Log.i("tag", "mo9支付请求url:" + url);

		ArrayList list = new ArrayList();
		// The receiver gets the URL at index 0 and the trade number at index 1.
		list.add(0, url);
		list.add(1, tradeNo);

		MessageSender.send(handler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_MONINE_FLAG, list);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.pay_bt) {// 确认支付
			if (NetworkUtil.isNetworkAvailable(context)) {
				// A zero amount means the checked balance covers the total, so the order is paid
				// straight from the balance. Otherwise a recharge of payAmount is needed, and that
				// requires a chosen method.
				if (payAmount == 0) {
					if (balanceCheckBox.isChecked()) {
						// Rechecks the balance against the total before sending the B141 payment
						// request; the reply returns to onResult under payTag.
						if (balanceAmount >= totalPrice) {
							MessageSender.send(handler, 20011, 30010,
									"订单支付中...");
							List list = new ArrayList();
							list.add(new BasicNameValuePair("platform",
									"android"));
							list.add(new BasicNameValuePair("bizCode", "B141"));
							list.add(new BasicNameValuePair("appId", PayPrefs
									.getInstance(context).getAppId()));
							list.add(new BasicNameValuePair("mmId", mmId));
							list.add(new BasicNameValuePair("act",
									"notifyPayment"));
							list.add(new BasicNameValuePair("appName", appName));
							list.add(new BasicNameValuePair("tradeNo",
									generateTradeNo()));
							list.add(new BasicNameValuePair("orderNo", chlOrderId));
							list.add(new BasicNameValuePair("goodsId", goodsId));
							list.add(new BasicNameValuePair("goodsName",
									goodsName));
							list.add(new BasicNameValuePair("price",
									price));
							list.add(new BasicNameValuePair("goodsCount",
									goodsCount));
							// The order money is sent in wo点, so a total of 1.5 yuan becomes "15".
							String orderMoney = Math.round(totalPrice * 10)
									+ "";
							list.add(new BasicNameValuePair("orderMoney",
									orderMoney));
							list.add(new BasicNameValuePair("note", note));
							RequestManager.getInstance().request(this, 0, payTag,
									list, new OrderResult());
						} else {
							Toast.makeText(context, "账户余额不足，请充值！", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						// Reached when payAmount is 0 without the balance in use, for example with
						// a total of 0.
						Toast.makeText(context, "无法完成支付，请使用余额支付或者直接充值支付!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (payType != 0) {
						new RechargeTask(this).execute();
					} else {
						Toast.makeText(context, "请选择支付类型!",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "无法连接网络，请检查网络设置！", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (view.getId() == R.id.iv_back) {
			MessageSender.send(handler, 20011, 10001);
		} else if (view.getId() == R.id.rl_ali_pay) {
			selectPayType(aliPayType);
		} else if (view.getId() == R.id.rl_unicom_pay) {
			selectPayType(unicomPayType);
		} else if (view.getId() == R.id.rl_mo9_pay) {
			selectPayType(mo9PayType);
		}
	}

}

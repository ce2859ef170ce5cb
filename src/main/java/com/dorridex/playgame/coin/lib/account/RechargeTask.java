/*
 * Runs the recharge order for a PayPage in two steps. The background step fetches the pay key
 * through PrecheckTask.fetchPayKey. Back on the main thread, any result other than Boolean.TRUE,
 * null included, ends with a failure toast. On success it makes a new trade number, builds the
 * B147 parameters from the page's fields and stored PayPrefs values, and hands them to
 * RequestManager under the action "do_recharger", with the page as callback.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.model2.EmptyResult;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.MessageSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 支付页充值：先获取支付秘钥配置（与 PrecheckTask 同一检查），成功后提交充值订单（B147）
 */
class RechargeTask extends AsyncTask {
	final PayPage owner;

	RechargeTask(PayPage owner) {
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		MessageSender.send(owner.handler, 20011, 30010, "正在获取账户信息");
	}

	@Override
	protected Object doInBackground(Object... args) {
		return PrecheckTask.fetchPayKey(owner.resources, owner.context);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		MessageSender.send(owner.handler, 20011, 30011);
		if (!Boolean.TRUE.equals(result)) {
			Toast.makeText(owner.context, "初始化失败", Toast.LENGTH_SHORT).show();
			return;
		}
		MessageSender.send(owner.handler, 20011, 30010, "正在提交订单");
		owner.outTradeNo = owner.generateTradeNo();
		// orderNo and outTradeNo hold the same new value, while the request's orderNo parameter
		// carries chlOrderId instead.
		owner.orderNo = owner.outTradeNo;
		List params = new ArrayList();
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("bizCode", "B147"));
		params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(owner.context).getAppId()));
		params.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(owner.context).getMmId()));
		params.add(new BasicNameValuePair("goodsId", owner.goodsId));
		params.add(new BasicNameValuePair("goodsName", owner.goodsName));
		params.add(new BasicNameValuePair("price", owner.price));
		params.add(new BasicNameValuePair("goodsCount", owner.goodsCount));
		// Amounts are scaled by 10 and given two decimals: a totalPrice of 1.5 sends "15.00".
		params.add(new BasicNameValuePair("orderMoney", String.format("%.2f", owner.totalPrice * 10)));
		params.add(new BasicNameValuePair("note", owner.note));
		params.add(new BasicNameValuePair("tradeNo", owner.outTradeNo));
		params.add(new BasicNameValuePair("orderNo", owner.chlOrderId));
		params.add(new BasicNameValuePair("coin", String.format("%.2f", owner.payAmount * 10)));
		// payType 2 maps to alipay, 3 to mo9, and any other value to unicom.
		params.add(new BasicNameValuePair("channel", owner.payType == 2 ? "alipay" : owner.payType == 3 ? "mo9" : "unicom"));
		RequestManager.getInstance().request(owner, 0, "do_recharger", params, new EmptyResult());
	}
}

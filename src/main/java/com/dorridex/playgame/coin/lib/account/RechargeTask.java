package com.dorridex.playgame.coin.lib.account;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.model2.RequestCallback;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.util.ResponseHandler;
import com.dorridex.playgame.coin.lib.xml.XmlParser;
import com.dorridex.playgc_static_lib.R;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 支付页充值：先获取支付秘钥配置，成功后提交充值订单（B147）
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
		try {
			KeyStore trustStore = KeyStore.getInstance("BKS");
			trustStore.load(owner.resources.openRawResource(R.raw.server_trust), "KEYSTORE_PASSWORD".toCharArray());
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new SSLSocketFactory(trustStore), 443));
			HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
			HttpResponse response = client.execute(new HttpGet(PayPrefs.getInstance(owner.context).getServerUrl()
					+ "/platform_manage/manage/alipaygetAlipayKey_Public.action"));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return Boolean.FALSE;
			}
			String xml = new String(EntityUtils.toString(response.getEntity()).getBytes("iso8859-1"), "UTF-8");
			ResponseHandler handler = new ResponseHandler();
			return XmlParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler) == 0
					&& handler.getResultCode() == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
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
		owner.orderNo = owner.outTradeNo;
		List params = new ArrayList();
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("bizCode", "B147"));
		params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(owner.context).getAppId()));
		params.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(owner.context).getMmId()));
		params.add(new BasicNameValuePair("goodsId", owner.goodsId));
		params.add(new BasicNameValuePair("goodsName", owner.goodsName));
		params.add(new BasicNameValuePair("price", owner.accountName));
		params.add(new BasicNameValuePair("goodsCount", owner.goodsCount));
		params.add(new BasicNameValuePair("orderMoney", String.format("%.2f", owner.totalPrice * 10)));
		params.add(new BasicNameValuePair("note", owner.note));
		params.add(new BasicNameValuePair("tradeNo", owner.outTradeNo));
		params.add(new BasicNameValuePair("orderNo", owner.chlOrderId));
		params.add(new BasicNameValuePair("coin", String.format("%.2f", owner.payAmount * 10)));
		params.add(new BasicNameValuePair("channel", owner.payType == 2 ? "alipay" : owner.payType == 3 ? "mo9" : "unicom"));
		RequestManager.getInstance().request(owner, 0, "do_recharger", params, new RequestCallback());
	}
}

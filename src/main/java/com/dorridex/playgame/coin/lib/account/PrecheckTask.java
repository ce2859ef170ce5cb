/*
 * Runs a pre-payment check off the UI thread before a recharge order is submitted. onPreExecute
 * posts a progress message to the owner's callback handler. doInBackground calls fetchPayKey,
 * which queries the server through an HTTP client that checks HTTPS certificates against a
 * keystore bundled as a raw resource. onPostExecute hides the progress message, then either shows
 * a failure toast or calls the owner's submitRechargeOrder. The owner's context, resources and
 * callbackHandler must be set through RechargeView.init before execute is called.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.util.ResponseHandler;
import com.dorridex.playgame.coin.lib.xml.XmlParser;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgc_static_lib.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PrecheckTask extends AsyncTask {

	/**
	 * View whose context, resources and callback handler the task reads, and which gets
	 * submitRechargeOrder when the check passes.
	 */
	final RechargeView owner;

	public PrecheckTask(RechargeView rechargeView) {
		owner = rechargeView;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The Boolean from fetchPayKey is handed unchanged to onPostExecute.
		return fetchPayKey(owner.resources, owner.context);
	}

	/**
	 * Asks the server for the pay key configuration: true when it answers with result code 0.
	 * RechargeTask runs the same check for the pay page.
	 */
	static Boolean fetchPayKey(Resources resources, Context context) {

		Boolean flag = false;
		try {
			// HTTPS certificates are checked against this bundled BKS store rather than the system
			// store, because it is passed to the SSLSocketFactory below.
			KeyStore trustStore = KeyStore.getInstance("BKS");
			InputStream trustStream = resources.openRawResource(R.raw.server_trust);
			trustStore.load(trustStream, "KEYSTORE_PASSWORD".toCharArray());
			trustStream.close();
			HttpParams httpParams = new BasicHttpParams();
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http",
					PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https",
					new SSLSocketFactory(trustStore), 443));
			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
					httpParams, registry);
			HttpClient httpClient = new DefaultHttpClient(
					connectionManager, httpParams);
			// Connect and read timeouts are both 15000 ms, so an unreachable or silent server
			// fails the check instead of stalling the task.
			httpClient.getParams().setParameter("http.connection.timeout",
					15000);
			httpClient.getParams().setParameter("http.socket.timeout",
					15000);
			HttpGet request = new HttpGet(
					PayPrefs.getInstance(context).getSecureServerUrl() + "/platform_manage/manage/alipaygetAlipayKey_Public.action");
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 gives false without reading the body.
			if (statusCode != HttpStatus.SC_OK) {
				connectionManager.shutdown();
				flag = false;
			} else {
				// EntityUtils decodes as ISO-8859-1 when no charset is declared, so the text is
				// turned back into bytes and decoded again as UTF-8 to recover the original
				// characters.
				String alipayResult = new String(EntityUtils.toString(
						response.getEntity()).getBytes("iso8859-1"),
						"UTF-8");
				// The body is already in memory at this point, so the connections can be released
				// before parsing.
				connectionManager.shutdown();
				Log.i("tag", "authUrl Result:" + alipayResult);
				ResponseHandler handler = new ResponseHandler();
				// A nonzero return from XmlParser.parse is treated as a parse failure. Only after
				// a clean parse is the handler's result code checked, and only 0 counts as
				// success.
				if (XmlParser.parse(new java.io.ByteArrayInputStream(alipayResult.getBytes("UTF-8")), handler) != 0) {
					return false;
				}

				if (handler.getResultCode() != 0) {
					return false;
				}
				return true;
			}
		} catch (Exception e) {

			// Any failure, such as a keystore, resource or network error, is logged and reported
			// as false.
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// 隐藏进度提示
		MessageSender.send(owner.callbackHandler, 20011,
				30011);
		if (result == null) {
			Toast.makeText(owner.context, "初始化失败", Toast.LENGTH_SHORT).show();
		} else {
			// A failed check ends here with a toast, and no order is created.
			if (!(Boolean) result) {
				Toast.makeText(owner.context, "初始化失败", Toast.LENGTH_SHORT).show();
			} else {
				// A passing check goes on to submit the order, which posts its own progress
				// message.
				owner.submitRechargeOrder();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 显示进度提示
		MessageSender.send(owner.callbackHandler, 20011,
				30010, "正在获取账户信息");
	}
}

/*
 * Fetches the payment key from the secure server on a background thread and, on success, sends the
 * recharge order for the owning PayManager. doInBackground builds an HTTP client whose https
 * scheme trusts only the certificates in the bundled server_trust key store, GETs the key URL, and
 * reduces the outcome to a Boolean that is true only when the status is 200, the XML parses and
 * the result code is 0. onPostExecute runs on the UI thread and either shows a failure toast or
 * builds the B147 "do_charge_pay" request from the owner's order fields. The task also writes
 * tradeNo and shortTradeNo into the owner, which PayManager.startPay reads once the charge request
 * succeeds.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.model2.EmptyResult;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.ResponseHandler;
import com.dorridex.playgame.coin.lib.xml.XmlParser;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgc_static_lib.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AlipayKeyVerifyTask extends AsyncTask {
	
	/**
	 * Supplies context, resources, handler and the order fields, and receives the trade numbers
	 * generated in onPostExecute.
	 */
	final PayManager owner;
	public AlipayKeyVerifyTask(PayManager owner){
		this.owner = owner;
	}
    @Override
    protected Object doInBackground(Object... params) {
    	// Every path assigns ret, and any exception is turned into false, so the task hands back a
    	// Boolean rather than throwing.
    	Boolean ret;
        try {
        	int TIMEOUT = 15 * 1000;
        	KeyStore trustStore = KeyStore.getInstance("BKS");
        	InputStream trustStream;
        	// Resources passed in by the host take priority; the context's own resources are used
        	// only when none were given.
        	if (owner.resources==null) {
  				trustStream = owner.context.getResources().openRawResource(R.raw.server_trust);
  			}else {
  				trustStream = owner.resources.openRawResource(R.raw.server_trust);
  			}
  			// The store must be loaded before the SSLSocketFactory below is built from it.
  			trustStore.load(trustStream, "KEYSTORE_PASSWORD".toCharArray());
  			trustStream.close();
        	HttpParams httpParams = new BasicHttpParams();
        	SchemeRegistry schemeRegistry = new SchemeRegistry();
        	// Plain http stays on port 80, while https on 443 validates the server only against
        	// the certificates loaded above rather than the system store.
        	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        	SSLSocketFactory sslSocketFactory = new SSLSocketFactory(trustStore);
        	schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        	
    		// The connection manager owns the pooled connections and is shut down once the
    		// response has been read.
    		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
    		HttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);
    		
			HttpParams clientParams = httpClient.getParams();
			// 15000 ms applies both to opening the connection and to waiting for data on the
			// socket.
			clientParams.setParameter("http.connection.timeout", TIMEOUT);
			clientParams.setParameter("http.socket.timeout", TIMEOUT);
			
			// getSecureServerUrl falls back to https plus the host of server_url, so by default
			// the request goes to the same host on port 443.
			String keyUrl = PayPrefs.getInstance(owner.context).getSecureServerUrl() + "/platform_manage/manage/alipaygetAlipayKey_Public.action";            
        	HttpGet authRequest = new HttpGet(keyUrl);
        	HttpResponse httpResponse = httpClient.execute(authRequest);
			// Any status other than 200 yields false without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得返回数据
				String xml = EntityUtils.toString(httpResponse.getEntity());
				// EntityUtils decodes as ISO-8859-1 when the response declares no charset; taking
				// those bytes back and decoding them as UTF-8 recovers UTF-8 text such as the
				// Chinese messages.
				xml = new String(xml.getBytes("iso8859-1"),"UTF-8");
				Log.i("tag","authUrl Result:"+xml);
				ResponseHandler responseHandler = new ResponseHandler();
				//解析返回数据
				if(XmlParser.parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")), responseHandler)!=0){//解析类型
					ret = false;
				}else{//解析成功
					if(responseHandler.getResultCode()!=0){//接口请求失败
						ret = false;
					}else{
						ret = true;
					}
				}
			} else {
				ret= false;
			}
			// Releases the connections held by the manager once the response has been handled.
			connectionManager.shutdown();
        } catch (Exception e) {
        	e.printStackTrace();
        	ret = false;
        }
        return ret;
    }
    @Override
    protected void onPostExecute(Object result) {
    	super.onPostExecute(result);
    	// Sent before any branch, so it goes out for every result, including failures.
    	MessageSender.send(owner.handler, 20011,30011);
		if(result==null){
			Toast.makeText(owner.context, "初始化失败", Toast.LENGTH_SHORT).show();
		}else{
			// result is the Boolean from doInBackground; String.valueOf gives "true" or "false",
			// which Boolean.valueOf turns back into a boolean.
			if(!Boolean.valueOf(String.valueOf(result))){//如果没有获取密钥，返回
				Toast.makeText(owner.context, "初始化失败", Toast.LENGTH_SHORT).show();
				return;
			}else{
				MessageSender.send(owner.handler, 20011,30010,"正在提交订单");
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("platform", "android"));
				params.add(new BasicNameValuePair("bizCode", "B147"));
				params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(owner.context).getAppId()));
				params.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(owner.context).getMmId()));
				params.add(new BasicNameValuePair("goodsId", owner.goodsId));
				params.add(new BasicNameValuePair("goodsName", owner.goodsName));
				params.add(new BasicNameValuePair("price", owner.price));
				params.add(new BasicNameValuePair("goodsCount", owner.goodsCount));
				// The two-decimal total times 10, e.g. a totalPrice of 1.5 is sent as "15.00".
				params.add(new BasicNameValuePair("orderMoney", String.format("%.2f", owner.totalPrice*10)));
				params.add(new BasicNameValuePair("note", owner.note));
				// A fresh 15-character number is stored on the owner, and shortTradeNo keeps its
				// first 11 characters; the choice below mirrors startPay, which passes tradeNo for
				// modes "2" and "3" and shortTradeNo otherwise.
				owner.tradeNo = owner.generateTradeNo();
				owner.shortTradeNo = owner.tradeNo.substring(0,11);
				if(PayPrefs.getInstance(owner.context).getDirectPayDefault().equals("2")
						|| PayPrefs.getInstance(owner.context).getDirectPayDefault().equals("3")){
					params.add(new BasicNameValuePair("tradeNo", owner.tradeNo));
				}else{
					params.add(new BasicNameValuePair("tradeNo", owner.shortTradeNo));
				}
				params.add(new BasicNameValuePair("orderNo",owner.orderNo));
				// The amount still to be paid times 10, e.g. a coinAmount of 0.35 gives "3.50".
				params.add(new BasicNameValuePair("coin", String.format("%.2f", owner.coinAmount*10)));
				// The channel follows DirectPayDefault: "2" is alipay, "3" is mo9, and anything
				// else, including the default "1", is unicom.
				if(PayPrefs.getInstance(owner.context).getDirectPayDefault().equals("2")){
					params.add(new BasicNameValuePair("channel", "alipay"));
				}else if(PayPrefs.getInstance(owner.context).getDirectPayDefault().equals("3")){
					params.add(new BasicNameValuePair("channel", "mo9"));
				}else{
					params.add(new BasicNameValuePair("channel", "unicom"));
				}
				// The reply returns through PayManager.onResult as "do_charge_pay"; success posts
				// message 3, which calls startPay.
				RequestManager.getInstance().request(owner, 0, "do_charge_pay", params, new EmptyResult());
			}
		}
    }
    @Override
    protected void onPreExecute() {
   	 // Runs on the UI thread before doInBackground starts.
   	 super.onPreExecute();
   	 //发送消息显示提示语
   	 MessageSender.send(owner.handler, 20011,30010,"正在获取账户信息");
    }

	
}

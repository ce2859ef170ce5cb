/*
 * Drives one purchase from balance check to payment hand-off. init stores the host context,
 * resources and handler, reads the order from a positional list and asks the server for the coin
 * balance; onResult turns each server reply into a message for PayMessageHandler. That handler
 * either submits the order directly when the balance covers the total or sets the shortfall and
 * calls startInit, whose AlipayKeyVerifyTask sends the charge request. Once the charge succeeds,
 * startPay hands off to Alipay, mo9 web pay or the unicom authorisation intent depending on
 * DirectPayDefault. The package-private fields are shared with the task and the handler, and init
 * must run first because context and handler stay null until then.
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
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.model2.OrderResult;
import com.dorridex.playgame.coin.lib.model2.UserInfoResponse;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.PayConfig;
import com.dorridex.playgame.coin.lib.util.RsaSigner;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dravetec.util.Signer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;

public class PayManager implements ResultCallback{
	/**
	 * Created on the first getInstance call and then reused, so the order fields carry over
	 * between purchases until init overwrites them.
	 */
	private static PayManager instance;
	String orderNo;
	String goodsName;
	String goodsCount;
	String price;
	String goodsId;
	String note;
	/**
	 * price times goodsCount; it is compared with the coin balance divided by 10 and sent times 10
	 * as orderMoney.
	 */
	Double totalPrice;
	/**
	 * The amount still to be paid, set by PayMessageHandler and later formatted as the payment
	 * amount in startPay.
	 */
	Double coinAmount;
	private String appName;
	/**
	 * Full 15-character trade number set by AlipayKeyVerifyTask; shortTradeNo holds its first 11
	 * characters.
	 */
	String tradeNo;
	String shortTradeNo;
	Context context;
	Resources resources;
	Handler handler;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first builds this
	 * instance, and replies are handled on that thread.
	 */
	private Handler messageHandler = new PayMessageHandler(this);

	public static PayManager getInstance(){
		if(instance==null){
			instance = new PayManager();
		}
		return instance;
	}
	
	/*
   获取用户余额接口：
	platform=android
	appId= 分配给开发者的标识
	mmId= 启动游戏时的用户mm的标识
   */
  public void queryCoinBalance(){
  	 	//发送接口请求消息
		MessageSender.send(handler, 20011,30010,"正在获取用户余额");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("bizCode", "B140"));
		params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context).getAppId()));
		params.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(context).getMmId()));
		// The reply is parsed into a UserInfoResponse and returned to onResult as "get_user_coin".
		RequestManager.getInstance().request(this, 0, "get_user_coin", params, new UserInfoResponse());
  }
	@Override
	public void onResult(String actionType,String resultCode,String resultMsg,Object ret) {
		// Only the string "0" counts as success; a null code takes the failure branch.
		if ("0".equals(resultCode)) {//接口请求成功
        	if("get_user_coin".equals(actionType)){//获取用户余额接口
        		// Stays "0" when no UserInfoResponse arrives, so the handler sees a zero balance
        		// and goes on to charge the full total.
        		String coinBalance = "0";
        		if(ret!=null&&ret instanceof UserInfoResponse){
        			coinBalance = ((UserInfoResponse)ret).getCoin();
        			if("1".equals(((UserInfoResponse)ret).getDirectPay())){
                        PayPrefs.getInstance(context).setDirectPay(true);
                    }else{
                        PayPrefs.getInstance(context).setDirectPay(false);
                    }
        		}
	      		Message m = new Message();
        		m.what = 0;
        		m.obj = coinBalance;
				messageHandler.sendMessage(m);
        	}else if("do_pay".equals(actionType)){//订单支付接口
	           	// ret is cast to OrderResult, and its order number is forwarded as message 5;
	           	// replies with any other action type are ignored.
	           	String tradeNo = ((OrderResult)ret).getOrderNo();
				Message m = new Message();
        		m.what = 5;
        		m.obj = tradeNo;
				messageHandler.sendMessage(m);
			}else if("do_charge_pay".equals(actionType)){//充值接口
				// Message codes used here are 0 balance loaded, 1 balance failed, 2 pay failed, 3
				// charge succeeded, 4 charge failed and 5 paid.
				messageHandler.sendEmptyMessage(3);
			}
		}else{
			if("get_user_coin".equals(actionType)){//获取用户余额接口
				Message m = new Message();
        		m.what = 1;
				m.obj = "获取用户余额,请稍后重试！";
				messageHandler.sendMessage(m);
        	}else if("do_pay".equals(actionType)){//订单支付接口
				messageHandler.sendEmptyMessage(2);
			}else if("do_charge_pay".equals(actionType)){//充值接口
				Message m = new Message();
        		m.what = 4;
				m.obj = "初始化失败！";
				messageHandler.sendMessage(m);
			}
		}
	}
	
    /**
     * AsyncTask.execute must be called from the UI thread; the task fetches the key and then sends
     * the charge request.
     */
    protected void startInit() {
    	//检查密钥对
    	new AlipayKeyVerifyTask(this).execute();
	}
	
	protected void submitOrder(){
		/*
		提交订单接口：
		platform=android
		appId= 分配给开发者的标识
		mmId= 启动游戏时的用户mm的标识
		goodsId=分配给商品的标识
		goodsName=商品名称
		price=商品价格
		goodsCount=商品数量
		orderMoney= 商品的元数*10
		note=备注
		tradeNo=交易号
		orderNo=第三方交易号
		*/
		MessageSender.send(handler, 20011,30010,"订单支付中...");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("bizCode", "B141"));
		params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context).getAppId()));
		params.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(context).getMmId()));
		params.add(new BasicNameValuePair("act", "notifyPayment"));
		params.add(new BasicNameValuePair("appName", appName));
		// A fresh trade number is made here and is not stored on the instance, unlike the charge
		// path.
		params.add(new BasicNameValuePair("tradeNo", generateTradeNo()));
		params.add(new BasicNameValuePair("orderNo", orderNo));
		params.add(new BasicNameValuePair("goodsId", goodsId));
		params.add(new BasicNameValuePair("goodsName", goodsName));
		params.add(new BasicNameValuePair("price", price));
		params.add(new BasicNameValuePair("goodsCount", goodsCount));
		// Rounded to a whole number, e.g. a total of 1.25 gives 12.5, which Math.round makes 13,
		// whereas the charge path sends "12.50".
		String money = String.valueOf(Math.round(totalPrice*10));
		params.add(new BasicNameValuePair("orderMoney", money));
		params.add(new BasicNameValuePair("note", note));
		RequestManager.getInstance().request(this, 0, "do_pay", params, new OrderResult());
	}

	protected void startPay() {
		// Runs after the charge request succeeds. In mode "2", an empty notify URL is filled once
		// from server_url and then kept in the static PayConfig field.
		if(PayPrefs.getInstance(context).getDirectPayDefault().equals("2")){
			if (TextUtils.isEmpty(PayConfig.alipayNotifyUrl)) {
				PayConfig.alipayNotifyUrl = PayPrefs.getInstance(context).getServerUrl() + "/platform_manage/servlet/alipayRecharge";
			}
			sendAlipayPayInfo(tradeNo, PayConfig.appName, 
					PayConfig.productDesc, String.format("%.2f", coinAmount), PayConfig.alipayNotifyUrl);
		}
		
		else if(PayPrefs.getInstance(context).getDirectPayDefault().equals("3")){
			// Mode "3" uses the full trade number and the unrounded two-decimal shortfall.
			buildWebPayUrl(tradeNo,String.format("%.2f", coinAmount));
		}else{
			
			// Other modes raise coinAmount to the first entry in the ascending amounts table that
			// is not smaller, e.g. 2.4 becomes 3.0, while amounts above 100 stay as they are; the
			// unicom request then uses shortTradeNo.
			for(int i=0;i<PayPrefs.amounts.length;i++){
				if(coinAmount<=PayPrefs.amounts[i]){
					coinAmount = PayPrefs.amounts[i];
					break;
				}
			}
			/*****************************
			*获取认证页面Url的业务：
			*
			******************************/
			sendAlipayAuthInfo(shortTradeNo, PayConfig.appName,PayConfig.appType,
					PayConfig.productName, String.format("%.2f", coinAmount), PayConfig.company);
		}
	}
	
	/**
     * 拼装支付宝支付请求串
     * 
     * @return 创建后的待支付的支付请求参数串
     */
	private String buildAlipayPayString(String trade_no, String productName, String productDescription, String amount, String notifyUrl) {
        // 签约合作者身份 ID
        String orderInfo = "partner=" + "\"" + PayConfig.defaultPartner + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + trade_no + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + productName + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + productDescription + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + amount + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + URLEncoder.encode(notifyUrl)
                + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"UTF-8\"";

        // 返回页面地址
        orderInfo += "&return_url=" + "\"" + URLEncoder.encode("http://m.alipay.com")
                + "\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // Each value is wrapped in double quotes and the pairs are joined with "&"; only
        // notify_url and return_url are URL-encoded.
        orderInfo += "&seller_id=" + "\"" + PayConfig.defaultSeller + "\"";
        // 未付款交易的超时时间
        orderInfo += "&it_b_pay=\""+"1m"+"\"";
        // The string is unsigned; sendAlipayPayInfo signs exactly this text and appends sign and
        // sign_type, so anything added later falls outside the signature.
        return orderInfo;
    }
	/**
	 * productName becomes the amount times 10 rounded and then the suffix, e.g. "3.00" gives "30"
	 * plus the suffix; the intent goes to the host with code 10005.
	 */
	private void sendAlipayAuthInfo(String orderId, String appName, String appType,
			String applySuffixName, String amountYuan, String company) {
		Intent intent = new Intent();
		intent.putExtra("show",true);
		Bundle bd = new Bundle();
		bd.putString("appName",appName);
		bd.putString("appType",appType);
		bd.putString("productName", String.valueOf(Math.round(Double.parseDouble(amountYuan)*10))+applySuffixName);
		bd.putString("money", amountYuan);
		bd.putString("company", company);
		bd.putString("channelId", PayConfig.channelId);
		bd.putString("spProductType", "1");
		bd.putString("chlOrderId", orderId);
		bd.putString("developerServicePhone", PayConfig.developerServicePhone);
		// Repeats the bundle values in the order they are put, with "1" for spProductType and
		// appSecret last, so a bundle value changed without changing it here is not covered by the
		// MD5.
		String signStr = appName+appType+String.valueOf(Math.round(Double.parseDouble(amountYuan)*10))+applySuffixName+
							amountYuan+company+PayConfig.channelId+"1"+orderId+PayConfig.developerServicePhone+PayConfig.appSecret;
		bd.putString("sign", Signer.md5(signStr));
		intent.putExtras(bd);
		MessageSender.send(handler, 20011,10005,orderId, intent);
	}
	/**
	 * The map is signed before "sign" is added, so the signature covers every other entry. The
	 * query string is then built in HashMap iteration order, with each value URL-encoded and each
	 * pair prefixed by "&".
	 */
	private void buildWebPayUrl(String trade_no, String amount) {
		Map<String, String> webPayParamsMap = new HashMap<String, String>();
		webPayParamsMap.put("pay_to_email", PayConfig.moPayEmail);
		webPayParamsMap.put("app_id", PayConfig.moPayAppId);
		webPayParamsMap.put("version", "2.1");
		webPayParamsMap.put("notify_url", PayConfig.moPayNotifyUrl);
		webPayParamsMap.put("return_url", trade_no);
		webPayParamsMap.put("invoice", trade_no);
		webPayParamsMap.put("payer_id",PayPrefs.getInstance(context).getMmId());
		webPayParamsMap.put("lc", PayConfig.moPayCountry);
		webPayParamsMap.put("amount", amount);
		webPayParamsMap.put("currency", PayConfig.moPayCurrency);
		webPayParamsMap.put("item_name",String.valueOf(Math.round(Double.parseDouble(amount)*10))+PayConfig.productName);
		String sign = Signer.sign(webPayParamsMap, PayConfig.moPayPrivateKey);
		webPayParamsMap.put("sign", sign);
		StringBuffer webPayParams = new StringBuffer();
		for (String key : webPayParamsMap.keySet()) {
			String temp;
			try {
				System.out.println(webPayParamsMap.get(key));
				temp = URLEncoder.encode(webPayParamsMap.get(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Toast.makeText(context,"封装支付请求URL失败!" , Toast.LENGTH_SHORT).show();
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// expected to run.
				throw new IllegalArgumentException("封装支付请求URL失败." + "\t", e);
			}
			webPayParams.append("&" + key + "=" + temp);
		}
		// The URL has already been built and signed, but it is sent only when all six mo9 settings
		// are non-empty; otherwise a toast is shown and nothing is sent.
		if (!TextUtils.isEmpty(PayConfig.moPayEmail)
				&& !TextUtils.isEmpty(PayConfig.moPayAppId)
				&& !TextUtils.isEmpty(PayConfig.moPayNotifyUrl)
				&& !TextUtils.isEmpty(PayConfig.moPayCountry)
				&& !TextUtils.isEmpty(PayConfig.moPayCurrency)
				&& !TextUtils.isEmpty(PayConfig.moPayPrivateKey)) {
			String urlStr = PayConfig.moPayUrl + "&" + webPayParams;
			Log.i("tag", "mo9支付请求url:"+urlStr);
			ArrayList<String> list = new ArrayList<String>();
			list.add(0,urlStr);
			list.add(1,trade_no);
			// Index 0 holds the pay URL and index 1 holds the trade number.
			MessageSender.send(handler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_MONINE_FLAG, list);
		}else{
			Toast.makeText(context,"参数缺失!" , Toast.LENGTH_SHORT).show();
		}
	}

	private void sendAlipayPayInfo(String trade_no, String productName,
			String productDescription, String amount, String url) {
		String payInfo = buildAlipayPayString(trade_no, productName, productDescription, amount, url);
		// Signs the unsigned order string with RSA and URL-encodes the signature before it is
		// appended in quotes.
		String signPayInfo = URLEncoder.encode(RsaSigner.sign(payInfo, PayConfig.privateKey));
		payInfo += "&sign=\"" + signPayInfo + "\"&"+ "sign_type=\"RSA\"";
		MessageSender.send(handler, 20011,10004,trade_no, payInfo);
	}
	
	/**
	 * The fields must be set before parseOrderParams and queryCoinBalance, because the balance
	 * query reads context and handler.
	 */
	public void init(Context context, Resources resources,Handler handler, ArrayList parameters) {
	    this.context = context;
	    this.handler=handler;
	    this.resources = resources;
		parseOrderParams(parameters);
		queryCoinBalance();
	}
	/**
	 * MMddHHmmss gives 10 characters, followed by a random int that may be negative; keeping 15
	 * characters takes its first five, e.g. "0312143005" and -1234567 give "0312143005-1234",
	 * whose shortTradeNo is "0312143005-".
	 */
	final String generateTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        String timestamp = format.format(date);
		Random r = new Random();
		int randomNumber = r.nextInt();
		String result = timestamp + randomNumber;
		return result.substring(0, 15);
	}
	/**
	 * Reads positions 1, 3 and 5 to 9 as Strings, and price and goodsCount must parse as doubles,
	 * e.g. "0.5" and "3" give a totalPrice of 1.5.
	 */
	private void parseOrderParams(ArrayList parameters) {
		orderNo = (String) parameters.get(1);
		appName = (String) parameters.get(3);
		goodsName = (String) parameters.get(5);
		goodsCount = (String) parameters.get(6);
		price = (String) parameters.get(7);
		goodsId = (String) parameters.get(8);
		note = (String) parameters.get(9);
		totalPrice = Double.parseDouble(price)*Double.parseDouble(goodsCount);
		Log.i("tag","商品总价格为："+totalPrice+"wo点-"+String.format("%.2f", totalPrice/10)+"元");
	}
}

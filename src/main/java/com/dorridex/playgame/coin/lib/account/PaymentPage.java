/*
 * Hosts a payment web page in a WebView and tells the host game how the payment ended. init reads
 * the address, order number and exit mode from the params list, then sets up the WebView with a
 * PayWebViewClient, which shares tradeNum and payResultSeen with this class. Pressing back either
 * reports code 3 or, once a PayResult address has loaded, queries the order through
 * RequestManager. The answer comes back through onResult and is handed to QueryOrderHandler. Every
 * outcome goes through reportResult, which sends the result string and then a closing message to
 * the host handler.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.model2.StatusResult;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.MessageSender;

/**
 * 支付WebView页面
 *
 */
public class PaymentPage implements OnClickListener, ResultCallback{

	private View rootView;

	/**
	 * 网页地址
	 */
	private String url;
	/**
	 * 订单号
	 */
	String tradeNum;
	/**
	 * 带上webView
	 */
	private WebView webView;
	
	private Context context;
	private Resources resources;
	Handler handler;
	private ArrayList params;
	/**
	 * 退出方式：finish 或 back
	 */
	private String exitMode = "finish";

	boolean payResultSeen = false; //是否收到 payresult

	//查询订单接口的action
	private final String actionQueryOrder = "action_query_order";
	//handler的自定义消息what
	static final int queryOrderWhat = 10011;

	private Handler resultHandler = new QueryOrderHandler(this);

	public static PaymentPage create(){
		return new PaymentPage();
	}

	public void init(Context context, Resources resources, View rootView, Handler handler, ArrayList params) {
		this.context = context;
		this.rootView = rootView;
		this.resources = resources;
		this.handler = handler;
		this.params = params;
		// A non-empty list is read by position: address, then order number, then an exit mode only
		// when exactly three entries are given. A list of two entries keeps "finish".
		if(!this.params.isEmpty()){
			this.url = (String) this.params.get(0);
			this.tradeNum = (String) this.params.get(1);
			this.exitMode = this.params.size()==3?(String) this.params.get(2):"finish";
		}
		// An empty or missing address reports code 2 at once, yet the WebView is still set up
		// afterwards.
		if(TextUtils.isEmpty(url)){
			this.reportResult("2", "", tradeNum);
		}
		initWebView();
	}

	private void initWebView() {
		webView = (WebView) rootView.findViewById(R.id.payment_webview);
        //关闭右侧纵向滚动条
		webView.setVerticalScrollBarEnabled(false);
        //不支持缩放
		webView.getSettings().setSupportZoom(false);
        //不保存填写的表单数据
		webView.getSettings().setSaveFormData(false);
		//不保存密码数据
		webView.getSettings().setSavePassword(false);
        //使能JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PayWebViewClient(this));
        //加载网页
        webView.loadUrl(url);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
	}

	/**
	 * 查询订单，核实支付是否成功
	 */
	private void queryOrder(){
		MessageSender.send(handler, 20011, 30010, "正在校验支付状态");

		List parameters=new ArrayList();
		parameters.add(new BasicNameValuePair("platform","android"));
		parameters.add(new BasicNameValuePair("",""));
		parameters.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context).getAppId()));
		parameters.add(new BasicNameValuePair("", PayPrefs.getInstance(context).getMmId()));
		parameters.add(new BasicNameValuePair("", tradeNum));

		RequestManager.getInstance().request(this, 0, actionQueryOrder, parameters, new StatusResult());
	}

	/**
	 * 告知游戏支付结果
	 * @param resultCode 0-支付成功，2-支付地址为空，3-点返回退出
	 * @param resultInfo 错误信息
	 * @param tradeNum 订单号
	 */
	protected void reportResult(String resultCode, String resultInfo, String tradeNum) {
		//回调游戏支付结果
		String resultStr = "{resultCode:\""+resultCode+"\",resultInfo:\""+resultInfo+"\",tradeNum:\""+tradeNum+"\"}";
		MessageSender.send(handler, 20010, 9032, 3, resultStr);
		// Only code 0 with an exit mode other than back sends 10002. Every other case, including
		// the empty codes the client and QueryOrderHandler pass, sends 10001.
		if(resultCode.equals("0")//支付成功
				&& !exitMode.equals("back")// 非点返回退出
		){
			MessageSender.send(handler, 20011, 10002);
		}else{// 失败或者点了返回退出
			MessageSender.send(handler, 20011, 10001);
		}
	}

	/**
	 * ResultCallback 接口 回调方法
	 * @param action
	 * @param status
	 * @param info
	 * @param valueObj 返回结果对象
	 */
	@Override
	public void onResult(String action, String status, String info, Object valueObj) {
		if("0".equals(status)){
			if(actionQueryOrder.equals(action)){     //查询订单
				resultHandler.obtainMessage(queryOrderWhat, valueObj).sendToTarget();
			}
		}else{
			if(actionQueryOrder.equals(action)){  //查询订单
				// On failure the status is parsed into arg1, so it must be a decimal integer
				// string. QueryOrderHandler reads only obj.
				resultHandler.obtainMessage(queryOrderWhat, Integer.parseInt(status), 0, valueObj).sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {//返回
			// Once a PayResult address has loaded, back checks the order with the server instead
			// of reporting code 3 at once.
			if (payResultSeen) {
				queryOrder(); //查询订单
			} else {
				reportResult("3", "", tradeNum);
			}
		}
	}
}

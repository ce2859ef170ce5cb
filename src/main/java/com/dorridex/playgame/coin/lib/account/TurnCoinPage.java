/*
 * Drives a coin transfer form. initPage must be called first: it stores the context, parent
 * handler, resources and root view, takes the starting balance from the first element of coinList
 * when there is one, and binds the views. A confirm click runs validateInput, which checks the
 * network, recipient and amount, and then turnCoin sends the request with this object as the
 * callback. onResult forwards results only for its own action to a TurnCoinHandler, which updates
 * the displayed balance and coinBalance.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.model2.EmptyResult;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.util.NetworkUtil;
import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TurnCoinPage implements View.OnClickListener, ResultCallback {

	Context context;
	Handler handler;
	private Resources resources;

	private final String actionName = "action_turn_user_coin";
	static final int turnWhat = 1;
	static final int failWhat = 2;
	/**
	 * The balance as text; it stays "0" when coinList is empty, is compared as a float in
	 * validateInput, and is replaced by TurnCoinHandler after a successful transfer.
	 */
	String coinBalance = "0";
	/**
	 * Element 0 is cast to String in initPage.
	 */
	private ArrayList coinList;
	private View rootView;
	private EditText accountEdt;
	EditText coinEdt;
	/**
	 * Shows the balance and is also the value TurnCoinHandler subtracts from.
	 */
	TextView coinText;
	/**
	 * Bound to the Looper of the thread that constructs this page.
	 */
	private Handler resultHandler = new TurnCoinHandler(this);

	public TurnCoinPage() {
		super();
	}

	public static TurnCoinPage newInstance() {
		return new TurnCoinPage();
	}

	/**
	 * The amount is sent as the raw text typed by the user; the recipient comes from the account
	 * field, and appId and mmId come from PayPrefs.
	 */
	private void turnCoin(String value) {
		MessageSender.send(handler, 20011, 30010, "正在转赠中...");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("bizCode", "B155"));
		params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context)
				.getAppId()));
		params.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(context)
				.getMmId()));
		params.add(new BasicNameValuePair("receivePhone", accountEdt.getText()
				.toString()));
		params.add(new BasicNameValuePair("value", value));
		RequestManager.getInstance()
				.request(this, 0, actionName, params,
						new EmptyResult());
	}


	private void bindViews() {
		coinText = (TextView) rootView.findViewById(R.id.coin_txt);
		coinText.setText(coinBalance);
		accountEdt = (EditText) rootView.findViewById(R.id.account_et);
		coinEdt = (EditText) rootView.findViewById(R.id.coin_et);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.sure_bt).setOnClickListener(this);
	}

	/**
	 * Network availability is checked before any field. Any amount that starts with "0" is
	 * rejected, so "0", "05" and "0.5" all fail. The amount is refused only when it is greater
	 * than the balance: with a balance of "10", "12" fails and "10" passes.
	 */
	private boolean validateInput() {
		boolean isValid = false;
		boolean isConnected = NetworkUtil.isNetworkAvailable(context);
		if (!isConnected) {
			Toast.makeText(context, "无法连接网络,请检查网络设置!", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(accountEdt.getText().toString())) {
			Toast.makeText(context, "请输入接收用户!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(coinEdt.getText().toString())) {
			Toast.makeText(context, "请输入转赠金额!", Toast.LENGTH_SHORT).show();
		} else if (coinEdt.getText().toString().startsWith("0")) {
			Toast.makeText(context, "请输入正确的金额!", Toast.LENGTH_SHORT).show();
		} else if (Float.parseFloat(coinEdt.getText().toString()) > Float
				.parseFloat(coinBalance)) {
			Toast.makeText(context, "转赠金额超出您的余额!", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * coinList must be non-null.
	 */
	public void initPage(Context context, Resources resources, View rootView,
			Handler parentHandler, ArrayList coinList) {
		this.context = context;
		this.handler = parentHandler;
		this.resources = resources;
		this.rootView = rootView;
		this.coinList = coinList;
		// An empty list leaves the balance at "0", so every positive amount is then refused as
		// exceeding it.
		if (!this.coinList.isEmpty()) {
			coinBalance = (String) this.coinList.get(0);
		}
		bindViews();
	}

	@Override
	public void onResult(String action, String code, String msg, Object data) {
		// Results for any other action are dropped. A failure forwards the code string so the
		// handler can look up an error text.
		if ("0".equals(code)) {
			if (actionName.equals(action)) {
				resultHandler.obtainMessage(turnWhat, data).sendToTarget();
			}

		} else {
			if (actionName.equals(action)) {
				resultHandler.obtainMessage(failWhat, code).sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View view) {

		// Back sends a navigation message; confirm sends the request only after validation passes.
		if (view.getId() == R.id.iv_back) {
			MessageSender.send(handler, 20011, 10001);
		} else if (view.getId() == R.id.sure_bt) {
			if (validateInput()) {
				turnCoin(coinEdt.getText().toString());
			}
		}

	}
}

/*
 * Wires the quick-login page. bind stores the context, resources and handler, finds the account
 * field and makes this object the login button's click listener, so bind must run before any
 * click. A click requires a non-empty account and an available network, then starts the 606/608
 * request through the shared CoinRequestManager, calling init before dispatchRequest.
 */
package com.dorridex.playgame.coin.lib.account;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.util.NetworkUtil;
import com.dorridex.playgc_static_lib.R;

/**
 * 快速登录页（102）：输入账户后通过请求 606/608 一键登录
 */
public class RegisterController implements View.OnClickListener {
	private Context context;
	private Resources resources;
	private Handler handler;
	private EditText accountEdit;

	public static RegisterController create() {
		return new RegisterController();
	}

	public void bind(Context context, Activity activity, Resources res, View parent, Handler h) {
		this.context = context;
		this.resources = res;
		this.handler = h;
		accountEdit = (EditText) parent.findViewById(R.id.account_edt);
		parent.findViewById(R.id.rapid_login_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String account = accountEdit.getText().toString();
		// The text is not trimmed, so an account made only of spaces passes this check.
		if (account.length() == 0) {
			Toast.makeText(context, "请输入账户名！", Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "无法连接网络,请检查网络设置!", Toast.LENGTH_SHORT).show();
		} else {
			CoinRequestManager.getInstance().init(context, 606, 608, resources, account, handler);
			CoinRequestManager.getInstance().dispatchRequest();
		}
	}
}

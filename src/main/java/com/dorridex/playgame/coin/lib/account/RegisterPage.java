/*
 * Drives an account registration form. bindViews must run first: it stores the context and parent
 * handler, finds the email, password and confirmation fields, and wires the back and register
 * buttons. A register click runs validateInput and, only if it passes, submitRegister builds a
 * parameter list and passes it to RequestManager with this object as the callback. onResult does
 * no UI work itself; it posts the outcome to a RegisterResultHandler, which shows toasts, writes
 * account data to PayPrefs and notifies the parent handler.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.model2.RegisterResult;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.DeviceInfo;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.util.IdFormatter;
import com.dorridex.playgame.coin.lib.util.NetworkUtil;
import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterPage implements View.OnClickListener, ResultCallback {
	/**
	 * Both are set only by bindViews, and RegisterResultHandler reads them directly, so they stay
	 * package-private.
	 */
	Context context;
	Handler handler;

	private EditText passwordEdt;
	private EditText confirmPasswordEdt;
	/**
	 * Package-private because RegisterResultHandler reads the email from it again when it stores
	 * the account.
	 */
	EditText emailEdt;

	private final String actionName = "action_register";
	/**
	 * The two message codes let resultHandler tell a successful response, which carries the parsed
	 * result, from a failed one, which carries the response code.
	 */
	static final int successWhat = 1003;
	static final int failWhat = 1004;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs this
	 * page, so the page must be created on a thread with a Looper.
	 */
	private Handler resultHandler = new RegisterResultHandler(this);

	public RegisterPage() {
		super();
	}

	public static RegisterPage newInstance() {
		return new RegisterPage();
	}

	/**
	 * Marks the user as logged in and stores the entered email as the account; the result handler
	 * calls it after a successful response.
	 */
	final void saveAccount() {
		PayPrefs.getInstance(context).setLoggedIn(true);
		PayPrefs.getInstance(context).setAccount(
				emailEdt.getText().toString());
	}

	/**
	 * Checks run in a fixed order, and only the first failing check shows its toast. Both
	 * passwords must be exactly 6 characters, and equality is tested only after both lengths pass,
	 * so entering "12345" twice reports a length error, not a mismatch.
	 */
	private boolean validateInput() {
		boolean isPass = false;
		if (TextUtils.isEmpty(emailEdt.getText().toString())
				|| !isValidEmail(emailEdt.getText().toString())) {
			Toast.makeText(context, "邮箱输入有误!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passwordEdt.getText().toString())
				|| passwordEdt.getText().toString().length() != 6) {
			Toast.makeText(context, "密码输入有误！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(confirmPasswordEdt.getText().toString())
				|| confirmPasswordEdt.getText().toString().length() != 6) {
			Toast.makeText(context, "确认密码输入有误！", Toast.LENGTH_SHORT).show();
		} else if (!confirmPasswordEdt.getText().toString()
				.equals(passwordEdt.getText().toString())) {
			Toast.makeText(context, "确认密码和密码输入不一致", Toast.LENGTH_SHORT)
					.show();
		} else {
			isPass = true;
		}
		return isPass;
	}

	/**
	 * With no network only a toast is shown and nothing is sent. Otherwise a progress message goes
	 * to the parent handler before the request is queued.
	 */
	private void submitRegister() {
		boolean isConnected = NetworkUtil.isNetworkAvailable(context);
		if (isConnected) {
			MessageSender.send(handler, 20011, 30010, "正在注册");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("platform", "android"));
			params.add(new BasicNameValuePair("bizCode", "B148"));
			params.add(new BasicNameValuePair("appId", PayPrefs
					.getInstance(context).getAppId()));
			params.add(new BasicNameValuePair("account", emailEdt.getText()
					.toString()));
			params.add(new BasicNameValuePair("apiKey", ""));
			params.add(new BasicNameValuePair("version", ""));
			params.add(new BasicNameValuePair("sign", ""));
			params.add(new BasicNameValuePair("password", passwordEdt.getText()
					.toString()));
			params.add(new BasicNameValuePair("imsi", DeviceInfo.getInstance(
					context).getSimInfo().get("imsi").toString()));
			// The imei value is built from the "id" entry of the SIM info map, formatted by
			// IdFormatter and then passed through resolveDeviceId.
			params.add(new BasicNameValuePair("imei", DeviceInfo.getInstance(
					context).resolveDeviceId(
					IdFormatter.format(DeviceInfo.getInstance(context)
							.getSimInfo().get("id").toString()))));
			params.add(new BasicNameValuePair("phoneVersion",
					android.os.Build.VERSION.RELEASE));
			// The response is parsed into a RegisterResult and comes back through onResult.
			RequestManager.getInstance().request(this, 0, actionName, params,
					new RegisterResult());
		} else {
			Toast.makeText(context, "无法连接网络，请检查网络设置！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Every field the other methods read is assigned here, so clicks and validation depend on this
	 * call having run.
	 */
	public void bindViews(Context context, View view, Handler handler) {
		this.context = context;
		this.handler = handler;
		emailEdt = (EditText) view.findViewById(R.id.email_edt);
		passwordEdt = (EditText) view.findViewById(R.id.password_edt);
		confirmPasswordEdt = (EditText) view
				.findViewById(R.id.confirm_password_edt);
		view.findViewById(R.id.back_bt).setOnClickListener(this);
		view.findViewById(R.id.register_bt).setOnClickListener(this);
	}

	@Override
	public void onResult(String action, String code, String msg, Object data) {
		// Only the code "0" counts as success; any other code, including null, is forwarded as a
		// failure with the code string attached so the handler can look up an error text.
		if ("0".equals(code)) {
			resultHandler.obtainMessage(successWhat, data).sendToTarget();
		} else {
			resultHandler.obtainMessage(failWhat, code).sendToTarget();
		}
	}

	public boolean isValidEmail(String email) {
		String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	@Override
	public void onClick(View view) {
		// Back sends a navigation message without validation; register submits only after
		// validation passes.
		if (view.getId() == R.id.back_bt) {
			MessageSender.send(handler, 20011, 10001);
		} else if (view.getId() == R.id.register_bt) {
			if (validateInput()) {
				submitRegister();
			}

		}
	}
}

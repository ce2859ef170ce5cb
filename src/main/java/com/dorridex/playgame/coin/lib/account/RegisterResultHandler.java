/*
 * Turns a posted registration outcome into UI feedback and stored account state, on the looper the
 * handler was created on. On success it shows a toast, saves the account, copies the auth code, id
 * and direct-pay flag from the RegisterResult into PayPrefs, and then notifies the parent handler.
 * On failure it sends a message to the parent handler and shows either a mapped error text or a
 * generic failure toast. It reads the page's package-private context, handler and email field.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.model2.RegisterResult;
import com.dorridex.playgame.coin.lib.util.MessageSender;

class RegisterResultHandler extends Handler {
	final RegisterPage registerPage;

	RegisterResultHandler(RegisterPage page) {
		this.registerPage = page;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case RegisterPage.successWhat:
			Toast.makeText(registerPage.context, "注册成功!", Toast.LENGTH_SHORT)
					.show();
			registerPage.saveAccount();
			String auth = "";
			String mmid = "";
			// If the cast or a getter throws, the exception is only printed; auth and mmid stay
			// empty strings and are still written to PayPrefs below.
			try {
				if (msg.obj != null) {
					auth = ((RegisterResult) msg.obj)
							.getAuthCode();
					mmid = ((RegisterResult) msg.obj).getMmid();
					String isDirectPay = ((RegisterResult) msg.obj)
							.getDirectPay();
					// Only the exact string "1" enables direct pay; null, empty or any other value
					// stores false.
					if (!TextUtils.isEmpty(isDirectPay)
							&& "1".equals(isDirectPay)) {
						PayPrefs.getInstance(registerPage.context).setDirectPay(
								true);
					} else {
						PayPrefs.getInstance(registerPage.context).setDirectPay(
								false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The logged-in flag and account are written again here, together with the auth code
			// and id.
			PayPrefs.getInstance(registerPage.context).setLoggedIn(true);
			PayPrefs.getInstance(registerPage.context).setAuthCode(auth);
			PayPrefs.getInstance(registerPage.context).setMmId(mmid);
			PayPrefs.getInstance(registerPage.context).setAccount(
					registerPage.emailEdt.getText().toString());
			// The parent handler is notified only after every PayPrefs write above has been made.
			MessageSender.send(registerPage.handler, 20010, 9006);
			break;
		case RegisterPage.failWhat:
			MessageSender.send(registerPage.handler, 20011, 30011);
			// msg.obj is the response code string; when it is null or has no non-empty entry in
			// errorMessages, the generic failure text is shown.
			if (msg.obj != null
					&& !TextUtils.isEmpty(MessageSender.errorMessages
							.get(msg.obj.toString()))) {
				Toast.makeText(registerPage.context,
						MessageSender.errorMessages.get(msg.obj.toString()),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(registerPage.context, "注册失败！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
}

/*
 * Applies the outcomes that PayPage.onResult posts, on this handler's thread. Every handled code
 * (-1, 1, 2, 3) first sends the same message to the page's host handler, then shows a toast,
 * stores the balance, or calls dispatchPay.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.util.MessageSender;

class PayHandler extends Handler {
	PayHandler(PayPage page) {
		mHost = page;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case -1:
			Toast.makeText(mHost.context, String.valueOf(message.obj),
					Toast.LENGTH_SHORT).show();
			MessageSender.send(mHost.handler, 20011, 30011);
			break;
		case 1:
			MessageSender.send(mHost.handler, 20011, 30011);
			// The balance arrives as text in wo点. The yuan value is the rounded balance divided by
			// ten (123.6 gives 124, then 12.4), and the page amounts are then recomputed.
			mHost.balance = Double.parseDouble(message.obj.toString());
			mHost.balanceText.setText(Math.round(mHost.balance) + "wo点");
			mHost.balanceAmount = Math.round(mHost.balance) / 10.0;
			mHost.updatePriceDisplay();
			break;
		case 2:
			Toast.makeText(mHost.context, "支付失败,请再来一次!", Toast.LENGTH_SHORT)
					.show();
			MessageSender.send(mHost.handler, 20011, 30011);
			break;
		case 3:
			MessageSender.send(mHost.handler, 20011, 30011);
			mHost.dispatchPay(mHost.payType);
			break;
		}
	}

	final PayPage mHost;
}

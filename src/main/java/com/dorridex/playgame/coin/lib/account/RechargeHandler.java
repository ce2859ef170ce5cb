/*
 * Turns RechargeView's order-submission outcome into UI actions. Message 1 hides the progress
 * indicator and starts payment on the selected channel. Message 2 hides it and shows a failure
 * toast.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.util.MessageSender;

class RechargeHandler extends Handler {

	final RechargeView owner;

	RechargeHandler(RechargeView rechargeView) {
		owner = rechargeView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any other message code is ignored.
		switch (msg.what) {
		case 1: // 充值预提交返回成功
			MessageSender.send(owner.callbackHandler, 20011,
					30011);
			owner.dispatchPayChannel(owner.payChannel);
			break;
		case 2: // 充值预提交返回失败
			MessageSender.send(owner.callbackHandler, 20011,
					30011);
			Toast.makeText(owner.context, "充值预提交失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

}

/*
 * Applies the outcome of a coin transfer request on its looper. Each message first sends a
 * notification to the parent handler. For turnWhat it checks the EmptyResult's error code: "0"
 * shows a success toast and lowers the displayed balance, and any other code shows the server's
 * error info. For failWhat it shows the mapped error text for the code, or a generic failure
 * toast.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.model2.EmptyResult;
import com.dorridex.playgame.coin.lib.util.MessageSender;

class TurnCoinHandler extends Handler {
	final TurnCoinPage turnCoinPage;

	TurnCoinHandler(TurnCoinPage page) {
		this.turnCoinPage = page;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		MessageSender.send(turnCoinPage.handler, 20011, 30011);
		switch (msg.what) {
		case TurnCoinPage.turnWhat:
			// msg.obj is assumed to be a non-null EmptyResult here.
			if (((EmptyResult) msg.obj).getErrorCode().equals("0")) {
				Toast.makeText(turnCoinPage.context, "您的好友已收到您的爱心，正在热泪盈眶中...",
						Toast.LENGTH_SHORT).show();
				// The new balance is the shown balance minus the amount still in the input field,
				// computed as floats: "10" minus "2.5" gives "7.5", and "10" minus "3" gives
				// "7.0".
				turnCoinPage.coinText.setText(String.valueOf(Float
						.parseFloat(turnCoinPage.coinText.getText().toString())
						- Float.parseFloat(turnCoinPage.coinEdt.getText()
								.toString())));
				// Keeping coinBalance in step means the next validateInput compares against the
				// reduced balance.
				turnCoinPage.coinBalance = turnCoinPage.coinText.getText().toString();
			} else {
				Toast.makeText(turnCoinPage.context,
						((EmptyResult) msg.obj).getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case TurnCoinPage.failWhat:
			if (msg.obj != null
					&& !TextUtils.isEmpty(MessageSender.errorMessages
							.get(msg.obj.toString()))) {
				Toast.makeText(turnCoinPage.context,
						MessageSender.errorMessages.get(msg.obj.toString()),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(turnCoinPage.context, "转赠失败，再给奴家一次机会吧!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
}

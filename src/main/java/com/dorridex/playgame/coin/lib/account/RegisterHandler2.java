package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.util.MessageSender;

class RegisterHandler2 extends Handler {
	final AppDetailView registerPage;

	RegisterHandler2(AppDetailView page) {
		this.registerPage = page;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		MessageSender.send(registerPage.handler, 20011, 30011);
		switch (msg.what) {
		case 1:
			registerPage.bindData();
			break;
		case 2:
			Toast.makeText(registerPage.context, "没有对应应用资源",
					Toast.LENGTH_SHORT).show();
			MessageSender.send(registerPage.handler, 20011, 10002);
			break;
		}

	}

}

/*
 * Reacts to detail-load results for an AppDetailView: it binds the data when ready, or toasts that
 * no app resource exists and sends 20011/10002.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.util.MessageSender;

class AppDetailHandler extends Handler {
	final AppDetailView detailView;

	AppDetailHandler(AppDetailView page) {
		this.detailView = page;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Sent for every message, before the switch, including codes that neither case handles.
		MessageSender.send(detailView.handler, 20011, 30011);
		switch (msg.what) {
		case AppDetailView.msgDetailReady:
			detailView.bindData();
			break;
		case AppDetailView.msgError:
			Toast.makeText(detailView.context, "没有对应应用资源",
					Toast.LENGTH_SHORT).show();
			MessageSender.send(detailView.handler, 20011, 10002);
			break;
		}

	}

}

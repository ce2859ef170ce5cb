/*
 * Applies app-list results on the looper thread this Handler was created on. AppListPage.onResult
 * posts what 1 or -1 for a first-page load and 2 or -2 for an appended page. On success the apps
 * go to the adapter and pageIndex advances, an empty page disables the load-more button, and a
 * failure passes null to the adapter.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;

import com.dorridex.playgame.coin.lib.model2.AppListResponse;
import com.dorridex.playgame.coin.lib.util.MessageSender;

import java.util.ArrayList;

class AppListHandler extends Handler {
	
	final AppListPage page;
	
	AppListHandler(AppListPage page) {
		this.page = page;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Sent for every message, whatever its what, pairing with the 30010 message that loadApps
		// sends before each request.
		MessageSender.send(page.handler, 20011, 30011);
		switch (msg.what) {
		case 1:
			if (msg.obj != null && msg.obj instanceof AppListResponse) {
				ArrayList list = ((AppListResponse) msg.obj).getApps();
				page.adapter.setItems(list, false);
				
				if (list.size() > 0)
					page.pageIndex++;
				else {
					page.loadMoreButton.setText("没有更多应用");
					page.loadMoreButton.setEnabled(false);
				}
			} else {
				page.adapter.setItems(null, false);
			}
			break;
		case -1:
			page.adapter.setItems(null, false);
			break;
		case 2:
			if (msg.obj != null && msg.obj instanceof AppListResponse) {
				AppListResponse response = (AppListResponse) msg.obj;
				ArrayList list = response.getApps();
				page.adapter.setItems(response.getApps(),true);
				if (list.size() > 0)
					page.pageIndex++;
				else {
					page.loadMoreButton.setText("已加载全部");
					page.loadMoreButton.setEnabled(false);
				}
			}
			break;
		case -2:
			page.adapter.setItems(null, true);
			break;
		default:
			break;
		}
	}
}

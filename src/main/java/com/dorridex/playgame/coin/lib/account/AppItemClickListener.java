/*
 * Turns a tap on a list row into a message for the page's outer handler: the tapped AppDetail's id
 * is wrapped in a one-element list and sent through MessageSender with 20011, 10003 and the
 * app-detail activity flag.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;
import android.widget.AdapterView;

import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.model2.AppDetail;
import com.dorridex.playgame.coin.lib.util.MessageSender;

import java.util.ArrayList;

class AppItemClickListener implements AdapterView.OnItemClickListener {

	final AppListPage page;

	AppItemClickListener(AppListPage page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppDetail app = (AppDetail) parent.getAdapter().getItem(position);
		ArrayList ids = new ArrayList();
		ids.add(app.getId());

		MessageSender.send(page.handler, 20011, 
				10003, PlayGCStaticLibManager.ACTIVITY_APP_DETAIL_FLAG, ids);
	}
}

/*
 * Footer button listener that asks the page to load the next page and append it to the list.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
	
	final AppListPage page;
	
	LoadMoreClickListener(AppListPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View view) {
		page.loadApps(true);
	}
}

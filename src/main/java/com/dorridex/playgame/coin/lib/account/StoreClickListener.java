/*
 * Posts message 5 after 100 ms, so the handler toggles the detail panel and starts the store
 * activity.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;

class StoreClickListener implements View.OnClickListener {
	
	final PlayGCFloatView owner;
	StoreClickListener(final PlayGCFloatView outer) {
		owner = outer;
	}
	
	public void onClick(View v) { 
		owner.messageHandler.sendEmptyMessageDelayed(5, 100);
	}
 
}

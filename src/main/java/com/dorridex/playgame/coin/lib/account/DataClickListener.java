/*
 * Posts message 2 after 100 ms, so the handler toggles the detail panel and reports event 302.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;

class DataClickListener implements View.OnClickListener {
	
	final PlayGCFloatView owner;
	DataClickListener(final PlayGCFloatView outer) {
		owner = outer;
	}	

	public void onClick(View v) {	
		owner.messageHandler.sendEmptyMessageDelayed(2, 100);
	}
 
}

/*
 * Posts message 1 to the owner's handler after 100 ms, which toggles the detail panel and then
 * cleans memory.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;

class AccelerateClickListener implements View.OnClickListener {
	
	final PlayGCFloatView owner;
	AccelerateClickListener(final PlayGCFloatView outer) {
		owner = outer;
	}	

	public void onClick(View v) {
		owner.messageHandler.sendEmptyMessageDelayed(1, 100);
	}
 
}

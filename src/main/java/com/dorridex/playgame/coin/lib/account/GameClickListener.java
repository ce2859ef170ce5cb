/*
 * Posts message 3 after 100 ms, so the handler toggles the detail panel and reports event 303.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;

class GameClickListener implements View.OnClickListener {
	
	final PlayGCFloatView owner;
	GameClickListener(final PlayGCFloatView outer) {
		owner = outer;
	}	
	public void onClick(View v) { 
		owner.messageHandler.sendEmptyMessageDelayed(3, 100);
	}
 
}

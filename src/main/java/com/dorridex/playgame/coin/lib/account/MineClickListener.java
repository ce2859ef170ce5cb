/*
 * Posts message 4 after 100 ms, so the handler toggles the detail panel and reports the my-wealth
 * event.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;

class MineClickListener implements View.OnClickListener {
	
	final PlayGCFloatView owner;
	MineClickListener(final PlayGCFloatView outer) {
		owner = outer;
	}	

	public void onClick(View v) { 
		owner.messageHandler.sendEmptyMessageDelayed(4, 100);
	}
 
}

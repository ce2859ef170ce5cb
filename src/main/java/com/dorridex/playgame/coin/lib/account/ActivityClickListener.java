/*
 * Posts message 6 after 100 ms, so the handler toggles the detail panel and then opens the
 * activity dialog.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;

class ActivityClickListener implements View.OnClickListener {
	
	final PlayGCFloatView owner;
	ActivityClickListener(final PlayGCFloatView outer) {
		owner = outer;
	}	

	public void onClick(View v) { 

		owner.messageHandler.sendEmptyMessageDelayed(6, 100);
	}
 
}

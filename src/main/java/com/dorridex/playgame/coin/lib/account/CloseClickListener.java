/*
 * Removes both overlay windows through hideFloat, then adds the floating menu back with showFloat.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	
	final PlayGCFloatView owner;
	CloseClickListener(final PlayGCFloatView outer) {
		owner = outer;
	}	
	public void onClick(View v) {
		owner.hideFloat();
		owner.showFloat();  
	}
 
}

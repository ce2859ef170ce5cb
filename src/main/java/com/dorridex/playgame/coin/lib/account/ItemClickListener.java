/*
 * Passes the tapped row's item to handleActivityClick. When that returns true, it closes the
 * dialog and restores the floating menu with hideFloat followed by showFloat.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.View;

import com.dorridex.playgame.coin.lib.model2.ActivityItem;

class ItemClickListener implements View.OnClickListener{
	final ActivityListAdapter adapter;
	private final int position;
	
	ItemClickListener(final ActivityListAdapter outer, final int pos) {
		adapter = outer;
		position = pos;
	}	

	public void onClick(View v) {
		if( adapter.owner.handleActivityClick((ActivityItem)(adapter.getItem( position ))) ){
			adapter.owner.hideFloat();
			adapter.owner.showFloat();
		} 
	}
}

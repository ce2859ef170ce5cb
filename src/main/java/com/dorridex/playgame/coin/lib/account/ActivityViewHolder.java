/*
 * Caches the three child views of one activity row, so recycled rows skip findViewById.
 */
package com.dorridex.playgame.coin.lib.account;

import android.widget.ImageView;
import android.widget.TextView;

class ActivityViewHolder {
	ImageView iconView;
	TextView titleView;
	TextView contentView;
	final PlayGCFloatView owner;
	
	ActivityViewHolder(final PlayGCFloatView outer) {
		owner = outer;
	}	
}

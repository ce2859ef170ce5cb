/*
 * Receives finished icon loads from ImageLoader. It puts each drawable into the list row whose
 * icon view is tagged with the same id. It does nothing if no row carries that tag any more or the
 * drawable is null.
 */
package com.dorridex.playgame.coin.lib.account;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dorridex.playgame.coin.lib.util.ImageCallback;

class IconLoadCallback implements ImageCallback {
	final ActivityListAdapter adapter;
	
	IconLoadCallback(final ActivityListAdapter outer) {
		adapter = outer;
	}	
	
	@Override
	public void onImageLoaded(String iconUrl, Drawable drawable) {
		ImageView iv = (ImageView) adapter.owner.listView.
				findViewWithTag( iconUrl );
		if( iv!= null && drawable != null ){
			iv.setImageDrawable( drawable);
		}
	}
}

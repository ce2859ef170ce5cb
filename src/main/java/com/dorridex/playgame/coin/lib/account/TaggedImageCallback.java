/*
 * Puts a loaded image into the view inside the owner's cover container whose tag equals the URL,
 * and only when that view is an ImageView and the image is non-null, so a view whose tag has since
 * changed to another URL is not updated.
 */
package com.dorridex.playgame.coin.lib.account;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dorridex.playgame.coin.lib.util.ImageCallback;

class TaggedImageCallback implements ImageCallback {
	final AppDetailView owner;
	TaggedImageCallback(AppDetailView owner){
		this.owner = owner;
	}
	@Override
	public void onImageLoaded(String url,Drawable image) {
		View v = owner.coverContainer.findViewWithTag(url);
		if(image!=null&&v!=null&&v instanceof ImageView){
			((ImageView) v).setImageDrawable(image);
		}
	}
}

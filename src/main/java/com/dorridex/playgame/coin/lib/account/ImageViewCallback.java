/*
 * Puts a loaded image into the owner AppDetailView's icon view, leaving the current drawable in
 * place when the image is null.
 */
package com.dorridex.playgame.coin.lib.account;

import android.graphics.drawable.Drawable;

import com.dorridex.playgame.coin.lib.util.ImageCallback;

class ImageViewCallback implements ImageCallback {
	final AppDetailView owner;
	ImageViewCallback(AppDetailView owner){
		this.owner = owner;
	}
	@Override
	public void onImageLoaded(String url,Drawable image) {
		if(image!=null){
			owner.iconView.setImageDrawable(image);
		}
	}
}

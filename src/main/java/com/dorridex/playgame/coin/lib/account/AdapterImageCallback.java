/*
 * Image-load callback for list rows: it finds the icon whose tag equals the loaded URL and sets
 * the drawable, so a row recycled for another app, whose tag has changed, is left alone.
 */
package com.dorridex.playgame.coin.lib.account;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dorridex.playgame.coin.lib.util.ImageCallback;

class AdapterImageCallback implements ImageCallback {
    final AppListAdapter adapter;

    AdapterImageCallback(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(String url, Drawable d) {
        ImageView icon = (ImageView) adapter.owner.listView.findViewWithTag(url);
        if (icon != null && d != null) {
            icon.setImageDrawable(d);
        }
    }
}

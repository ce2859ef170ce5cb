/*
 * Caches one list row's child views so getView can rebind a recycled row without searching its
 * layout again.
 */
package com.dorridex.playgame.coin.lib.account;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    ImageView icon;
    ImageView line;
    TextView nameText;
    TextView downloadText;
    TextView contentText;
    TextView sizeText;
    LinearLayout rightLayout;
    final AppListPage owner;

    ViewHolder(AppListPage owner) {
        this.owner = owner;
    }
}

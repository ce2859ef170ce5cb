/*
 * Adapter for a scrolling list of apps: it holds AppDetail items, builds each row from a recycled
 * layout through a ViewHolder, and attaches one DownloadButton per row. Every download update from
 * a button redraws the whole list through notifyDataSetChanged. Icons load by URL through
 * ImageLoader, and each row's icon is tagged with that URL so AdapterImageCallback can place
 * images that arrive later.
 */
package com.dorridex.playgame.coin.lib.account;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.download.DownloadCallback;
import com.dorridex.playgame.coin.lib.download.DownloadTask;
import com.dorridex.playgame.coin.lib.model2.AppDetail;
import com.dorridex.playgame.coin.lib.util.ImageLoader;
import com.dorridex.playgame.coin.lib.util.PackageUtils;
import com.dorridex.playgame.coin.lib.widget.DownloadButton;
import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;

class AppListAdapter extends BaseAdapter implements DownloadCallback {
    final AppListPage owner;
    private ArrayList items = new ArrayList();

    AppListAdapter(AppListPage owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdate(DownloadTask task) {
        notifyDataSetChanged();
    }

    /**
     * A null list always clears. Otherwise append=false replaces the contents and append=true adds
     * to them: with 10 items, adding 5 gives 15 when appending and 5 when not.
     */
    public void setItems(ArrayList items, boolean append) {
        if (items == null) {
            this.items.clear();
        }
        if (!append) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions rather than apps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is nothing to recycle; its child views go into a
        // ViewHolder stored as the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.owner.context).inflate(this.owner.resources.getLayout(this.owner.resources.getIdentifier("playgc_view_app_item", "layout", "com.dorridex.playgc_static_lib")), null);
            convertView.setBackgroundDrawable(this.owner.resources.getDrawable(this.owner.resources.getIdentifier("playgc_ic_list_item_bg", "drawable", "com.dorridex.playgc_static_lib")));
            ViewHolder holder = new ViewHolder(this.owner);
            convertView.setTag(holder);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.line = (ImageView) convertView.findViewById(R.id.tv_app_line);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_app_content);
            holder.downloadText = (TextView) convertView.findViewById(R.id.tv_app_num);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_app_size);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.layout_right);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The download button is created once per row view and then reused. It is rebound to the
        // current app on every call, because a recycled row may have shown another app.
        if (holder.rightLayout.getChildCount() == 0) {
            DownloadButton button = new DownloadButton(this.owner.context, this.owner.resources);
            holder.rightLayout.addView(button);
        }
        AppDetail app = (AppDetail) this.items.get(position);
        ((DownloadButton) holder.rightLayout.getChildAt(0)).bindWithListener(app, this);
        String url = app.getLogo();
        if (url != null) {
            // Tagging the icon with its URL lets AdapterImageCallback find it. A cached drawable
            // is set at once; otherwise the image is cleared and a placeholder background is
            // shown, so a recycled row does not keep the previous app's icon.
            holder.icon.setTag(url);
            Drawable drawable = ImageLoader.loadDrawable(false, url, new AdapterImageCallback(this));
            if (drawable != null) {
                holder.icon.setImageDrawable(drawable);
            } else {
                holder.icon.setImageDrawable(null);
                holder.icon.setBackgroundDrawable(this.owner.resources.getDrawable(this.owner.resources.getIdentifier("playgc_pic_homemyb", "drawable", "com.dorridex.playgc_static_lib")));
            }
        } else {
            // With no URL the tag is cleared, so late callbacks for the row's old URL no longer
            // find this icon.
            holder.icon.setTag(null);
            holder.icon.setImageDrawable(null);
        }
        holder.line.setBackgroundDrawable(this.owner.resources.getDrawable(this.owner.resources.getIdentifier("playgc_ic_pic_line", "drawable", "com.dorridex.playgc_static_lib")));
        holder.nameText.setText(app.getName());
        if (TextUtils.isEmpty(String.valueOf(app.getDownloadNum()))) {
            holder.downloadText.setText("0\u6b21\u4e0b\u8f7d");
        } else {
            holder.downloadText.setText(app.getDownloadNum() + "\u6b21\u4e0b\u8f7d");
        }
        // The formatted size is followed by the fixed text "/0M".
        holder.sizeText.setText(PackageUtils.formatSize(app.getSize()) + "/0M");
        holder.contentText.setText(app.getDesc());
        // Both branches set visibility, because a recycled row may arrive with the description
        // area either hidden or shown.
        if (TextUtils.isEmpty(app.getDesc())) {
            convertView.findViewById(R.id.layout_content).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_content).setBackgroundDrawable(this.owner.resources.getDrawable(this.owner.resources.getIdentifier("playgc_ic_list_item_more_bg", "drawable", "com.dorridex.playgc_static_lib")));
        }
        return convertView;
    }
}

/*
 * Feeds the owner's shared items list into the activity dialog's ListView, one recycled row per
 * ActivityItem. Each row keeps its child views in an ActivityViewHolder stored as the row's tag.
 * Each icon view is tagged with its item id so IconLoadCallback can find it when an asynchronous
 * load finishes. Clicks go to a per-row ItemClickListener that holds the row position.
 */
package com.dorridex.playgame.coin.lib.account;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.model2.ActivityItem;
import com.dorridex.playgame.coin.lib.util.ImageLoader;
import com.dorridex.playgc_static_lib.R;

class ActivityListAdapter extends BaseAdapter {
	final PlayGCFloatView owner;
	ActivityListAdapter(final PlayGCFloatView outer) {
		owner = outer;
	}	

	 
	
	/**
	 * Reads the owner's list live, so any change to items needs notifyDataSetChanged before the
	 * list shows it.
	 */
	public int getCount() {
		return owner.items.size();
	}

	
	public Object getItem(int position) {
		return owner.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) { 
		if (convertView == null) {
			// The row layout is looked up by name in the library package, and only when no
			// recycled view is passed in.
			int layoutId = owner.resources.getIdentifier("playgc_activity_item", "layout", "com.dorridex.playgc_static_lib");
			convertView = LayoutInflater.from(owner.context).inflate(owner.resources.getLayout(layoutId), null);
			ActivityViewHolder vh = new ActivityViewHolder(owner);
			convertView.setTag(vh);
			vh.iconView = (ImageView) convertView.findViewById( R.id.activity_icon);
			vh.titleView = (TextView) convertView.findViewById( R.id.title);
			vh.contentView = (TextView) convertView.findViewById( R.id.content);
		}
		
		ActivityViewHolder ah = (ActivityViewHolder) convertView.getTag();
		ActivityItem act = (ActivityItem) owner.items.get(position);

		String icon = act.getId();
		if( !TextUtils.isEmpty( icon )){
			// findViewWithTag in IconLoadCallback uses this tag to find the view. A recycled row's
			// old tag is overwritten here, so a late callback for its former item no longer finds
			// this view.
			ah.iconView.setTag( icon );
			Drawable drawable =  ImageLoader.loadDrawable(false, icon, 
					new IconLoadCallback(this));
			if( drawable != null ){
				ah.iconView.setImageDrawable( drawable );
			}else{
				//set default icon
				ah.iconView.setImageDrawable(null);
				int defaultIconId = owner.resources.getIdentifier("playgc_icon_gost_xthd_pressed", "drawable", "com.dorridex.playgc_static_lib");
				ah.iconView.setBackgroundDrawable(owner.resources.getDrawable(defaultIconId));
			}
		}else{
			// Clearing the tag keeps a late icon callback from writing into this reused row.
			ah.iconView.setTag(null);
			ah.iconView.setImageDrawable(null);
			int defaultIconId = owner.resources.getIdentifier("playgc_icon_gost_xthd_pressed", "drawable", "com.dorridex.playgc_static_lib");
			ah.iconView.setBackgroundDrawable(owner.resources.getDrawable(defaultIconId));
		}
		
		ah.titleView.setText( act.getName());
		
		if(TextUtils.isEmpty(act.getDesc())){
			ah.contentView.setVisibility(View.GONE);
		}else{
			ah.contentView.setVisibility(View.VISIBLE);
			 
		}
		// The text is set even when the view is hidden, so a recycled row never keeps an older
		// description.
		ah.contentView.setText( act.getDesc());
		// A new listener is made on each bind so that it captures this row's current position.
		convertView.setOnClickListener(new ItemClickListener(this, position));
		
		return convertView;
	}
	
	
}

/*
 * Supplies list rows showing payment amounts from a private list of PayItem objects that
 * replaceItems refills. getView finds its row layout by name at runtime, reuses a ViewHolder kept
 * in each row's tag, and colors the text background by the item's selection state.
 */
package com.dorridex.playgame.coin.lib.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.model.PayItem;
import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;
import java.util.List;

public class AmountAdapter extends BaseAdapter{
	private Context context;
	private Resources resources;
	/**
	 * A raw list; getView casts every element to PayItem, so anything else passed to replaceItems
	 * throws ClassCastException when its row is drawn.
	 */
	private List items = new ArrayList();
	
	public AmountAdapter(Context context,Resources resources) {
		super();
		this.context = context;
		this.resources = resources;
	}
	
	/**
	 * Copies the elements into the adapter's own list instead of keeping the caller's reference.
	 * It does not call notifyDataSetChanged, so the caller must do that for the list to refresh.
	 */
	public void replaceItems(List container){
		this.items.clear();
		this.items.addAll(container);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if(view == null){
			// The layout and colors are looked up by name in the library package through the
			// Resources given to the constructor. An unknown name gives id 0, and getLayout or
			// getColor then throws.
			int amountItemId = resources.getIdentifier("playgc_amount_item", "layout", "com.dorridex.playgc_static_lib");
			view = LayoutInflater.from(context).inflate(resources.getLayout(amountItemId), null);
			holder = new ViewHolder();
			holder.amountText = (TextView)(view.findViewById(R.id.tv_amount));
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		PayItem item = (PayItem)items.get(position);
		// The int amount is followed by a fixed suffix character, so 30 shows as "30" plus that
		// character.
		holder.amountText.setText(item.getAmount() + "\u5143");
		if(item.isSelected()){
			int colorId = resources.getIdentifier("pay_view_on_bg", "color", "com.dorridex.playgc_static_lib");
			holder.amountText.setBackgroundColor(resources.getColor(colorId));
		}else{
			int colorId = resources.getIdentifier("pay_view_bg", "color", "com.dorridex.playgc_static_lib");
			holder.amountText.setBackgroundColor(resources.getColor(colorId));
		}
		// The tag is set on fresh and reused views alike, so the next reuse of this view finds its
		// holder in the else branch above.
		view.setTag(holder);
		return view;
	}
}

/*
 * Drives a paged app list screen. init stores the context, resources, root view and outer handler,
 * builds the list with a load-more footer, and requests the first page; footer taps request
 * further pages. RequestManager answers through onResult, which reposts to an AppListHandler so
 * view updates run on its thread. Navigation and loading messages go to the outer handler through
 * MessageSender.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.model2.AppListResponse;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.util.NetworkUtil;
import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AppListPage implements View.OnClickListener, ResultCallback {
	/**
	 * Built with Handler's no-argument constructor, so it is bound to the looper of the thread
	 * that constructs the page.
	 */
	private Handler messageHandler;
	ListView listView;
	TextView loadMoreButton;
	Context context;
	Resources resources;
	Handler handler;
	AppListAdapter adapter;
	private View rootView;

	public AppListPage(){
		messageHandler = new AppListHandler(this);
	}
	
	/**
	 * Needs init to have run first, since it reads context, handler and loadMoreButton. append
	 * picks the request code, which onResult maps to message 1/-1 or 2/-2; a first-page load also
	 * re-enables the footer button.
	 */
	final void loadApps(boolean append) {
		
		if (NetworkUtil.isNetworkAvailable(context)) {
			MessageSender.send(handler, 20011, 30010, "努力加载中...");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("platform",
					"android"));
			params.add(new BasicNameValuePair("bizCode", "B156"));
			// Page parameter is "<page index>-<page size>"
			StringBuffer page = new StringBuffer();
			// With pageIndex 2 this gives "2-10".
			page.append(pageIndex).append("-").append(10);
			params.add(new BasicNameValuePair("page", page.toString()));
			if (append) {
				RequestManager.getInstance()
						.request(this, 0,"request_code_app_list_append", params,
								new AppListResponse());

			} else {
				loadMoreButton.setText("更多应用");
				loadMoreButton.setEnabled(true);
				RequestManager.getInstance()
						.request(this, 0,"request_code_app_list", params,
								new AppListResponse());
			}
		} else {
			// With no network no request is sent and the footer stays disabled until a first-page
			// load runs while a network is available.
			loadMoreButton.setText("没有更多应用");
			loadMoreButton.setEnabled(false);
		}

	}
	
	/**
	 * Next page to request; starts at 0, and only AppListHandler increments it, after a non-empty
	 * page arrives.
	 */
	int pageIndex = 0;

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.list);
		LinearLayout loadingWrapper = new LinearLayout(context);
		loadMoreButton = new TextView(context);
		loadMoreButton.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// getIdentifier returns 0 when no such color exists, and the default text color is kept in
		// that case.
		int grayColorId = resources.getIdentifier("gray_black", "color", "com.dorridex.playgc_static_lib");
		if(grayColorId != 0) 
			loadMoreButton.setTextColor(resources.getColor(grayColorId));

		loadMoreButton.setTextSize(16);
		loadMoreButton.setText("更多应用");
		loadMoreButton.setPadding(0, 20, 0, 20);
		loadMoreButton.setGravity(Gravity.CENTER);
		loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));
		loadingWrapper.addView(loadMoreButton);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		listView.addFooterView(loadingWrapper);
		adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AppItemClickListener(this));
        
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
	}
	
	public static AppListPage create() {
		return new AppListPage();
	}
	

	public void init(Context context, Resources resources, View rootView, Handler handler) {
		this.context = context;
		this.resources = resources;
		this.handler = handler;
		this.rootView = rootView;
		initViews();
		
		loadApps(false);
	}
	
	@Override
	public void onResult(String requestCode, String resultCode,
			String resultMsg, Object resultObject) {
		// The request code tells a first-page load from an append; resultCode "0" posts the result
		// object, and any other code posts the message text.
		if ("request_code_app_list".equals(requestCode)) {
			if ("0".equals(resultCode)) {
				messageHandler.sendMessage(messageHandler.obtainMessage(
						1, resultObject));
			} else {
				messageHandler.sendMessage(messageHandler.obtainMessage(
						-1, resultMsg));
			}
		} else if ("request_code_app_list_append".equals(requestCode)) {
			if ("0".equals(resultCode)) {
				messageHandler.sendMessage(messageHandler.obtainMessage(
						2, resultObject));
			} else {
				messageHandler.sendMessage(messageHandler.obtainMessage(
						-2, resultMsg));
			}
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			MessageSender.send(handler, 20011, 10001);
		}
	}

}

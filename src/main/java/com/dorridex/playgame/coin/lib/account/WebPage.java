/*
 * Hosts a WebView that shows a server page chosen by a type value. initWebView stores the callback
 * handler, binds the views, reads the account and appId from PayPrefs, builds the URL, configures
 * the WebView and loads the page. Load progress goes from WebProgressClient to progressHandler, a
 * WebPageHandler, which updates progressBar. The back button sends a navigation message to the
 * callback handler.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class WebPage implements View.OnClickListener {
	private String appId;
	private String account;

	private WebView webView;
	private TextView titleText;
	private Handler callbackHandler;

	public static WebPage newInstance() {
		return new WebPage();
	}

	ProgressBar progressBar = null;

	/**
	 * initWebView overwrites this with the result of buildUrl.
	 */
	private String pageUrl = "http://www.baidu.com";
	Handler progressHandler = new WebPageHandler(this);

	/**
	 * Only type 302 and ACTIVITY_HUANLIUL_FLAG produce a URL, and any other type returns null. The
	 * second case also sets the title, so titleText must already be bound.
	 */
	private String buildUrl(int type) {
		String url = null;
			switch (type) {
			case 302:
				url = PayPrefs.getInstance(null).getServerUrl() + "/platform_manage/manage/sdklinkFlow_Public.action"
						+ buildQuery(account, appId);
				break;
			case PlayGCStaticLibManager.ACTIVITY_HUANLIUL_FLAG:
				url = PayPrefs.getInstance(null).getServerUrl() + "/platform_manage/manage/sdkagainstFlowByCoin_Public.action"
						+ buildQuery(account, appId);
				titleText.setText("wo点兑换");
				break;
			default:
				break;
			}

		return url;
	}

	private String buildQuery(String account, String appId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("appId", appId));
		params.add(new BasicNameValuePair("platform", "android"));
		return (params != null && params.size() > 0) ? "?"
				+ URLEncodedUtils.format(params, "UTF-8") : "";
	}

	/**
	 * account and appId must be read, and the title bound, before buildUrl runs, because it uses
	 * both.
	 */
	public void initWebView(Context context, View rootView,
			Handler callbackHandler, int type) {
		this.callbackHandler = callbackHandler;
		webView = (WebView) rootView.findViewById(R.id.container_wv);
		titleText = (TextView) rootView.findViewById(R.id.title_txt);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		account = PayPrefs.getInstance(context).getAccount();
		appId = PayPrefs.getInstance(context).getAppId();
		pageUrl = buildUrl(type);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebProgressClient(this));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// The database and cache directories are private directories of the application context.
		String dir = context.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		/** 启用应用缓存* */
		webSettings.setAppCacheEnabled(true);
		/** 设置缓存路径* */
		String appCacheDir = context.getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		/** 设置缓存模式* */
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Caps the app cache at 8 MB, that is 8 * 1024 * 1024 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAllowFileAccess(true);
		Log.i("tag", pageUrl);
		webView.loadUrl( pageUrl);
		rootView.findViewById(R.id.back_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_bt) {
			MessageSender.send(callbackHandler, 20011, 10001);
		}
	}
}

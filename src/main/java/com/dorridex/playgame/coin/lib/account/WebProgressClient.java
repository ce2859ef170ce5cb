/*
 * Forwards each WebView progress change as a what=1 message, with the percentage in arg1, to
 * WebPage's progressHandler, which updates the bar.
 */
package com.dorridex.playgame.coin.lib.account;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient {
	final WebPage webPage;

	WebProgressClient(WebPage page) {
		this.webPage = page;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		webPage.progressHandler.sendMessage(webPage.progressHandler.obtainMessage(1,
				newProgress, 0));
		super.onProgressChanged(view, newProgress);
	}
}

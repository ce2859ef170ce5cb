/*
 * Applies WebView load progress that arrives as what=1 messages with the percentage in arg1,
 * setting it on the page's progress bar and hiding the bar at 100.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WebPageHandler extends Handler {
	final WebPage webPage;

	WebPageHandler(WebPage page) {
		this.webPage = page;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 1:
				webPage.progressBar.setProgress(msg.arg1);
				// The bar is hidden only on exactly 100 and is never shown again by this handler.
				if (msg.arg1 == 100) {
					webPage.progressBar.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
		super.handleMessage(msg);
	}
}

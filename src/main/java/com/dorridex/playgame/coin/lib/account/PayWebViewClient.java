/*
 * Runs the payment WebView's navigation: it cancels pages with certificate errors, marks the
 * shared page once an address contains PayResult, and reports the result when an address contains
 * the order number.
 */
package com.dorridex.playgame.coin.lib.account;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PayWebViewClient extends WebViewClient {
    final PaymentPage page;

    PayWebViewClient(PaymentPage page){
        this.page = page;
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        // 证书无效时不继续加载
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.i("tag",""+url);

        if(url.contains("PayResult")){
            this.page.payResultSeen = true;
        }

        // Returning false lets the WebView itself load the order-number address after the result
        // is reported.
        if(url.contains(this.page.tradeNum)) {
            this.page.reportResult("", "", this.page.tradeNum);
            return false;
        }else{
            webView.loadUrl(url);
            return true;
        }
    }


}

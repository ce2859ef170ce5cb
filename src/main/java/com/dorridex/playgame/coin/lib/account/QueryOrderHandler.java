/*
 * Receives the order-query answer that PaymentPage posts, sends message 30011 to the page's host
 * handler, then reports a result for the page's order number.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorridex.playgame.coin.lib.model2.StatusResult;
import com.dorridex.playgame.coin.lib.util.MessageSender;

class QueryOrderHandler extends Handler{
    final PaymentPage page;

    QueryOrderHandler(PaymentPage page){
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.i("tag", msg.what+"");
        switch(msg.what){
            case PaymentPage.queryOrderWhat: //查询订单结果返回
                MessageSender.send(page.handler, 20011, 30011);
                // Status stays empty when obj is null or holds an empty status. Both branches
                // below report the same empty code, which reportResult turns into message 10001.
                String status = "";
                if(msg.obj != null){
                    if(!TextUtils.isEmpty(((StatusResult)msg.obj).getStatus())){
                        status = ((StatusResult)msg.obj).getStatus();
                    }
                }
                if(status.equals("") || status.equals("")) {
                    page.reportResult("", "", page.tradeNum);
                }
                else{
                    page.reportResult("", "", page.tradeNum);
                }
                break;
        }
    }

}

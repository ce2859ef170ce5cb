/*
 * Turns PayManager's result codes into the next step of the purchase on the thread bound to
 * PayManager's handler. A loaded balance either leads straight to submitOrder or to a recharge of
 * the shortfall through startInit, a failed balance query charges the whole total, a successful
 * charge calls startPay, and the remaining codes report failure or the paid order number to the
 * host handler.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.util.MessageSender;

class PayMessageHandler extends Handler {
	final PayManager owner;
	PayMessageHandler(PayManager owner){
		this.owner = owner;
	}
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 0:
        	MessageSender.send(owner.handler, 20011,30011);
          	Double totalCoins = 0.00;
      		Double rechargeAmount = 0.00;
      		if(msg.obj !=null ){
      			// The balance in coins is divided by 10 before it is compared, e.g. "25" gives
      			// 2.5; with a totalPrice of 3 the shortfall is 0.5 and startInit is called.
      			totalCoins = Double.parseDouble(msg.obj.toString());
      			rechargeAmount =totalCoins/10;//转换成金额
      		}
      		Log.i("tag","用户余额为："+totalCoins+"wo点-"+rechargeAmount+"元");
      		if(rechargeAmount>=owner.totalPrice){//可以直接提交订单
      			owner.submitOrder();
      		}else{//需要充值，计算金额
      			owner.coinAmount = owner.totalPrice - rechargeAmount;
      			Log.i("tag","需要充值金额为："+String.format("%.2f", owner.coinAmount));
      			owner.startInit();    			
      		}
        	break;
        case 1://获取余额失败
      		// With no known balance, the whole total is charged.
      		owner.coinAmount = owner.totalPrice;
      		owner.startInit();
          	break;
        case 2://支付失败
      		Toast.makeText(owner.context, "支付失败,请再来一次!", Toast.LENGTH_SHORT).show();
            MessageSender.send(owner.handler, 20010, 9030,Integer.valueOf(-1));
            break;
        case 3:
      		MessageSender.send(owner.handler, 20011,30011);
      		// Closes the same prompt as case 0 before payment starts.
      		owner.startPay();
        	break;
        case 4:
    		Toast.makeText(owner.context, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
      		MessageSender.send(owner.handler, 20011,30011);
        	break;
        case 5:
        	MessageSender.send(owner.handler, 20010, 9016, msg.obj);
            break;
        default:
            break;
        }
    }
}

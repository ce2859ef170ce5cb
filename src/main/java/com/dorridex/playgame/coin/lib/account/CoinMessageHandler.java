/*
 * Applies a loaded user-info response to a UserCoinPage on the handler's thread and then refreshes
 * its display. For loadWhat messages carrying a UserInfoResponse it copies the coin balance
 * rounded to a whole number, both flow values and the direct-pay flag into the owner and PayPrefs
 * before calling showUserInfo.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;

import com.dorridex.playgame.coin.lib.model2.UserInfoResponse;
import com.dorridex.playgame.coin.lib.util.MessageSender;

class CoinMessageHandler extends Handler {
	final UserCoinPage owner;
	CoinMessageHandler(UserCoinPage owner){
		this.owner = owner;
	}
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        //通知外界关闭加载动画
        MessageSender.send(owner.handler, 20011,30011);
        switch (msg.what) {
        case UserCoinPage.loadWhat:
            if (msg.obj != null&&msg.obj instanceof UserInfoResponse) {
                owner.coin=((UserInfoResponse)msg.obj).getCoin();
                // Rounds the balance to a whole-number string, e.g. "12.6" becomes "13"; a coin
                // value that is not numeric makes parseDouble throw.
                owner.coin =String.valueOf(Math.round(Double.parseDouble(owner.coin)));
                owner.allFlow=((UserInfoResponse)msg.obj).getAllFlow();
                owner.leftFlow=((UserInfoResponse)msg.obj).getLeftFlow();
                // Only the exact string "1" turns direct pay on; any other value, including null,
                // turns it off.
                if("1".equals(((UserInfoResponse)msg.obj).getDirectPay())){
                	PayPrefs.getInstance(owner.context).setDirectPay(true);
                }else{
                	PayPrefs.getInstance(owner.context).setDirectPay(false);
                }
            }
            //设置界面信息
            owner.showUserInfo(PayPrefs.getInstance(owner.context).getAccount(), owner.coin, owner.allFlow, owner.leftFlow);
            break;

        default:
            break;
        }
    }
}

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
        case 1:
            if (msg.obj != null&&msg.obj instanceof UserInfoResponse) {
                owner.selectedId=((UserInfoResponse)msg.obj).getCoin();
                owner.selectedId =String.valueOf(Math.round(Double.parseDouble(owner.selectedId)));
                owner.coinTotal=((UserInfoResponse)msg.obj).getAllFlow();
                owner.coinUsable=((UserInfoResponse)msg.obj).getLeftFlow();
                if("1".equals(((UserInfoResponse)msg.obj).getDirectPay())){
                	PayPrefs.getInstance(owner.context).setDirectPay(true);
                }else{
                	PayPrefs.getInstance(owner.context).setDirectPay(false);
                }
            }
            //设置界面信息
            owner.showUserInfo(PayPrefs.getInstance(owner.context).getAccount(), owner.selectedId, owner.coinTotal, owner.coinUsable);
            break;

        default:
            break;
        }
    }
}

/*
 * Handles activation results on the handler's thread for its ActivateView. On failure it sends
 * 20011/30011 to the view's uiHandler and toasts the text mapped from the error code. On success
 * it saves account info, stores the login flag, authCode, mmid, direct-pay flag and typed account
 * in PayPrefs, then sends 20010/9006.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.model2.RegisterResult;
import com.dorridex.playgame.coin.lib.util.MessageSender;

/**
 * 登录结果Handler
 * 
 */
class ActivateResultHandler extends Handler{
	
	final ActivateView owner;
	
	ActivateResultHandler(ActivateView owner){
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
			//激活手机号码 结果
			case ActivateView.ACTIVATE_FAIL_WHAT:
				MessageSender.send(owner.uiHandler, 20011, 30011);
				//激活手机号码 返回结果
				if(msg.obj != null && !TextUtils.isEmpty(MessageSender.errorMessages.get(msg.obj.toString()))){
					Toast.makeText(owner.context, MessageSender.errorMessages.get(msg.obj.toString()), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(owner.context, "", Toast.LENGTH_SHORT).show();
				}
				break;
			//登陆 结果
			case ActivateView.ACTIVATE_OK_WHAT:
				//激活成功后 ，更新帐号相关的信息
				owner.saveAccountInfo();
				
				String authCode = "";
				String mmid = "";
				try{
					if(msg.obj != null){
						authCode = ((RegisterResult)msg.obj).getAuthCode();
						mmid = ((RegisterResult)msg.obj).getMmid();
						String directpayFlag = ((RegisterResult)msg.obj).getDirectPay();
						// Only the exact value "1" turns direct pay on; an empty value, null or
						// any other value turns it off.
						if(!TextUtils.isEmpty(directpayFlag) && "1".equals(directpayFlag)){
							PayPrefs.getInstance(owner.context).setDirectPay(true);
						}else{
							PayPrefs.getInstance(owner.context).setDirectPay(false);
						}
					}else{
						mmid = "";
						authCode = "";
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				//标识已激活
				PayPrefs.getInstance(owner.context).setLoggedIn(true);
				//保存authCode
				PayPrefs.getInstance(owner.context).setAuthCode(authCode);
				//保存mmid
				PayPrefs.getInstance(owner.context).setMmId(mmid);
				//保存mobile
				PayPrefs.getInstance(owner.context).setAccount(owner.accountEdit.getText().toString());
				MessageSender.send(owner.uiHandler, 20010, 9006);

				Toast.makeText(owner.context, "", Toast.LENGTH_SHORT).show();
				break;
		}
	}
}

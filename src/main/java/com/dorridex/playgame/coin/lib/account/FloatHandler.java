/*
 * Runs each float-view action on the handler's thread, chosen by message code. Codes below
 * msgActivityLoaded (100) come from the menu and the touch listener, and they first toggle the
 * detail panel. Codes 100 and up carry network replies that onResult posts. Code 0 only toggles.
 * Codes 1 to 6 then clean memory, report events, launch a store activity or open the dialog.
 * Packet replies end as toasts, and list replies refresh the dialog's list.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.model2.ActivityListResponse;
import com.dorridex.playgame.coin.lib.model2.CoinResult;
import com.dorridex.playgame.coin.lib.util.MessageSender;

class FloatHandler extends Handler {
	final PlayGCFloatView owner;
	FloatHandler(final PlayGCFloatView outer) {
		owner = outer;
	}	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// 悬浮菜单发出的消息（小于100）先切换详情面板
		if( msg.what < PlayGCFloatView.msgActivityLoaded ){
			// For example, a tap sends code 0, which only toggles. Code 6 toggles, which also
			// removes any attached dialog, and then showDialog adds it again.
			owner.toggleDetail();
		}
		
		switch (msg.what) {
		case 1:
			owner.cleanMemory();
			break;
		case 2:
			owner.reportEvent(302, null);	
			break;
		case 3:
			owner.reportEvent(303, null);
			break;
		case 4:
			owner.reportEvent(PlayGCStaticLibManager.ACTIVITY_MY_WEALTH_FLAG, null);
			break;
		case 5:
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is required when owner.context is not an Activity. The target
			// is an explicit component in another package.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			ComponentName component = new ComponentName("com.dorridex.wifistation", "com.dorridex.wifistation.ui.FreeAppStoreActivity");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setComponent(component);
			try {
				owner.context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// the store app is not installed
				e.printStackTrace();
			}
			break;
		case 6:
			owner.showDialog();
			break;				
		// Reached both from onResult and from the msgOpenOk case below, which posts it again.
		case PlayGCFloatView.msgOpenFailed:
			Toast.makeText(owner.context, "很遗憾,未能打开红包,请重试!", Toast.LENGTH_SHORT).show(); 
			break;
		case PlayGCFloatView.msgOpenOk : {
			// An empty code or a payload that is not a CoinResult falls back to the failure toast
			// through msgOpenFailed. Other non-"0" codes take their text from MessageSender.errorMessages.
			if (msg.obj != null && msg.obj instanceof CoinResult) {  
				String code = ((CoinResult)msg.obj).getErrorCode(); 
				if( !TextUtils.isEmpty(code )){
					if (code.equals("0")) {
						
							Toast.makeText(owner.context, "恭喜您,获得"+((CoinResult)msg.obj).getCoin()+"wo点!到账时间以短信为准!", Toast.LENGTH_SHORT).show(); 
					} else {//错误信息在errorInfo中
						// The code is the key into MessageSender.errorMessages. Code "-1" never
						// reaches this branch, because onResult sends it to msgOpenFailed.
						Toast.makeText(owner.context, MessageSender.errorMessages.get(code), Toast.LENGTH_SHORT).show(); 
					}			
				}else{
					sendEmptyMessage(PlayGCFloatView.msgOpenFailed);
				}
			}else{
				sendEmptyMessage(PlayGCFloatView.msgOpenFailed);
			}
			break;
		} 
		case PlayGCFloatView.msgActivityLoaded : {
			// msgActivityLoaded is only sent for code "0". msgActivityFailed has no case and is dropped.
			ActivityListResponse result = (ActivityListResponse)msg.obj;
        	// msg.obj must be the ActivityListResponse that onResult passed along with code "0".
        	owner.updateActivities( result.getActivities() );
			break;
		}
		}
		
	}
}

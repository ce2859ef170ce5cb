/*
 * Drags the floating menu and tells taps from drags by how long the press lasts. DOWN records
 * downTime. While the detail panel is closed, MOVE centres the logo under the finger and updates
 * the window position. UP sends message 0 for a press under 150 ms, and it snaps the window to an
 * edge through moveFloatView unless the panel is open.
 */
package com.dorridex.playgame.coin.lib.account;

import android.view.MotionEvent;
import android.view.View;

class FloatTouchListener implements View.OnTouchListener {
	final PlayGCFloatView owner;
	FloatTouchListener(final PlayGCFloatView outer) {
		owner = outer;
	}	
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			//获取按下时的时间戳
			owner.downTime = System.currentTimeMillis();
			break;
		} 
		case MotionEvent.ACTION_MOVE: { 
			//如果detailLayout展开，则停止移动，否则移动mainParams
			if(!owner.detailShown){
				owner.mainParams.x = (int) event.getRawX() - owner.logoLayout.getMeasuredWidth() / 2;
				// Subtracting statusBarHeight turns the raw screen y into a y within the window
				// area below the status bar.
				owner.mainParams.y = (int) event.getRawY() - owner.logoLayout.getMeasuredHeight() /2 - owner.statusBarHeight;
				owner.upTime = System.currentTimeMillis();
				owner.windowManager.updateViewLayout(owner.floatLayout, owner.mainParams);
			}
			break;
		}
		case MotionEvent.ACTION_UP: { 
			//获取松开时的时间戳，当前总点击时间为ACTION_UP和ACTION_DOWN的时间戳之差
			owner.upTime = System.currentTimeMillis();
			//当点击时间小于150ms，视为点击事件
			if(owner.upTime - owner.downTime < 150L){
				//发送detailLayout调整可见与不可见的消息
				owner.messageHandler.sendEmptyMessage(0);
				owner.moveFloatView(event);
			}	//否则为移动事件
			else if (!owner.detailShown) { //detailLayout未展开时，判断移动所在位置
				owner.moveFloatView(event);
			}
			break;
		}
		}
		return false;
	}
 
}

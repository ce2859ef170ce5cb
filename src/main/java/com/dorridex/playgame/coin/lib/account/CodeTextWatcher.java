/*
 * Keeps the owner's activateLabel enabled only while the watched field holds at least one
 * character, checked after each edit; the other two callbacks do nothing.
 */
package com.dorridex.playgame.coin.lib.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 密码框有内容时才允许点击登录
 */
class CodeTextWatcher implements TextWatcher {
	final ActivateView owner;

	CodeTextWatcher(ActivateView owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.setButtonEnabled(owner.activateLabel, s.length() > 0);
	}
}

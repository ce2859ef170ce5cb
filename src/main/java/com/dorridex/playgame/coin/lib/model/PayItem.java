/*
 * Holds one row's amount and selection flag, which AmountAdapter reads to label and color the row;
 * a row stays unselected until setSelected(true).
 */
package com.dorridex.playgame.coin.lib.model;

public class PayItem {
	private int amount;
	private boolean selected = false;
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isSelected() {
		return selected;
	}
	public int getAmount() {
		return amount;
	}
}

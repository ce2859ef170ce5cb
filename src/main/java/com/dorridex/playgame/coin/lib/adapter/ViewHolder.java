/*
 * Holds a row's amount TextView so reused rows in AmountAdapter skip findViewById.
 */
package com.dorridex.playgame.coin.lib.adapter;

import android.widget.TextView;

class ViewHolder{
	TextView amountText;
}

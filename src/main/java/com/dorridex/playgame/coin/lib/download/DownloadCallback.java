/*
 * Callback that receives a DownloadTask each time its listener reports an update.
 */
package com.dorridex.playgame.coin.lib.download;

public abstract interface DownloadCallback {
	public abstract void onUpdate(DownloadTask task);
}

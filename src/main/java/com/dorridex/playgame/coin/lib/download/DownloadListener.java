/*
 * Per-task listener whose callback can be replaced while the task runs.
 */
package com.dorridex.playgame.coin.lib.download;

public abstract interface DownloadListener {
	public abstract void setListener(DownloadCallback callback);

	public abstract void onTaskUpdate(DownloadTask task);
}

/*
 * Forwards each task update to the current callback, then removes the task from the scheduler's
 * downloading list when its status is 2722, which run sets after a complete download, or 2724,
 * which it sets after a failure.
 */
package com.dorridex.playgame.coin.lib.download;

class DownloadListenerAdapter implements DownloadListener {
	private DownloadCallback listener;
	
	final DownloadScheduler manager;

	public DownloadListenerAdapter(DownloadScheduler manager,DownloadCallback listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onTaskUpdate(DownloadTask task) {
		if (this.listener != null)
			this.listener.onUpdate(task);
		if (task.getStatus() == 2722){
			this.manager.removeDownloading(task);
		}else if (task.getStatus() == 2724){
			this.manager.dropDownloading(task);
		}	
	}
}

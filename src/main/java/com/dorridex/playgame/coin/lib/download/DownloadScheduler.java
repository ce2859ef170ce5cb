/*
 * Schedules downloads on its own thread. Tasks sit in three collections: the TaskQueue of pending
 * tasks, downloading for tasks handed to TaskExecutor, and waiting for tasks paused by cancelTask.
 * addTask reuses a known task or builds one, and enqueueTask starts the thread on first use. run
 * moves each task the queue releases into downloading.
 */
package com.dorridex.playgame.coin.lib.download;

import com.dorridex.playgame.coin.lib.util.ApkInstaller;
import com.dorridex.playgame.coin.lib.net.TaskExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadScheduler extends Thread {
	private boolean running = false;

	private TaskQueue queue;

	/**
	 * Package-visible so TaskQueue.take can read its size; contains and remove match tasks by id
	 * through DownloadTask.equals.
	 */
	List downloading;
	
	private List waiting;

	public DownloadScheduler() {
		queue = new TaskQueue(this);
		downloading = new ArrayList();
		this.waiting = new ArrayList();
		try {
			ApkInstaller.ensureDownloadDir();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waiting tasks do not count toward the 100-task limit.
	 */
	private int getTotalCount() {
		return queue.size() + downloading.size();
	}

	void removeDownloading(DownloadTask task) {
		if (downloading.contains(task)) {
			downloading.remove(task);
		}
	}

	final void dropDownloading(DownloadTask task) {
		if (downloading.contains(task)) {
			downloading.remove(task);
		}
	}

	/**
	 * pause only sets the task's cancel flag. Its read loop then ends and run reports 2726, a
	 * status the adapter does not remove on, so the task is taken out of downloading here.
	 */
	private void moveToWaiting(DownloadTask task) {
		if (task != null) {
			task.pause();
			this.waiting.add(task);
			downloading.remove(task);
		}
	}

	private void requeueTask(DownloadTask task) {
		if (task != null) {
			this.waiting.remove(task);
			queue.offer(task);
		}
	}

	// Returns 48339 when 100 or more tasks are pending, 48336 once queued (status 2725)
	private int enqueueTask(DownloadTask task) {
		if (getTotalCount() >= 100) {
			return 48339;
		} else {
			task.setStatus(2725);
			task.getListener().onTaskUpdate(task);
			queue.offer(task);
			// The thread is started only once, when the first task is queued.
			if (!isAlive()) {
				running = true;
				start();
			}
			return 48336;
		}
	}

	private DownloadTask findWaitingTask(String taskId) {
		for (int i = 0; i < this.waiting.size(); i++) {
			DownloadTask task = (DownloadTask) this.waiting.get(i);
			if ((task != null) && (task.getId().equals(taskId))) {
				return task;
			}
		}
		return null;
	}

	private DownloadTask findDownloadingTask(String taskId) {
		for (int i = 0; i < this.downloading.size(); i++) {
			DownloadTask task = (DownloadTask) this.downloading.get(i);
			if ((task != null) && (task.getId().equals(taskId))) {
				return task;
			}
		}
		return null;
	}

	public int addTask(String taskId, String fileName, String url,DownloadCallback callback) {

		if (!ApkInstaller.isStorageMounted()) {
			return 48337;
		}
		if (!ApkInstaller.canWriteStorage()) {
			return 48338;
		}
		
		// A task already in memory keeps its state and only gets the new callback; a waiting one
		// is put back on the queue.
		DownloadTask task = findTask(taskId);
		if (task != null) {
			task.getListener().setListener(callback);
			if (findWaitingTask(taskId) != null) {
				requeueTask(task);
				return 48336;
			}
			return 48336;
		}
		DownloadListenerAdapter adapter = new DownloadListenerAdapter(this,callback);

		// Otherwise a task rebuilt from files on disk is reused, so it resumes from its saved
		// offset.
		task = DownloadManager.getInstance().findTask(taskId);
		if ((task != null)) {
			task.setUrl(url);
			task.setListener(adapter);
		} else {
			task = new DownloadTask(taskId, url, fileName, ApkInstaller.DOWNLOAD_DIR,adapter);
		}
		return enqueueTask(task);
	}

	public DownloadTask findTask(String taskId) {
		DownloadTask taskReturn = null;
		for(int i=0;i<this.downloading.size();i++){
			DownloadTask task =(DownloadTask)this.downloading.get(i);
			if(task!=null&&task.getId().equals(taskId)){
				taskReturn=task;
				break;
			}
		}
		
		// Later loops overwrite earlier matches, so a match in waiting wins over one in the queue,
		// which in turn wins over one in downloading.
		for(int i=0;i<this.queue.size();i++){
			DownloadTask task =this.queue.get(i);
			if(task!=null&&task.getId().equals(taskId)){
				taskReturn=task;
				break;
			}
		}
		for (int i = 0; i < this.waiting.size(); i++) {
			DownloadTask task = (DownloadTask) this.waiting.get(i);
			if ((task != null) && (task.getId().equals(taskId))) {
				taskReturn=task;
				break;
			}
		}
		return taskReturn;
	}

	public void setListener(String taskId, DownloadCallback callback) {
		DownloadTask task = findTask(taskId);
		if (task != null) {
			task.getListener().setListener(callback);
		}
	}

	/**
	 * Only running tasks are affected; a task still in the queue stays there.
	 */
	public void cancelTask(String taskId) {
		DownloadTask task = findDownloadingTask(taskId);
		if (task != null) {
			moveToWaiting(task);
		}
	}

	@Override
	public void run() {
		super.run();
		while (this.running) {
			DownloadTask task = this.queue.take();
			if (task != null) {
				// Added before execution so that the next take counts it against the limit of 5.
				this.downloading.add(task);
				TaskExecutor.execute(task);
			}
		}
	}
}

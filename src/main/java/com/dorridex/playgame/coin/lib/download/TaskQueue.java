/*
 * FIFO of pending tasks drained by DownloadScheduler's thread. take sleeps one second between
 * checks, so a freed slot or a newly queued task can wait up to that long.
 */
package com.dorridex.playgame.coin.lib.download;

import java.util.LinkedList;
import java.util.Queue;

class TaskQueue {
	private Queue queue;
	
	final DownloadScheduler manager;

	public TaskQueue(DownloadScheduler manager) {
		this.manager = manager;
		this.queue = new LinkedList();
	}

	// Blocks until fewer than 5 downloads run and a task is queued
	public DownloadTask take() {
		DownloadTask task = null;
		while(true){
			if (manager.downloading.size() < 5){
				task = (DownloadTask)this.queue.poll();
				if(task!=null){
					return task;
				}
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for an index past the end; the cast holds because the queue is always a
	 * LinkedList.
	 */
	public DownloadTask get(int index) {
		if (index >= size()) {
			return null;
		}
		return (DownloadTask) ((LinkedList) this.queue).get(index);
	}

	public void offer(DownloadTask task) {
		this.queue.offer(task);
	}

	public int size() {
		return this.queue.size();
	}
}

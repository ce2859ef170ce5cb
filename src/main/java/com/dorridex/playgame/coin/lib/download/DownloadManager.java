/*
 * Process-wide entry point for downloads that delegates to a single DownloadScheduler. findTask
 * first asks the scheduler for a task held in memory. Otherwise it rebuilds one from files in the
 * download directory, so a finished or partial download is found again after the in-memory lists
 * are lost.
 */
package com.dorridex.playgame.coin.lib.download;

import com.dorridex.playgame.coin.lib.model2.AppDetail;
import com.dorridex.playgame.coin.lib.util.ApkInstaller;

import java.io.File;

public class DownloadManager {
	private DownloadScheduler scheduler;
	private static DownloadManager instance;

	private DownloadManager() {
		this.scheduler = new DownloadScheduler();
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public int addTask(String id, String fileName, String url, DownloadCallback callback) {
		AppDetail detail = new AppDetail();
		detail.setId(id);
		detail.setDownloadUrl(url);
		return this.scheduler.addTask(id,fileName,url, callback);
	}

	public void cancelTask(String id) {
		this.scheduler.cancelTask(id);
	}

	public void setListener(String id, DownloadCallback callback) {
		this.scheduler.setListener(id, callback);
	}

	// Falls back to files on disk named <id>_<total length>.apk or .download
	public DownloadTask findTask(String id) {
		DownloadTask task = this.scheduler.findTask(id);
		if(task==null){
			File file = new File(ApkInstaller.DOWNLOAD_DIR);
			if (!file.exists()) {
				return null;
			}
			File[] refFiles = file.listFiles(new TaskFileFilter(this,id));
			if (refFiles.length == 0) {
				return null;
			}
			int length = refFiles.length;
			// When several files match, the last one in listing order decides the result.
			for (int i=0; i < length; i++) {
				File refFile = refFiles[i];
				String fileName = refFile.getName();
				if (fileName.endsWith(".apk")) {
					task = new DownloadTask(id, null, 0, 0, 2722, refFile.getAbsolutePath(), refFile.getAbsolutePath(), null);
				} else if (fileName.endsWith(".download")) {
					long downloadLength = refFile.length();
					// For a file named abc_20000000.download, the total is the text between the
					// first underscore and the first dot: 20000000.
					long downloadTotalLength = Long.valueOf(fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf(".")));
					// With 5000000 bytes on disk: 100 * 5000000 / 20000000 = 25.
					int progress = (int) (100L * downloadLength / downloadTotalLength);
					
					
					String tempPath = refFile.getAbsolutePath();
					String apkPath = tempPath.replace(".download", ".apk");
					
					// Status 2726 is the one run sets when a download stops short; the task
					// resumes at offset and keeps the apk path as its final target.
					task = new DownloadTask(id, null, (int) downloadLength, progress, 2726, apkPath, tempPath, null);
				}
			}
		}
		return task;
	}
}

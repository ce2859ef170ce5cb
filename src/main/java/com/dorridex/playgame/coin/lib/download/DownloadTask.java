/*
 * Downloads one file over HTTP into a temporary file and renames it when complete. run marks the
 * task 2723 and calls downloadFile. It then sets 2722 when the bytes reached equal the total, 2724
 * on failure, or 2726 when the loop stopped early, and reports each change to the listener. offset
 * carries the resume point between runs, and pause stops the read loop through the cancelled flag.
 */
package com.dorridex.playgame.coin.lib.download;

import com.dorridex.playgame.coin.lib.account.PayPrefs;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.model2.AppDownloadReport;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.ApkInstaller;
import com.dorridex.playgame.coin.lib.util.NetworkUtil;
import com.dorridex.playgame.coin.lib.util.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DownloadTask implements Runnable {
	private File file;
	private long offset;
	private boolean cancelled;
	private boolean stopped;
	private File tempFile;
	private DownloadListener listener;
	private long totalLength;
	private String id;
	private String url;
	private String dir;
	private String fileName;
	private int progress;
	private long downloadedBytes;
	private int status;
	private long speed;

	/**
	 * Rebuilds a task from files on disk. The status argument replaces the initial 2721, and
	 * because file and tempFile are set here, downloadFile keeps these paths.
	 */
	public DownloadTask(String id, String url, int offset, int progress,
			int status, String apkPath, String apkTempPath,
			DownloadListener listener) {
		this.cancelled = false;
		this.stopped = false;

		this.status = 2721;
		this.id = id;
		this.url = url;
		this.offset = offset;
		this.progress = progress;
		this.status = status;
		this.file = new File(apkPath);
		this.tempFile = new File(apkTempPath);
		this.listener = listener;
	}

	/**
	 * Fresh task: file and tempFile stay null until downloadFile learns the total length and names
	 * them <id>_<total>.apk and .download in dir.
	 */
	public DownloadTask(String id, String url, String fileName, String dir,DownloadListener listener) {
		this.status = 2721;
		this.id = id;
		this.fileName = fileName;
		this.url = url;
		this.listener = listener;
		this.dir = dir;
	}
	
	private void reportDownload(){
		PayPrefs user = PayPrefs.getInstance(null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("bizCode","B127"));
		params.add(new BasicNameValuePair("platform","android"));
		params.add(new BasicNameValuePair("statusCode","1"));
		params.add(new BasicNameValuePair("appType", "1"));
		
		params.add(new BasicNameValuePair("account", user.getAccount()));
		params.add(new BasicNameValuePair("params", new AppDownloadReport(id,NetworkUtil.getNetworkType(PlayGCStaticLibManager.ctx),PackageUtils.getPackageInfo(PlayGCStaticLibManager.ctx, PlayGCStaticLibManager.ctx.getPackageName())).toJson()));
		// No callback is passed, so no result of this upload comes back to the task.
		RequestManager.getInstance().request(null, 0,"request_code_upload", params, null);
	}

	private void markCancelled() {
		this.cancelled = true;
	}

	// Resumes from offset with an HTTP Range request; returns the bytes reached, or -2 on failure
	private long downloadFile() {
		HttpURLConnection connection = null;
		RandomAccessFile oSavedFile = null;
		InputStream is = null;
		try {
			URL url_ = new URL(this.url);
			connection = (HttpURLConnection) url_.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Range", "bytes=" + this.offset+ "-");
			// no request body: Android turns a GET with output into a POST
			connection.setDoOutput(false);
			connection.connect();
			this.totalLength = connection.getContentLength();
			// With a Range request the content length covers only the remaining bytes, so adding
			// offset gives the full size: 4000 already saved plus 6000 remaining is 10000.
			this.totalLength += this.offset;

			if (this.file == null) {
				this.file = new File(this.dir,this.id+ "_" + this.totalLength + ".apk");
			}
			if (this.tempFile == null) {
				this.tempFile = new File(this.dir,this.id+ "_" + this.totalLength + ".download");
			}
			long availableSpace = ApkInstaller.getAvailableSpace();
			// Fails through the catch when the bytes still missing exceed free space; a 10000-byte
			// file with 4000 on disk needs 6000 bytes free.
			if (this.totalLength - this.tempFile.length() > availableSpace) {
				throw new Exception();
			}
			
			oSavedFile = new RandomAccessFile(this.tempFile, "rw");
			// Writing from offset keeps the bytes an earlier run saved.
			oSavedFile.seek(this.offset);
			is= connection.getInputStream();
			byte[] buffer = new byte[8192];
			this.downloadedBytes = this.offset;
			int len = 0;
			long downLoaded = 0;
			long startTime = System.currentTimeMillis();
			long currentTime = 0;
			while ((!this.stopped)
					&& (!this.cancelled)
					&& (len = is.read(buffer)) > 0) {
				oSavedFile.write(buffer, 0, len);
				this.downloadedBytes += len;
				this.offset = this.downloadedBytes;
				downLoaded+=len;
				currentTime=System.currentTimeMillis();
				// Updates are reported about once a second. Speed example: 300000 bytes in 1500 ms
				// gives 300000 / 1500 = 200, times 1000 = 200000 bytes per second.
				if(currentTime-startTime>=1000){
					this.speed = downLoaded/(currentTime-startTime)*1000;
					this.progress = (int)(100*this.downloadedBytes/this.totalLength);
					if(this.listener!=null)
						this.listener.onTaskUpdate(this);
					downLoaded=0;
					startTime=currentTime;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -2L;
		} finally {
			try {
				if (oSavedFile != null) {
					oSavedFile.close();
				}
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Less than totalLength when a flag ended the loop or the stream ended early.
		return this.downloadedBytes;
	}

	public void pause() {
		markCancelled();
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public int getProgress() {
		return this.progress;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Tasks from the five-argument constructor have no file until downloadFile has connected.
	 */
	public String getFilePath() {
		return this.file.getAbsolutePath();
	}

	/**
	 * Tasks are equal by id alone, which the scheduler's list lookups and removals rely on.
	 */
	@Override
	public boolean equals(Object o) {
		if ((o instanceof DownloadTask)) {
			DownloadTask task = (DownloadTask) o;
			return this.id.equals(task.getId());
		}
		return false;
	}

	public int getStatus() {
		return this.status;
	}

	public DownloadListener getListener() {
		return this.listener;
	}

	@Override
	public void run() {
		try {
			ApkInstaller.ensureDownloadDir();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared so that a task paused earlier and queued again can download.
		this.status = 2723;
		this.cancelled = false;
		this.listener.onTaskUpdate(this);
		long len = downloadFile();
		if (len == this.totalLength) {
			this.status = 2722;
			// Only a complete download is renamed to the final path and reported.
			if (this.tempFile != null && this.tempFile.exists()) {
				this.tempFile.renameTo(this.file);
			}
			reportDownload();
		} else if (len == -2L) {
			this.status = 2724;
		} else {
			this.status = 2726;
		}
		if (this.listener != null)
			this.listener.onTaskUpdate(this);
	}
}

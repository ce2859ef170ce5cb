/*
 * Accepts files whose names start with the task id and an underscore, matching the <id>_<length>
 * names that downloads use.
 */
package com.dorridex.playgame.coin.lib.download;

import java.io.File;
import java.io.FileFilter;

class TaskFileFilter implements FileFilter{
	private final String name;

	final DownloadManager manager;
	
	TaskFileFilter(DownloadManager manager,String name){
		this.manager = manager;
		this.name=name;
	}

	@Override
	public boolean accept(File file) {
		return file.getName().startsWith(this.name + "_");
	}
}

/*
 * Handles the download folder on external storage and hands a downloaded APK to the system
 * installer.
 */
package com.dorridex.playgame.coin.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 下载目录与APK安装
 */
public class ApkInstaller {
    /**
     * Computed once when the class loads; the trailing slash lets callers append a file name
     * directly.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/playgc/download/";

    public static void ensureDownloadDir() throws IOException {
        File dir = new File(DOWNLOAD_DIR);
        // An existing path is accepted as it is; a failed mkdirs becomes an IOException naming the
        // path.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + DOWNLOAD_DIR);
        }
    }

    public static boolean isStorageMounted() {
        return PackageUtils.hasSdCard();
    }

    public static boolean canWriteStorage() {
        return Environment.getExternalStorageDirectory().canWrite();
    }

    /**
     * 下载目录所在分区的可用字节数
     */
    public static long getAvailableSpace() {
        File dir = new File(DOWNLOAD_DIR);
        // Until the folder exists, the storage root is measured instead.
        return (dir.exists() ? dir : Environment.getExternalStorageDirectory()).getUsableSpace();
    }

    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}

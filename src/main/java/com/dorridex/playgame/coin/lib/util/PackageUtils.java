/*
 * Static helpers with no shared state. They cover lenient number parsing that falls back to a
 * default, size and date formatting, package lookup, memory figures from ActivityManager,
 * background-process cleanup and an external storage check.
 */
package com.dorridex.playgame.coin.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 应用包、内存、存储及数值格式工具
 */
public class PackageUtils {
    /**
     * 今天的日期
     */
    public static String formatDate(String pattern) {
        // Each call builds a new SimpleDateFormat in the default locale; "yyyy-MM-dd" gives
        // today's date, and an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static int parseInt(String value, int defaultValue) {
        // Any failure, null included, yields the default: parseInt("12a", 0) returns 0, and the
        // out-of-range parseInt("3000000000", -1) returns -1. The long and float versions behave
        // the same way.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * @param size 以K为单位的大小
     */
    public static String formatSize(float size) {
        // Example: 96 gives "96.00K" and 1536 gives "1.50M"; the switch to M happens at exactly
        // 1024.
        if (size >= 1024) {
            return String.format("%.2fM", size / 1024);
        }
        return String.format("%.2fK", size);
    }

    /**
     * 未安装时返回null
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 已用内存（字节）
     */
    public static int getUsedMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem and availMem are longs, and the difference is clamped so anything above
        // 2147483647 bytes reports Integer.MAX_VALUE instead of wrapping. With 2 GiB total and 1
        // GiB free, the result is 1073741824.
        return (int) Math.min(info.totalMem - info.availMem, Integer.MAX_VALUE);
    }

    /**
     * 结束重要性低于服务的后台进程
     */
    public static void cleanMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Larger importance values mean less important processes, so this picks processes such
            // as cached ones and skips foreground, visible and service processes; every package in
            // a picked process is passed to killBackgroundProcesses.
            if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
    }

    public static boolean hasSdCard() {
        // A read-only mount is not MEDIA_MOUNTED, so it reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

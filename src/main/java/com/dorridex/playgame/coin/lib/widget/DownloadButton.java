/*
 * A RelativeLayout button that shows and drives the download, install and launch state of one app.
 * bind builds the child views and picks a label from the installed package version and any task
 * DownloadManager already holds for the app id. It then registers the button as that id's
 * listener. Progress arrives in onUpdate, which stores the task and posts message 10 to
 * DownloadButtonHandler, so refreshStatus redraws on the handler's thread. The label text doubles
 * as the state: onClick compares it with fixed strings to launch, start or resume a download,
 * install, wait, or pause.
 */
package com.dorridex.playgame.coin.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.download.DownloadCallback;
import com.dorridex.playgame.coin.lib.download.DownloadManager;
import com.dorridex.playgame.coin.lib.download.DownloadTask;
import com.dorridex.playgame.coin.lib.model2.AppDetail;
import com.dorridex.playgame.coin.lib.util.ApkInstaller;
import com.dorridex.playgame.coin.lib.util.PackageUtils;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;

public class DownloadButton extends RelativeLayout implements View.OnClickListener,
        DownloadCallback {

    private ProgressBar progressBar;
    private TextView statusText;
    private Context context;
    private Resources resources;
    private AppDetail appInfo;

    /**
     * Latest task for the bound app, taken from DownloadManager in bind or from onUpdate; stays
     * null until one exists.
     */
    private DownloadTask task;

    private RelativeLayout container;

    /**
     * Optional outside callback, set only by bindWithListener; refreshStatus forwards task updates
     * to it.
     */
    private DownloadCallback listener;

    private int colorId;

    /**
     * DownloadButtonHandler calls Handler's no-argument constructor, so its messages run on the
     * Looper of the thread that constructs this button.
     */
    private Handler handler = new DownloadButtonHandler(this);

    @SuppressWarnings("deprecation")
    public DownloadButton(Context context, Resources resources) {
        super(context);
        this.context = context;
        this.resources = resources;
        this.setOnClickListener(this);
    }

    /**
     * Returns true only for an installed package whose versionCode is at or above verCode. When no
     * package info comes back, the result is false.
     */
    private boolean isInstalledAtLeast(String pName, int verCode) {
        PackageInfo pInfo = PackageUtils.getPackageInfo(context, pName);
        if (pInfo != null && pInfo.versionCode >= verCode) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for an installed package older than verCode. With no package info it gives
     * false, and bind then falls back to the "下载" label.
     */
    private boolean isInstalledBelow(String pName, int verCode) {
        PackageInfo pInfo = PackageUtils.getPackageInfo(context, pName);
        if (pInfo != null && pInfo.versionCode < verCode) {
            return true;
        }
        return false;
    }

    private void launchApp() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                appInfo.getPackageName());
        if (intent != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "无法打开该应用!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Called from DownloadButtonHandler and from bind. It re-enables the button that onClick
     * disabled, then sets the label and progress from the task status. A status outside the five
     * handled codes leaves the label unchanged.
     */
    final void refreshStatus() {
        if (task != null) {
            if (listener != null)
                listener.onUpdate(task);
            if (!this.isEnabled()) {
                this.setEnabled(true);
            }
            // 2722: download finished
            if (task.getStatus() == 2722) {
                progressBar.setVisibility(View.GONE);
                PackageInfo pInfo = PackageUtils.getPackageInfo(
                        PlayGCStaticLibManager.ctx, appInfo.getPackageName());
                // A finished task shows "打开" only if the installed version already meets the app's
                // versionCode. For example, installed 3 with required 3 gives "打开", while
                // installed 2 gives "安装".
                if (pInfo != null && pInfo.versionCode >= appInfo.getVersionCode()) {
                    statusText.setText("打开");
                } else {
                    statusText.setText("安装");
                }
                if (listener != null)
                    listener.onUpdate(task);
            // 2726: paused
            } else if (task.getStatus() == 2726) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(task.getProgress());
                statusText.setText("继续");
            // 2723: downloading
            } else if (task.getStatus() == 2723) {
                Log.v("tqs", appInfo.getId() + ":" + task.getProgress());
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(task.getProgress());
                statusText.setText(task.getProgress() + "%");
            // 2725: waiting in queue
            } else if (task.getStatus() == 2725) {
                statusText.setText("等待");
            // 2724: not started
            } else if (task.getStatus() == 2724) {
                statusText.setText("下载");
            }
        }
    }

    /**
     * Rebuilds the progress bar and label on every call. The container and its green background
     * are created once and only emptied on later calls, so rebinding does not stack containers.
     * All resources are looked up by name in the com.dorridex.playgc_static_lib package.
     */
    @SuppressLint("NewApi")
    public void initViews() {
        if (container != null) {
            container.removeAllViews();
        } else {
            container = new RelativeLayout(context);
            colorId = resources.getIdentifier("green", "color",
                    "com.dorridex.playgc_static_lib");
            if (colorId != 0) {
                container.setBackgroundColor(resources.getColor(colorId));
            }
            this.addView(container,
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
        }

        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        int progressBarDrawableId = resources.getIdentifier(
                "playgc_progress_download_horizontal", "drawable",
                "com.dorridex.playgc_static_lib");
        progressBar.setProgressDrawable(resources
                .getDrawable(progressBarDrawableId));
        container.addView(progressBar, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        statusText = new TextView(context);
        statusText.setTextSize(14);
        int textcolorId = resources.getIdentifier("white", "color",
                "com.dorridex.playgc_static_lib");
        statusText.setTextColor(resources.getColor(textcolorId));
        statusText.setGravity(Gravity.CENTER);
        container.addView(statusText, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The bar stays hidden until refreshStatus sees a paused or downloading task.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Does no view work itself: it only stores the task and posts message 10. The redraw therefore
     * runs on the handler's thread, whichever thread calls this.
     */
    @Override
    public void onUpdate(DownloadTask task) {
        Log.v("tag", "onNotify " + appInfo.getId() + ":" + task.getProgress());
        this.task = task;
        handler.sendEmptyMessage(10);
    }

    /**
     * initViews must come first because every branch writes statusText, and appInfo must be set
     * before refreshStatus, which reads it. Example: installed versionCode 4, app versionCode 5,
     * no task. The package is not at least 5, no task exists and it is below 5, so the label
     * becomes "更新".
     */
    public void bind(AppDetail appInfo) {
        initViews();
        this.appInfo = appInfo;
        if (isInstalledAtLeast(appInfo.getPackageName(),
                appInfo.getVersionCode())) {
            statusText.setText("打开");
        } else {
            task = DownloadManager.getInstance().findTask(appInfo.getId());
            if (task != null) {
                refreshStatus();
            } else {
                if (isInstalledBelow(appInfo.getPackageName(),
                        appInfo.getVersionCode())) {
                    statusText.setText("更新");
                } else {
                    statusText.setText("下载");
                }
            }
        }
        // Registered in every branch, even when the app is already installed, so later task
        // updates for this id reach onUpdate.
        DownloadManager.getInstance().setListener(appInfo.getId(), this);
    }

    public void bindWithListener(AppDetail appInfo, DownloadCallback l) {
        listener = l;
        bind(appInfo);
    }

    /**
     * Prefers the app's own download URL and falls back to the existing task's URL, which lets a
     * paused task resume. With neither, it shows a toast and returns false. The size is passed as
     * its decimal string.
     */
    public boolean startDownload() {
        if (!TextUtils.isEmpty(appInfo.getDownloadUrl())) {
            DownloadManager.getInstance().addTask(appInfo.getId(),
                    appInfo.getSize() + "", appInfo.getDownloadUrl(), this);
            return true;
        } else {
            if (task != null && !TextUtils.isEmpty(task.getUrl())) {
                DownloadManager.getInstance().addTask(appInfo.getId(),
                        appInfo.getSize() + "", task.getUrl(), this);
                return true;
            } else {
                Toast.makeText(context, "无法获取应用下载地址!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    public String getDisplayStr() {
        return statusText.getText().toString();
    }

    /**
     * Dispatches on the label text, so any label string changed where it is set must also change
     * here. Update, download and resume share one path: with no SD card a toast is shown and the
     * label stays. A started download disables the button, and refreshStatus re-enables it on the
     * next update.
     */
    @Override
    public void onClick(View view) {
        if ("打开".equals(getDisplayStr())) {
            launchApp();
        } else if ("更新".equals(getDisplayStr())) {
            if (!PackageUtils.hasSdCard()) {
                Toast.makeText(context, "无法更新,未找到SD卡!", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (startDownload()) {
                this.setEnabled(false);
            } else {
                this.setEnabled(true);
            }
        } else if ("下载".equals(getDisplayStr())) {
            if (!PackageUtils.hasSdCard()) {
                Toast.makeText(context, "无法下载,未找到SD卡!", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (startDownload()) {
                this.setEnabled(false);
            } else {
                this.setEnabled(true);
            }
        } else if ("继续".equals(getDisplayStr())) {
            if (!PackageUtils.hasSdCard()) {
                Toast.makeText(context, "无法继续,未找到SD卡!", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (startDownload()) {
                this.setEnabled(false);
            } else {
                this.setEnabled(true);
            }
        } else if ("安装".equals(getDisplayStr())) {
            // task is non-null here, because "安装" is only set by refreshStatus inside its task
            // check.
            ApkInstaller.install(context, task.getFilePath());
        } else if ("等待".equals(getDisplayStr())) {
            return;
        } else {
            // Any other label, such as "37%" during a download, pauses. The task is cancelled by
            // app id, the label switches to "继续" at once, and the button is disabled.
            DownloadManager.getInstance().cancelTask(appInfo.getId());
            statusText.setText("继续");
            this.setEnabled(false);
        }
    }

}

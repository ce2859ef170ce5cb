/*
 * Exercises the free-app pages opened through page(303) and page(306): the paged app list, the app
 * detail view, and the download, resume, install and open paths of its DownloadButton. SdkTestBase
 * supplies page, await, settle and standIn, whose recorded requests and Range headers the tests
 * inspect. Downloads land in ApkInstaller.DOWNLOAD_DIR as <id>_<size>.download and end as .apk.
 */
package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.download.DownloadManager;
import com.dorridex.playgame.coin.lib.util.ApkInstaller;
import com.dorridex.playgame.coin.lib.widget.DownloadButton;
import com.dorridex.playgc_static_lib.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class FreeAppsTest extends SdkTestBase {

    @Before
    public void mountStorage() {
        // Storage is marked mounted and a user is logged in before each test, since every test
        // here opens a page.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn("player@example.com");
    }

    private static int apps(ListView list) {
        // The list carries a footer, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter's count is the apps alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static TextView footer(ListView list) {
        // A 20000-pixel-tall layout gives every row and the footer a view, so the last child is
        // the footer, and its first child is its label.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void appListPagesUntilAllAreLoaded() throws Exception {
        View page = page(303, null);
        final ListView list = (ListView) page.findViewById(R.id.list);
        // Pages hold ten apps: the first load gives 10 and the next adds 2. The third request
        // returns none, after which the footer says all are loaded and is disabled. The page
        // parameter is index-size: "0-10", "1-10", "2-10".
        await(() -> apps(list) == 10);

        footer(list).performClick();
        await(() -> apps(list) == 12);
        footer(list).performClick();
        await(() -> standIn.requests("B156").size() == 3);
        settle();

        assertEquals("已加载全部", footer(list).getText().toString());
        assertFalse(footer(list).isEnabled());
        assertEquals(Arrays.asList("0-10", "1-10", "2-10"), Arrays.asList(standIn.requests("B156").get(0).get("page"),
                standIn.requests("B156").get(1).get("page"), standIn.requests("B156").get(2).get("page")));

        // Position 11 is the twelfth app; clicking it posts 10003 with arg2 306 and the id list
        // ["1012"] as obj.
        list.performItemClick(list.getChildAt(11), 11, 11);
        assertEquals(Arrays.asList("1012"), awaitMessage(20011, 10003).obj);
        assertEquals(306, find(20011, 10003).arg2);
        click(page, R.id.iv_back);
        awaitMessage(20011, 10001);
    }

    @Test
    public void appListOfflineSendsNothing() throws Exception {
        // Offline, the list sends no request at all, and the footer shows that there are no more
        // apps.
        offline();

        View page = page(303, null);
        settle();

        assertTrue(standIn.requests.isEmpty());
        assertEquals("没有更多应用", footer((ListView) page.findViewById(R.id.list)).getText().toString());
    }

    private View detail(String id) throws Exception {
        // The id goes into an ArrayList as the page argument, and the helper waits for the 30011
        // message before the view is read.
        final View page = page(306, new ArrayList(Arrays.asList(id)));
        awaitMessage(20011, 30011);
        return page;
    }

    private DownloadButton button(View page) {
        // The button is found as the first child of layout_progressBar.
        return (DownloadButton) ((RelativeLayout) page.findViewById(R.id.layout_progressBar)).getChildAt(0);
    }

    @Test
    public void appDetailShowsTheApp() throws Exception {
        View page = detail("1003");

        assertEquals("消消乐", text(page, R.id.tv_app_name));
        assertEquals("300次下载", text(page, R.id.tv_app_intro));
        // 98304 bytes is 96 K, which formatSize prints as 96.00K.
        assertEquals("96.00K", text(page, R.id.tv_app_size));
        assertEquals("更新时间:2026-11-03", text(page, R.id.tv_app_date));
        assertEquals("版本:1.0.2", text(page, R.id.tv_app_version));
        assertEquals("消消乐，免费下载", text(page, R.id.tv_app_desc));
        assertEquals("下载", button(page).getDisplayStr());
        final LinearLayout covers = (LinearLayout) page.findViewById(R.id.container_app_cover);
        // Each cover ImageView carries its URL as tag, and its image loads in the background,
        // hence the await.
        assertEquals(standIn.url() + "/files/shot/1003_1.png", covers.getChildAt(2).getTag());
        await(() -> ((ImageView) covers.getChildAt(0)).getDrawable() != null
                && ((ImageView) covers.getChildAt(2)).getDrawable() != null);
    }

    @Test
    public void unknownAppShowsItsToast() throws Exception {
        // An unknown id yields 10002 and a toast instead of the detail.
        page(306, new ArrayList(Arrays.asList("9999")));

        awaitMessage(20011, 10002);
        assertEquals("没有对应应用资源", toast());
    }

    private void awaitLabel(final DownloadButton button, final String label) throws Exception {
        await(() -> button.getDisplayStr().endsWith(label));
    }

    @Test
    public void downloadCompletesInstallsAndReports() throws Exception {
        DownloadButton button = button(detail("1001"));

        // One click downloads to completion, and the label turns to 安装 once the .apk is in place.
        button.performClick();
        awaitLabel(button, "安装");

        // The name is id_size, here 1001 with 98304 bytes; the .download file must be gone once
        // the .apk exists.
        File apk = new File(ApkInstaller.DOWNLOAD_DIR, "1001_98304.apk");
        assertArrayEquals(standIn.apk(), Files.readAllBytes(apk.toPath()));
        assertFalse(new File(ApkInstaller.DOWNLOAD_DIR, "1001_98304.download").exists());
        // The finished download is reported once, with B127 carrying the account.
        await(() -> standIn.requests("B127").size() == 1);
        assertEquals("player@example.com", standIn.requests("B127").get(0).get("account"));
        // A second click on a finished download starts an ACTION_VIEW intent for the apk with the
        // package-archive MIME type.
        button.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void pausedDownloadResumesFromItsOffset() throws Exception {
        DownloadButton button = button(detail("1002"));
        button.performClick();
        // Clicking once the label shows a percentage pauses the download at 继续; the next click
        // resumes it.
        awaitLabel(button, "%");
        Thread.sleep(200);

        button.performClick();
        assertEquals("继续", button.getDisplayStr());
        Thread.sleep(300);
        button.performClick();
        awaitLabel(button, "安装");

        // Exactly two ranged requests are made: the first from byte 0 and the second from the
        // paused offset. Stripping non-digits turns, for example, "bytes=40960-" into 40960, which
        // must lie strictly between 0 and 98304, and the joined file must equal the whole apk.
        assertEquals(2, standIn.ranges.size());
        assertEquals("bytes=0-", standIn.ranges.get(0));
        long offset = Long.parseLong(standIn.ranges.get(1).replaceAll("\\D", ""));
        assertTrue(offset > 0 && offset < 98304);
        assertArrayEquals(standIn.apk(), Files.readAllBytes(new File(ApkInstaller.DOWNLOAD_DIR, "1002_98304.apk").toPath()));
    }

    @Test
    public void partialFileOnDiskIsFoundAgain() throws Exception {
        ApkInstaller.ensureDownloadDir();
        try (FileOutputStream out = new FileOutputStream(new File(ApkInstaller.DOWNLOAD_DIR, "1004_98304.download"))) {
            // Half of the 98304 bytes, 49152, are written as a partial file, so the task found
            // from disk reports 50 percent and the button offers 继续.
            out.write(standIn.apk(), 0, 49152);
        }

        assertEquals(50, DownloadManager.getInstance().findTask("1004").getProgress());
        DownloadButton button = button(detail("1004"));
        assertEquals("继续", button.getDisplayStr());
    }

    private void install(String packageName, int versionCode) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(installed);
    }

    @Test
    public void finishedUpdateOverAnOlderVersionOffersTheInstall() throws Exception {
        // An older installed version makes the button read 更新, and after a click the update
        // downloads until 安装.
        install("com.example.game.race", 2);
        DownloadButton button = button(detail("1005"));
        assertEquals("更新", button.getDisplayStr());

        button.performClick();

        awaitLabel(button, "安装");
    }

    @Test
    public void installedAppOpens() throws Exception {
        // Installed version 3 plus a launcher activity make the button read 打开, and its click
        // starts that package.
        install("com.example.game.run", 3);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game.run";
        launcher.activityInfo.name = "com.example.game.run.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game.run"), launcher);

        DownloadButton button = button(detail("1004"));
        assertEquals("打开", button.getDisplayStr());
        button.performClick();

        assertEquals("com.example.game.run", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}

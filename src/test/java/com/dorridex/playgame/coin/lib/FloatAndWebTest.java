/*
 * Drives the floating window, its menu, the activity list dialog and the web pages through
 * PlayGCStaticLibManager under Robolectric. SdkTestBase supplies app, activity, host, the
 * collected messages, standIn and helpers such as logIn, page, await and toast. Windows are
 * inspected through the shadow window manager, and main-looper work is advanced explicitly with
 * idle or idleFor after each click or touch. Most tests start from showFloat, which logs in and
 * requires exactly one overlay window.
 */
package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgc_static_lib.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatAndWebTest extends SdkTestBase {

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        // The activity's own decor view is also registered with the window manager; removing it
        // leaves only the windows the SDK added, so size checks count the float and its dialogs.
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    private View showFloat() {
        logIn("player@example.com");
        // 201 shows the float; the tests pass 202 to hide it again.
        PlayGCStaticLibManager.managerFloatView(app, 201, app.getResources(), host);
        assertEquals(1, windows().size());
        return windows().get(0);
    }

    private void touch(View view, int action, float x) {
        // Both times are now and y is fixed at 300, so only x and the action vary; a DOWN and an
        // UP at the same x form a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 300, 0));
    }

    private void menu(View floatView, int entry) {
        floatView.findViewById(entry).performClick();
        // Advancing the main looper by 150 ms lets the work posted by the click, including short
        // delays, run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void floatIsShownAndHidden() {
        View floatView = showFloat();
        // The window added is the float's root layout.
        assertEquals(R.id.float_view_main_layout, floatView.getId());

        PlayGCStaticLibManager.managerFloatView(app, 202, app.getResources(), host);

        assertTrue(windows().isEmpty());
    }

    @Test
    public void tapTogglesTheMenuAndDragDocksToTheNearerEdge() throws Exception {
        View floatView = showFloat();
        View detail = floatView.findViewById(R.id.float_view_detail_layout);
        // A press and release at the same point toggles the detail menu: the first tap shows it
        // and the second hides it.
        touch(floatView, MotionEvent.ACTION_DOWN, 10);
        touch(floatView, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, detail.getVisibility());
        touch(floatView, MotionEvent.ACTION_DOWN, 10);
        touch(floatView, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, detail.getVisibility());

        int width = app.getResources().getDisplayMetrics().widthPixels;
        // A press near the right edge, held for 200 ms of both real and looper time and then
        // released, is expected to dock the float at that edge. Its x must equal the screen width
        // minus the logo width, for example 480 - 60 = 420, with the menu hidden and the detail
        // layout moved to the first child slot.
        touch(floatView, MotionEvent.ACTION_DOWN, width - 20);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        touch(floatView, MotionEvent.ACTION_UP, width - 20);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        assertEquals(width - floatView.findViewById(R.id.logo_layout).getMeasuredWidth(), params.x);
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals(detail, ((android.view.ViewGroup) floatView).getChildAt(0));
    }

    @Test
    public void menuEntriesReportEventsOpenTheStoreAndCleanMemory() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2 GiB total with 1 GiB free, plus one process of cached importance, give the memory
        // entry something to clean; idle.app is expected to be killed.
        memory.totalMem = 2L * 1024 * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        ActivityManager.RunningAppProcessInfo idle = new ActivityManager.RunningAppProcessInfo("idle.app", 99, new String[] {"idle.app"});
        idle.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Arrays.asList(idle));
        View floatView = showFloat();

        menu(floatView, R.id.liuliang_layout);
        menu(floatView, R.id.youxi_layout);
        menu(floatView, R.id.wo_layout);
        menu(floatView, R.id.mian_layout);
        menu(floatView, R.id.jiasu_layout);

        // Three of the five clicks post to the host, all with arg1 10016 and with arg2 302, 303
        // and 304 in click order; the other entries open the store activity and clean memory,
        // which ends in the toast.
        assertEquals(3, messages.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(10016, messages.get(i).arg1);
            assertEquals(302 + i, messages.get(i).arg2);
        }
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dorridex.wifistation.ui.FreeAppStoreActivity", store.getComponent().getClassName());
        assertEquals("idle.app", shadowOf(am).getBackgroundPackage());
        assertEquals("内存已清理干净", toast());
    }

    @Test
    public void storeEntryWithoutTheStoreAppInstalledKeepsTheFloat() {
        // With activity checking on, starting an activity that nothing resolves fails, so the
        // store entry starts nothing and the float must stay the only window.
        shadowOf(app).checkActivities(true);
        View floatView = showFloat();

        menu(floatView, R.id.mian_layout);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList(floatView), windows());
    }

    private ListView openActivityList(View floatView) throws Exception {
        // The list opens in place of the float, so exactly one window remains, and it is the
        // dialog.
        menu(floatView, R.id.hd_layout);
        assertEquals(1, windows().size());
        View dialog = windows().get(0);
        final ListView list = (ListView) dialog.findViewById(R.id.activity_list);
        // Rows arrive asynchronously; once there are three, measuring and laying out at 480x800
        // creates the row views so that getChildAt returns them.
        await(() -> list.getAdapter().getCount() == 3);
        dialog.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void activityListShowsTheRowsWithTheirIcons() throws Exception {
        final ListView list = openActivityList(showFloat());

        // One B158 request fetched the list; the icon in row 2 loads in the background, hence the
        // await.
        assertEquals(1, standIn.requests("B158").size());
        assertEquals("新手红包", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("新手红包活动", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
        await(() -> ((ImageView) list.getChildAt(2).findViewById(R.id.activity_icon)).getDrawable() != null);
    }

    @Test
    public void activityRowsOpenAPacketReportAnEventOrOpenRecharge() throws Exception {
        View floatView = showFloat();
        ListView list = openActivityList(floatView);
        // With no packet available, the first click shows the already-claimed message. After
        // addPacket(15), the same row credits 15 to the account and shows the success toast, while
        // the dialog stays open.
        list.getChildAt(0).performClick();
        await(() -> "红包已经领完了！".equals(toast()));
        standIn.addPacket(15);
        list.getChildAt(0).performClick();
        await(() -> "恭喜您,获得15wo点!到账时间以短信为准!".equals(toast()));
        assertEquals(15, standIn.account("player@example.com").coin);
        assertEquals(1, windows().size());

        // Row 1 reports 10016 with 302 and brings the float back; the list is reopened before row
        // 2, which reports 10003 with 403.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(302, find(20011, 10016).arg2);
        assertEquals(floatView, windows().get(0));

        list = openActivityList(floatView);
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(403, find(20011, 10003).arg2);
        assertEquals(floatView, windows().get(0));
    }

    @Test
    public void closeButtonBringsTheFloatBack() throws Exception {
        View floatView = showFloat();
        openActivityList(floatView);

        // Closing the dialog restores the float as the only window.
        windows().get(0).findViewById(R.id.iv_close).performClick();

        assertEquals(Arrays.asList(floatView), windows());
    }

    @Test
    public void menuEntryWhileTheActivityListIsShownRemovesItAndTheFloatHides() throws Exception {
        View floatView = showFloat();
        openActivityList(floatView);

        // A menu entry clicked while the list is shown removes the list and hides the float, so a
        // later 202 has nothing left to remove; the entry still reports 302.
        menu(floatView, R.id.liuliang_layout);
        assertTrue(windows().isEmpty());
        PlayGCStaticLibManager.managerFloatView(app, 202, app.getResources(), host);

        assertTrue(windows().isEmpty());
        assertEquals(302, find(20011, 10016).arg2);
    }

    @Test
    public void webPagesLoadTheServersPagesAndGoBack() throws Exception {
        logIn("player@example.com");
        View traffic = page(302, null);
        View exchange = page(406, null);

        // The account is URL-encoded in the query, with @ as %40, and both pages share the same
        // query.
        String query = "?account=player%40example.com&appId=game01&platform=android";
        WebView web = (WebView) traffic.findViewById(R.id.container_wv);
        assertEquals(standIn.url() + "/platform_manage/manage/sdklinkFlow_Public.action" + query, shadowOf(web).getLastLoadedUrl());
        assertEquals(standIn.url() + "/platform_manage/manage/sdkagainstFlowByCoin_Public.action" + query,
                shadowOf((WebView) exchange.findViewById(R.id.container_wv)).getLastLoadedUrl());
        assertEquals("wo点兑换", ((TextView) exchange.findViewById(R.id.title_txt)).getText().toString());
        assertFalse("流量".equals(((TextView) exchange.findViewById(R.id.title_txt)).getText().toString()));

        // Progress below 100 keeps the bar visible and 100 hides it; each change is followed by
        // idle so the posted updates apply.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, traffic.findViewById(R.id.progress_bar).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, traffic.findViewById(R.id.progress_bar).getVisibility());

        // The back button must produce a message with 20011 and arg1 10001.
        click(traffic, R.id.back_bt);
        assertEquals(10001, awaitMessage(20011, 10001).arg1);
        assertNotNull(traffic);
    }
}

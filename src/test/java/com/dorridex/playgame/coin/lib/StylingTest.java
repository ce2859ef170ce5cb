/*
 * Checks that views built by PlayGCStaticLibManager take their text colors, backgrounds and
 * drawables from the layout config in the raw resource R.raw.playgc_layout_view_config. The
 * shipped config is tested through page(...). The other tests pass a Resources subclass that
 * answers that one raw id with generated XML, so getComponentView parses the test's own view
 * entries for mode 302. Channel entries are checked against a ChannelId written to the
 * "play_game_config" preferences before the page is built. A working build must post no (20010,
 * 9001) message, while a broken entry or an unknown page id must post one.
 */
package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgc_static_lib.R;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StylingTest extends SdkTestBase {

    /**
     * Resolves a color resource to its int value, so assertions compare real colors rather than
     * resource ids.
     */
    private int color(int id) {
        return app.getResources().getColor(id);
    }

    /**
     * Casts to ColorDrawable, so call it only on views styled with a backgroundColor entry; a
     * drawable-resource background would throw ClassCastException here.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Reads from Robolectric's shadow which drawable resource id built this drawable, so drawable
     * entries are matched by id instead of by pixels.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The app's resources with another layout config in place of the shipped one. */
    private Resources withConfig(final String views) {
        Resources base = app.getResources();
        // Shares the app's assets, metrics and configuration, so every other resource resolves as
        // shipped and only the layout config stream is swapped.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                if (id != R.raw.playgc_layout_view_config) {
                    return super.openRawResource(id);
                }
                // The entries go inside a single activity element with mode 302 and layout
                // playgc_view_web, which is the mode webPage requests.
                String xml = "<layouts><activity mode=\"302\" layout=\"playgc_view_web\">" + views + "</activity></layouts>";
                return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private View webPage(String views) {
        logIn("player@example.com");
        return PlayGCStaticLibManager.getComponentView(app, activity, 302, withConfig(views), host, null);
    }

    @Test
    public void shippedConfigStylesTheButtons() {
        assertEquals(color(R.color.green), background(page(101, null).findViewById(R.id.do_activate)));
        TextView rapid = (TextView) page(102, null).findViewById(R.id.rapid_login_bt);
        assertEquals(color(R.color.white), rapid.getCurrentTextColor());
        assertNull(find(20010, 9001));
    }

    @Test
    public void configEntriesStyleTheViews() {
        // One entry for each attribute kind: textColor and backgroundColor on a TextView,
        // backgroundDrawable on a Button, progressDrawable on a ProgressBar. Each value is a
        // resource name that must resolve to the matching R.color or R.drawable id.
        View page = webPage("<view id=\"title_txt\" type=\"TextView\" textColor=\"gray_black\" backgroundColor=\"white\"/>"
                + "<view id=\"back_bt\" type=\"Button\" backgroundDrawable=\"playgc_icon_close\"/>"
                + "<view id=\"progress_bar\" type=\"ProgressBar\" progressDrawable=\"playgc_progress_color_horizontal\"/>");

        TextView title = (TextView) page.findViewById(R.id.title_txt);
        assertEquals(color(R.color.gray_black), title.getCurrentTextColor());
        assertEquals(color(R.color.white), background(title));
        assertEquals(R.drawable.playgc_icon_close, resId(page.findViewById(R.id.back_bt).getBackground()));
        ProgressBar progress = (ProgressBar) page.findViewById(R.id.progress_bar);
        assertEquals(R.drawable.playgc_progress_color_horizontal, resId(progress.getProgressDrawable()));
        assertNull(find(20010, 9001));
    }

    @Test
    public void channelEntriesMatchTheStoredChannelAndTheLaterWins() {
        // commit() writes at once, so ChannelId "34" is stored before the page is built.
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit().putString("ChannelId", "34").commit();

        // Custom values are ';'-separated "channels-resource" items with ','-separated channels.
        // For channel 34, "34-green" matches and then "33,34-pay_view_bg" matches, so the later
        // item, pay_view_bg, wins; "35-…" is skipped. The text color "33-white" matches nothing,
        // so gray_black stays.
        View page = webPage("<view id=\"title_txt\" type=\"TextView\" textColor=\"gray_black\" backgroundColor=\"white\""
                + " customBackgroundColor=\"34-green;33,34-pay_view_bg;35-pay_view_on_bg\" customTextColor=\"33-white\"/>"
                + "<view id=\"back_bt\" type=\"Button\" backgroundDrawable=\"playgc_icon_close\""
                + " customBackgroundDrawable=\"34-playgc_ic_pic_line\" customTextColor=\"34-white\"/>");

        TextView title = (TextView) page.findViewById(R.id.title_txt);
        assertEquals(color(R.color.pay_view_bg), background(title));
        assertEquals(color(R.color.gray_black), title.getCurrentTextColor());
        // Button extends TextView, so back_bt's text color can be read through this cast.
        TextView back = (TextView) page.findViewById(R.id.back_bt);
        assertEquals(R.drawable.playgc_ic_pic_line, resId(back.getBackground()));
        assertEquals(color(R.color.white), back.getCurrentTextColor());
    }

    @Test
    public void brokenEntryOrUnknownPageGivesAnEmptyView() throws Exception {
        // "33" has no '-' separator, so this entry is malformed.
        View broken = webPage("<view id=\"title_txt\" type=\"TextView\" customBackgroundColor=\"33\"/>");
        View unknown = page(305, null);

        // The exact class View, not a subclass, is the empty placeholder returned when building
        // fails.
        assertEquals(View.class, broken.getClass());
        assertEquals(View.class, unknown.getClass());
        // Waits for the first report, then lets pending work finish, and expects exactly two
        // messages: one for each failed build.
        assertNotNull(awaitMessage(20010, 9001));
        settle();
        assertEquals(2, messages.size());
    }
}

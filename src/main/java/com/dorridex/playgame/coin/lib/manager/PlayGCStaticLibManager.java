/*
 * Static entry point that records the caller's Context in the shared ctx field on each public call
 * and then hands the work to PlayGCOnActionManager or PlayGCFloatView. getComponentView builds the
 * UI for an action code. It parses the raw layout XML for that code, inflates the named layout and
 * restyles each listed child by resource name. Channel-specific overrides are chosen by the
 * PayPrefs channel. The view then goes to initViewAction to wire its events. Failures at any stage
 * send message 20010/9001 to the caller's Handler and return an empty View.
 */
package com.dorridex.playgame.coin.lib.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.account.PayPrefs;
import com.dorridex.playgame.coin.lib.account.PlayGCFloatView;
import com.dorridex.playgame.coin.lib.model.LayoutConfig;
import com.dorridex.playgame.coin.lib.model.ViewConfig;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.xml.LayoutXmlHandler;
import com.dorridex.playgame.coin.lib.xml.XmlParser;
import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;

/**
 *
 * 类名称：PlayGCStaticLibManager

 */
public class PlayGCStaticLibManager {

    public static final String TAG = "PlayGCStaticLibManager";
    /**
     * Shared static context. Each entry method overwrites it, so it holds the Context of the most
     * recent call.
     */
    public static Context ctx;
    /**
     * Action codes passed as the action argument: 1xx for login and registration windows, 3xx for
     * traffic and free-app screens, 4xx for payment, recharge and activity screens.
     */
    public static final int ACTIVITY_LOGIN_FLAG = 101;//登录窗
    public static final int ACTIVITY_RAPIDLOGIN_FLAG = 102;//快速登录
    public static final int ACTIVITY_REGISTER_FLAG = 103;//注册窗
    public static final int ACTIVITY_GET_TRAFFIC_FLAG = 301;//获取流量
    public static final int ACTIVITY_CONVERT_TRAFFIC_FLAG = 302;//兑换余额
    public static final int ACTIVITY_LARGESS_TRAFFIC_FLAG = 303;//流量赠送
    public static final int ACTIVITY_MY_WEALTH_FLAG = 304;//我的财富
    public static final int ACTIVITY_FREE_APP_FLAG = 305;//免费软件列表
    public static final int ACTIVITY_APP_DETAIL_FLAG = 306;//免费软件详情
    public static final int ACTIVITY_MMUNIPAY_FLAG = 401;//支付
    public static final int ACTIVITY_MMUNIPAYASYN_FLAG = 402;//支付异步验证
    public static final int ACTIVITY_RECHARGE_FLAG = 403;//充值中心
    public static final int ACTIVITY_TURN_FLAG = 404;//转盘
    public static final int ACTIVITY_MONINE_FLAG = 405;//每日签到
    public static final int ACTIVITY_HUANLIUL_FLAG = 406;//市场活动

    /**
     * Commands for managerFloatView. 201 is also forwarded as the action code to getComponentView,
     * so the show path uses whatever layout the XML config defines for 201.
     */
    public static final int MANAGER_FLOATVIEW_SHOW = 201;//显示悬浮窗
    public static final int MANAGER_FLOATVIEW_DISMISS = 202;//隐藏悬浮窗

    /**
     * 接入app功能按键
     */
    public static View getComponentView(Context ctx, Activity context, Integer action, Resources rs, Handler h, ArrayList list) {
        PlayGCStaticLibManager.ctx = ctx;
        //移入解析xml进行view进行初始化配置
        Log.d(TAG, "解析view-xml获取该布局的view详情-start-mode" + action);
        // Declared outside the try so the parsed result can be read after it.
        LayoutXmlHandler handler;
        try {
            //实例化Handler
            handler = new LayoutXmlHandler(action);
            //解析XML文件
            if (XmlParser.parse(rs.openRawResource(R.raw.playgc_layout_view_config), handler) != 0) {
                Log.d(TAG, "解析view-xml异常");
                MessageSender.send(h, 20010, 9001);
            }
        } catch (Exception e) {
            // Failures while building the handler or opening the raw resource return an empty View
            // at once, skipping styling and initViewAction.
            Log.d(TAG, "解析view-xml异常");
            MessageSender.send(h, 20010, 9001);
            e.printStackTrace();
            return new View(ctx);
        }
        Log.d(TAG, "解析view-xml获取该布局的view详情-end");
        Log.d(TAG, "初始化view-start");
        //初始化UI
        View view = null;
        // A null root layout means the config holds no layout for this action.
        if (handler.getRootLayout() != null) {
            try {
                LayoutConfig layout = handler.getRootLayout();
                // Resource names are resolved against the fixed library package. An unknown name
                // gives id 0, getLayout(0) throws Resources.NotFoundException, and the catch below
                // turns that into an empty View.
                int layoutid = rs.getIdentifier(layout.getName(), "layout", "com.dorridex.playgc_static_lib");
                view = LayoutInflater.from(ctx).inflate(rs.getLayout(layoutid), null);
                // Each ViewConfig is found by id name inside the inflated view. If the id is
                // missing there, findViewById returns null and the resulting exception ends all
                // remaining styling and event wiring.
                for (int i = 0; i < layout.getViews().size(); i++) {
                    ViewConfig config = (ViewConfig) layout.getViews().get(i);
                     int viewid = rs.getIdentifier(config.getId(), "id", "com.dorridex.playgc_static_lib");
                    // Styles are applied in a fixed order: background colour, background drawable,
                    // progress drawable, channel background colour, channel background drawable,
                    // text colour, channel text colour. A channel override therefore replaces the
                    // default set before it.
                    if (!TextUtils.isEmpty(config.getBackgroundColor())) {
                        int bgid = rs.getIdentifier(config.getBackgroundColor(), "color", "com.dorridex.playgc_static_lib");
                        if (bgid != 0)
                            view.findViewById(viewid).setBackgroundColor(rs.getColor(bgid));
                    }
                    if (!TextUtils.isEmpty(config.getBackgroundDrawable())) {
                        int drawableid = rs.getIdentifier(config.getBackgroundDrawable(), "drawable", "com.dorridex.playgc_static_lib");
                        if (drawableid != 0) {
                            // RadioButton gets its button drawable replaced, and every other type
                            // gets its background replaced.
                            if (!TextUtils.isEmpty(config.getType()) && config.getType().equals("RadioButton"))
                                ((RadioButton) view.findViewById(viewid)).setButtonDrawable(rs.getDrawable(drawableid));
                            else
                                view.findViewById(viewid).setBackgroundDrawable(rs.getDrawable(drawableid));
                        }
                    }
                    if (!TextUtils.isEmpty(config.getProgressDrawable())) {
                        int progressdrawableid = rs.getIdentifier(config.getProgressDrawable(), "drawable", "com.dorridex.playgc_static_lib");
                        if (progressdrawableid != 0) {
                            // Here getType() has no empty check, so a config with a progress
                            // drawable needs a type. Types other than ProgressBar and SeekBar are
                            // left unchanged.
                            if (config.getType().equals("ProgressBar"))
                                ((ProgressBar) view.findViewById(viewid)).setProgressDrawable(rs.getDrawable(progressdrawableid));
                            if (config.getType().equals("SeekBar"))
                                ((SeekBar) view.findViewById(viewid)).setProgressDrawable(rs.getDrawable(progressdrawableid));
                        }
                    }
                    if (!TextUtils.isEmpty(config.getCustomBackgroundColor())) {
                        // Format is "channels-resourceName" entries joined by ';'. With channel
                        // "c" and value "a-red;c-blue", only the second entry matches, giving
                        // colour "blue". Matching is substring containment, and every matching
                        // entry is applied in turn, so the last match wins. An entry without '-'
                        // throws on index 1 and is caught below.
                        String[] channelset = config.getCustomBackgroundColor().split(";");
                        for (int k = 0; k < channelset.length; k++) {
                            // The channel is read from PayPrefs again for every entry.
                            if (channelset[k].split("-")[0].contains(PayPrefs.getInstance(ctx).getChannel())) {
                                int colorid = rs.getIdentifier(channelset[k].split("-")[1], "color", "com.dorridex.playgc_static_lib");
                                if (colorid != 0) view.findViewById(viewid).setBackgroundColor(rs.getColor(colorid));
                            }
                        }
                    }
                    // Same entry format and matching as the channel background colour above, but
                    // resolving drawables.
                    if (!TextUtils.isEmpty(config.getCustomBackgroundDrawable())) {
                        String[] channelset = config.getCustomBackgroundDrawable().split(";");
                        for (int k = 0; k < channelset.length; k++) {
                            if (channelset[k].split("-")[0].contains(PayPrefs.getInstance(ctx).getChannel())) {
                                int drawableid = rs.getIdentifier(channelset[k].split("-")[1], "drawable", "com.dorridex.playgc_static_lib");
                                if (drawableid != 0)
                                    view.findViewById(viewid).setBackgroundDrawable(rs.getDrawable(drawableid));
                            }
                        }
                    }

                    // Text colour is only applied when the type is exactly Button or TextView, and
                    // getType() must be non-null.
                    if (!TextUtils.isEmpty(config.getTextColor())) {
                        int colorid = rs.getIdentifier(config.getTextColor(), "color", "com.dorridex.playgc_static_lib");
                        if (colorid != 0) {
                            if (config.getType().equals("Button"))
                                ((Button) view.findViewById(viewid)).setTextColor(rs.getColor(colorid));
                            else if (config.getType().equals("TextView"))
                                ((TextView) view.findViewById(viewid)).setTextColor(rs.getColor(colorid));
                        }
                    }
                    // Channel text colour entries use the same format as the other channel
                    // overrides and apply only to Button and TextView.
                    if (!TextUtils.isEmpty(config.getCustomTextColor())) {
                        String[] colorset = config.getCustomTextColor().split(";");
                        for (int k = 0; k < colorset.length; k++) {
                            if (colorset[k].split("-")[0].contains(PayPrefs.getInstance(ctx).getChannel())) {
                                int colorid = rs.getIdentifier(colorset[k].split("-")[1], "color", "com.dorridex.playgc_static_lib");
                                if (colorid != 0) {
                                    if (config.getType().equals("Button"))
                                        ((Button) view.findViewById(viewid)).setTextColor(rs.getColor(colorid));
                                    else if (config.getType().equals("TextView"))
                                        ((TextView) view.findViewById(viewid)).setTextColor(rs.getColor(colorid));
                                }
                            }
                        }
                    }
                }
                //对view上的事件进行解析
                PlayGCOnActionManager.initViewAction(ctx, context, action, rs, view, h, list);
            } catch (Exception e) {
                // Any failure during inflation, styling or event wiring replaces the partly built
                // view with an empty View and notifies the Handler.
                Log.d(TAG, "初始化view异常");
                MessageSender.send(h, 20010, 9001);
                e.printStackTrace();
                view = new View(ctx);
            }
        } else {
            // This branch runs only when no root layout was found for the action.
            Log.d(TAG, "初始化view-end");
            //发送异常信息
            MessageSender.send(h, 20010, 9001);
            view = new View(ctx);
        }
        // Callers always get a non-null View, but an empty one signals failure alongside the
        // 20010/9001 message.
        return view;
    }

    //登录详情
    public static void checkLoginManager(Context ctx, final Handler h) {
        PlayGCStaticLibManager.ctx = ctx;
        // Login checking is delegated entirely; results come back through the Handler h.
        PlayGCOnActionManager.checkLoginAction(ctx, h);
    }

    /**
     * 接入app请求相关处理
     * @param ctx
     * @param action
     * @param subaction
     * @param rs
     * @param value
     * @param h
     */
    public static void httpRequestManager(Context ctx, Integer action, Integer subaction, Resources rs, Object value, Handler h) {
        PlayGCStaticLibManager.ctx = ctx;
        // action and subaction pass through unchanged and select the request inside
        // PlayGCOnActionManager.
        PlayGCOnActionManager.requstAction(ctx, action, subaction, rs, value, h);
    }

    /**
     * 直接进行支付
     * @param ctx
     * @param handler
     * @param list
     */
    public static void directPayManager(Context ctx, Handler handler, ArrayList list) {
        PlayGCStaticLibManager.ctx = ctx;
        // This overload takes no Resources, and the payment list comes last.
        PlayGCOnActionManager.directPayManagerAction(ctx, handler, list);
    }

    /**
     * 直接进行支付
     * @param ctx
     * @param rs
     * @param h
     * @param value
     */
    public static void directPayManager(Context ctx, Resources rs, Handler h, ArrayList value) {
        PlayGCStaticLibManager.ctx = ctx;
        // Overload with Resources, for callers that supply the library's resources.
        PlayGCOnActionManager.directPayManagerAction(ctx, rs, h, value);
    }

    /**
     * 管理浮动窗
     * @param ctx
     * @param action
     * @param rs
     * @param h
     */
    public static void managerFloatView(Context ctx, Integer action, Resources rs, Handler h) {
        PlayGCStaticLibManager.ctx = ctx;
        // action is an Integer compared with int constants, so it is unboxed, and a null action
        // throws NullPointerException.
        if (action == MANAGER_FLOATVIEW_SHOW) {
            // No Activity or list is supplied, and the View returned here is not used.
            getComponentView(ctx, null, action, rs, h, null);
        }
        // A code other than 201 or 202 only updates ctx.
        if (action == MANAGER_FLOATVIEW_DISMISS) PlayGCFloatView.getInstance(ctx).hideFloat();
    }
}

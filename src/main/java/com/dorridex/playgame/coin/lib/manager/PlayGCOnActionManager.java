/*
 * Routes login checks, screen setup, server requests and payment setup to helper classes through
 * static methods. checkLoginAction reads the saved login state, the saved account, the SIM state
 * and the network state. From these it either posts a message to the caller's Handler or starts
 * server request type 600 through requstAction. The message carries a login screen flag or a
 * status code. initViewAction picks the page class to bind into a parent view from a screen flag.
 * requstAction calls init and then dispatchRequest on CoinRequestManager, while both
 * directPayManagerAction overloads only call init on PayManager.
 */
package com.dorridex.playgame.coin.lib.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorridex.playgame.coin.lib.account.AppDetailView;
import com.dorridex.playgame.coin.lib.account.CoinRequestManager;
import com.dorridex.playgame.coin.lib.account.ActivateView;
import com.dorridex.playgame.coin.lib.account.PaymentPage;
import com.dorridex.playgame.coin.lib.account.PayPage;
import com.dorridex.playgame.coin.lib.account.RegisterController;
import com.dorridex.playgame.coin.lib.account.RechargeView;
import com.dorridex.playgame.coin.lib.account.RegisterPage;
import com.dorridex.playgame.coin.lib.account.WebPage;
import com.dorridex.playgame.coin.lib.account.TurnCoinPage;
import com.dorridex.playgame.coin.lib.account.UserCoinPage;
import com.dorridex.playgame.coin.lib.account.PayPrefs;
import com.dorridex.playgame.coin.lib.account.PayManager;
import com.dorridex.playgame.coin.lib.account.PlayGCFloatView;
import com.dorridex.playgame.coin.lib.account.AppListPage;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.util.NetworkUtil;
import com.dorridex.playgame.coin.lib.util.DeviceInfo;

import java.util.ArrayList;

public class PlayGCOnActionManager {
    /**
     * Decides the first login step. With no saved login, no saved account and no ready SIM, it
     * asks the Handler for the normal login screen. With an account or a ready SIM, it queries the
     * server when the network is up. Offline, it picks between the rapid-login and normal login
     * screens from the SIM checks. A user already logged in gets request 600 only when the SIM is
     * ready and the network is up; otherwise message 20010 with code 9009 is sent.
     */
    public static void checkLoginAction(Context context, Handler h) {
        Log.i("tag", "开始查询是否需要登录" + PayPrefs.getInstance(context).isLoggedIn());
        if (PayPrefs.getInstance(context).isLoggedIn() == false) {
            Log.i("tag", "首次登陆");
            //首次登陆
            if (TextUtils.isEmpty(PayPrefs.getInstance(context).getAccount())
                    && DeviceInfo.getInstance(context).isSimReady() == false) {
                if (DeviceInfo.getInstance(context).isSimReady() == false) {
                    MessageSender.send(h, 20011,
                            10003, PlayGCStaticLibManager.ACTIVITY_LOGIN_FLAG,
                            null);
                } else {
                    MessageSender.send(h, 20011,
                            10003, PlayGCStaticLibManager.ACTIVITY_RAPIDLOGIN_FLAG,
                            null);
                }

            } else {
                //网络是否可用
                if (NetworkUtil.isNetworkAvailable(context)) {
                    Log.i("tag", "网络查询登陆信息");
                    // Request type 600 with child type 0, no resources and no content; h is handed
                    // on to CoinRequestManager through requstAction.
                    requstAction(context, 600,
                            0, null, null, h);
                } else {
                    //Sim卡有效，且IMSI不以46000开头、不等于46002
                    if (DeviceInfo.getInstance(context).isSimReady()
                            && !DeviceInfo.getInstance(context).getSimInfo().get("imsi")
                                    .toString().startsWith("46000")
                            && !DeviceInfo.getInstance(context).getSimInfo().get("imsi")
                                    .equals("46002")) {
                        // This offline branch never contacts the server. The SIM info map must
                        // hold an imsi entry, because the value is dereferenced directly.
                        MessageSender.send(h,
                                20011,
                                10003,
                                PlayGCStaticLibManager.ACTIVITY_RAPIDLOGIN_FLAG);
                    } else {
                        MessageSender.send(h,
                                20011,
                                10003,
                                PlayGCStaticLibManager.ACTIVITY_LOGIN_FLAG);
                    }
                }
            }
        } else {
            //已经登陆过
            if (DeviceInfo.getInstance(context).isSimReady()) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    requstAction(context, 600, 0, null, null, h);
                } else {
                    // A saved login with no network gets code 9009 under message 20010 instead of
                    // a server check.
                    MessageSender.send(h, 20010, 9009);
                }
            } else {
                Log.i("tag", "已经登陆过");
                // A saved login without a ready SIM sends the same 20010/9009 message without
                // looking at the network.
                MessageSender.send(h, 20010, 9009);
            }
        }
    }

    /**
     * Binds the page chosen by type_action into parent. Flags that match no case bind nothing. ctx
     * is used only by the rapid-login case, and contents only by the app-detail, both pay,
     * recharge, turn and monine cases.
     */
    public static void initViewAction(Context context, Activity ctx,
            int type_action, Resources res, View parent, Handler h,
            ArrayList contents) {
        switch (type_action) {
        case PlayGCStaticLibManager.ACTIVITY_LOGIN_FLAG:
            ActivateView.create().bind(context, parent, h);
            break;
        case PlayGCStaticLibManager.ACTIVITY_RAPIDLOGIN_FLAG:
            RegisterController.create().bind(context, ctx, res, parent, h);
            break;
        case PlayGCStaticLibManager.ACTIVITY_REGISTER_FLAG:
            RegisterPage.newInstance().bindViews(context, parent, h);
            break;
        case PlayGCStaticLibManager.MANAGER_FLOATVIEW_SHOW:
            PlayGCFloatView.getInstance(context).init(res, h, parent);
            break;
        // Flag 302 and the huanliul flag share WebPage, and type_action is passed on so WebPage
        // receives the flag that selected it.
        case 302:
        case PlayGCStaticLibManager.ACTIVITY_HUANLIUL_FLAG:
            WebPage.newInstance().initWebView(context, parent, h, type_action);
            break;
        case 303:
            AppListPage.create().init(context, res, parent, h);
            break;
        case PlayGCStaticLibManager.ACTIVITY_MY_WEALTH_FLAG:
            UserCoinPage.newInstance().initPage(context, res, parent, h);
            break;
        case PlayGCStaticLibManager.ACTIVITY_APP_DETAIL_FLAG:
            AppDetailView.create().initialize(context, res, parent, h,
                    contents);
            break;
        // ACTIVITY_MMUNIPAY_FLAG and ACTIVITY_MMUNIPAYASYN_FLAG both bind the same PayPage setup
        // with contents.
        case PlayGCStaticLibManager.ACTIVITY_MMUNIPAY_FLAG:
        case PlayGCStaticLibManager.ACTIVITY_MMUNIPAYASYN_FLAG:
            PayPage.newInstance().init(context, res, parent, h, contents);
            break;
        case PlayGCStaticLibManager.ACTIVITY_RECHARGE_FLAG:
            RechargeView.create().init(context, res, parent, h, contents);
            break;
        case PlayGCStaticLibManager.ACTIVITY_TURN_FLAG:
            TurnCoinPage.newInstance().initPage(context, res, parent, h,
                    contents);
            break;
        case PlayGCStaticLibManager.ACTIVITY_MONINE_FLAG:
            PaymentPage.create().init(context, res, parent, h, contents);
            break;
        }

    }

    /**
     * init must run before dispatchRequest, and both calls go to the object returned by
     * CoinRequestManager.getInstance.
     */
    public static void requstAction(Context context, Integer mainType,
            Integer childType, Resources res, Object content, Handler h) {
        CoinRequestManager.getInstance().init(context, mainType, childType,
                res, content, h);
        CoinRequestManager.getInstance().dispatchRequest();
    }

    public static void directPayManagerAction(Context context,
            Resources resource, Handler handler, ArrayList pList) {
        PayManager.getInstance().init(context, resource, handler, pList);
    }

    /**
     * Same as the four-argument overload, with the resources passed as null.
     */
    public static void directPayManagerAction(Context context, Handler handler,
            ArrayList pList) {
        PayManager.getInstance().init(context, null, handler, pList);
    }

}

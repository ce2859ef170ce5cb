/*
 * Posts Message objects to a caller-supplied Handler. The shorter overloads fill the unused
 * arguments with zero or null, and two overloads wrap a pair of values in a two-element ArrayList
 * used as msg.obj. Also holds a shared, mutable table that maps platform error codes, as strings,
 * to user-facing texts.
 */
package com.dorridex.playgame.coin.lib.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 向宿主的Handler发送消息，并保存平台错误码对应的提示文字
 */
public class MessageSender {
    /**
     * 平台错误码 -> 提示文字
     */
    public static final Map<String, String> errorMessages = new HashMap<String, String>();

    static {
        // Keys are the codes in string form, so a lookup with an int code must convert it to a
        // string first.
        errorMessages.put("-1", "网络请求失败，请稍后重试！");
        errorMessages.put("-100101", "数据签名不一致！");
        errorMessages.put("1001", "账号或密码错误！");
        errorMessages.put("1002", "该账号已被注册！");
        errorMessages.put("1003", "用户不存在！");
        errorMessages.put("1004", "账户余额不足！");
        errorMessages.put("1005", "订单不存在！");
        errorMessages.put("1006", "请求参数有误！");
        errorMessages.put("1007", "红包已经领完了！");
    }

    public static void send(Handler h, int what, int arg1) {
        send(h, what, arg1, 0, null);
    }

    public static void send(Handler h, int what, int arg1, Object obj) {
        send(h, what, arg1, 0, obj);
    }

    public static void send(Handler h, int what, int arg1, int arg2, Object obj) {
        // A null handler makes every overload a silent no-op.
        if (h == null) {
            return;
        }
        Message msg = h.obtainMessage(what, arg1, arg2, obj);
        h.sendMessage(msg);
    }

    /**
     * key与obj依次放入ArrayList，作为msg.obj
     */
    public static void send(Handler h, int what, int arg1, String key, Object obj) {
        // A null key still selects this overload rather than the int arg2 one, since null cannot
        // be an int; the list then holds null followed by obj.
        send(h, what, arg1, 0, pair(key, obj));
    }

    /**
     * status与info依次放入ArrayList，作为msg.obj
     */
    public static void send(Handler h, int what, int arg1, int arg2, Object status, Object info) {
        send(h, what, arg1, arg2, pair(status, info));
    }

    private static ArrayList pair(Object first, Object second) {
        ArrayList list = new ArrayList();
        list.add(first);
        list.add(second);
        return list;
    }
}

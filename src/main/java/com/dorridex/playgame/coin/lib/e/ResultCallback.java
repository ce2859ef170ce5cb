package com.dorridex.playgame.coin.lib.e;

/**
 * 网络请求结果回调
 */
public interface ResultCallback {
    /**
     * @param action 发起请求时给出的动作标识
     * @param code   错误码，"0" 表示成功
     * @param info   错误信息
     * @param result 解析后的返回对象
     */
    void onResult(String action, String code, String info, Object result);
}

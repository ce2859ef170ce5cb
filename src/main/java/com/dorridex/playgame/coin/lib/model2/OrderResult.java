/*
 * Reads orderNo from the reply's "result" object; when that object is absent, getOrderNo keeps
 * returning "".
 */
package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付结果
 */
public class OrderResult extends BaseResponse {
    private String orderNo = "";

    public String getOrderNo() {
        return orderNo;
    }

    @Override
    protected void parseData(JSONObject result) throws JSONException {
        JSONObject obj = getObject(result, "result");
        if (obj != null) {
            orderNo = getString(obj, "orderNo");
        }
    }
}

/*
 * Reads status from the reply's "result" object; when that object is absent, getStatus keeps
 * returning "".
 */
package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单状态
 */
public class StatusResult extends BaseResponse {
    private String status = "";

    public String getStatus() {
        return status;
    }

    @Override
    protected void parseData(JSONObject result) throws JSONException {
        JSONObject obj = getObject(result, "result");
        if (obj != null) {
            status = getString(obj, "status");
        }
    }
}

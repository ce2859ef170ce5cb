/*
 * Reads the coin value from the reply's "result" object; when that object is absent, getCoin keeps
 * returning "".
 */
package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包领取结果
 */
public class CoinResult extends BaseResponse {
    private String coin = "";

    public String getCoin() {
        return coin;
    }

    @Override
    protected void parseData(JSONObject result) throws JSONException {
        JSONObject obj = getObject(result, "result");
        if (obj != null) {
            coin = getString(obj, "coin");
        }
    }
}

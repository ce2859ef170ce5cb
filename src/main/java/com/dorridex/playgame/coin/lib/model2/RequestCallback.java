package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONObject;

public class RequestCallback extends BaseResponse {

    @Override
    protected void parseData(JSONObject object) {
    }

}

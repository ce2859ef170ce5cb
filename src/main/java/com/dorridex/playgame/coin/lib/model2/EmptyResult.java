/*
 * Response type for requests whose reply body is not read; parseData does nothing.
 */
package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONObject;

public class EmptyResult extends BaseResponse {

    @Override
    protected void parseData(JSONObject object) {
    }

}

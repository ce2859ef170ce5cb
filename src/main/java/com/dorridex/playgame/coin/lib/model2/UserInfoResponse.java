/*
 * Reads four balance figures (coin, allFlow, leftFlow, directPay) from the reply's "result" object
 * as strings. Each starts as "0" and is changed only by parseData through the private setters.
 */
package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息实体
 */
public class UserInfoResponse extends BaseResponse {
    private String coin = "0";

    private String allFlow = "0";

    private String leftFlow = "0";

    private String directPay = "0";

    private void setCoin(String coin) {
        this.coin = coin;
    }

    private void setAllFlow(String allFlow) {
        this.allFlow = allFlow;
    }

    private void setLeftFlow(String leftFlow) {
        this.leftFlow = leftFlow;
    }

    private void setDirectPay(String directPay) {
        this.directPay = directPay;
    }

    public String getCoin() {
        return coin;
    }

    /**
     * 实现抽象方法的方法
     */
    @Override
    protected void parseData(JSONObject result) throws JSONException {
        // Unlike the BaseResponse helpers, getJSONObject and getString throw when a key is
        // missing. BaseResponse.parse catches that, so values read before the missing key are kept
        // and the rest stay as before.
        JSONObject obj = result.getJSONObject("result");
        if (obj != null) {
            setCoin(obj.getString("coin"));
            setAllFlow(obj.getString("allFlow"));
            setLeftFlow(obj.getString("leftFlow"));
            setDirectPay(obj.getString("directPay"));
        }
    }

    public String getAllFlow() {
        return allFlow;
    }

    public String getLeftFlow() {
        return leftFlow;
    }

    public String getDirectPay() {
        return directPay;
    }

}

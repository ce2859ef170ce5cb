/*
 * Reads hasRegister, account, authCode, mmid and directPay from the reply's "result" object. Each
 * field starts as "" and stays that way if "result" is absent. ActivateResultHandler takes
 * authCode, mmid and directPay from this type.
 */
package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、注册及用户信息查询的结果
 */
public class RegisterResult extends BaseResponse {
    private String hasRegister = "";

    private String account = "";

    private String authCode = "";

    private String mmid = "";

    private String directPay = "";

    public String getHasRegister() {
        return hasRegister;
    }

    public String getAccount() {
        return account;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getMmid() {
        return mmid;
    }

    public String getDirectPay() {
        return directPay;
    }

    @Override
    protected void parseData(JSONObject result) throws JSONException {
        JSONObject obj = getObject(result, "result");
        if (obj != null) {
            hasRegister = getString(obj, "hasRegister");
            account = getString(obj, "account");
            authCode = getString(obj, "authCode");
            mmid = getString(obj, "mmid");
            // directPay is kept as the raw string; ActivateResultHandler compares it with "1".
            directPay = getString(obj, "directPay");
        }
    }
}

/*
 * Base for reply parsers. parse reads the raw text as a JSON object, stores its errorCode and
 * errorInfo strings, then hands the object to the subclass's parseData. The getString, getObject
 * and getArray helpers swallow lookup failures and return "", null and null, so subclasses test
 * for those values instead of catching.
 */
package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {
    private String errorCode = "";

    private String errorInfo = "";

    /**
     * 读取字符串字段，读取失败时返回空串
     */
    protected String getString(JSONObject el, String name) {
        // org.json returns the text "null" for a JSON null value, which is why subclasses compare
        // against "null" as well as checking for empty.
        String value = "";
        try {
            value = el.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void parse(String rawData) {
        // Any failure, including malformed JSON or an exception from parseData, is printed and
        // dropped. Callers cannot tell it happened, and fields keep whatever was set before the
        // failure.
        try {
            JSONObject result = new JSONObject(rawData);
            setErrorCode(getString(result, "errorCode"));
            setErrorInfo(getString(result, "errorInfo"));

            parseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 子类实现接口： 抽象方法，由子类去实现这个方法
     */
    protected abstract void parseData(JSONObject result) throws JSONException;

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 读取JSON对象字段，读取失败时返回null
     */
    protected JSONObject getObject(JSONObject result, String name) {
        JSONObject value = null;
        try {
            value = result.getJSONObject(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    protected JSONArray getArray(JSONObject result, String name) {
        JSONArray value = null;
        try {
            value = result.getJSONArray(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}

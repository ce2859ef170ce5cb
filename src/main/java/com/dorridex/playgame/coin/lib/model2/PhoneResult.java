/*
 * Reads a result code and a phone value from a small JSON-like string by plain string splitting,
 * not with a JSON parser. Construct it with the raw text, call parse, then read getResult and
 * getPhone; before parse they return "".
 */
package com.dorridex.playgame.coin.lib.model2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PhoneResult {

    /**
     * Maps result codes to readable texts: "0" means the number was fetched, "1" means fetching
     * failed, and "9999" means the call failed.
     */
    private static final Map CODE_MESSAGES = new HashMap();

    private String rawJson;

    String message = null;

    String result = "";

    String phone = "";

    static {
        CODE_MESSAGES.put("0", "取号成功");
        CODE_MESSAGES.put("1", "取号失败");
        CODE_MESSAGES.put("9999", "调用失败");
    }

    public PhoneResult(String json) {
        this.rawJson = json;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String code) {
        this.result = code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void parse() {
        String rawStr = "";

        try {
            // Strips braces and quotes, then splits on commas, so {"result":"0","phone":"x"}
            // becomes the parts result:0 and phone:x. Values containing commas, colons, quotes or
            // braces get split or altered.
            rawStr = this.rawJson.replace("{", "").replace("}", "");
            rawStr = rawStr.replaceAll("\"", "");
            String[] params = rawStr.split(",");

            // 逐个解析获取到的数据。
            for (int i = 0; i < params.length; i++) {
                // The -1 limit keeps an empty value, so "phone:" gives ["phone", ""] and is
                // ignored. A part with no colon gives one element; if that element is exactly
                // "result" or "phone", values[1] throws and the catch ends parsing of the
                // remaining parts.
                String[] values = params[i].trim().split("\\s*:\\s*", -1);

                if (!TextUtils.isEmpty(values[0])
                        && values[0].equals("result")) {
                    if (!TextUtils.isEmpty(values[1])) {
                        this.setResult(values[1]);
                    }
                }

                if (!TextUtils.isEmpty(values[0])
                        && values[0].equals("phone")) {
                    if (!TextUtils.isEmpty(values[1])) {
                        this.setPhone(values[1]);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

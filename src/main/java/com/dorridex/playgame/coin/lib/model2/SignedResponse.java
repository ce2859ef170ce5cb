/*
 * Parses the envelope of an encrypted, signed reply: a top-level StatusCode, a RespData object
 * carrying resp_key and resp_msg, and a Sign object carrying isSigned and sign. HttpRequestTask
 * rebuilds a string from the status code, key and message and compares its HMAC with getSign
 * before decrypting.
 */
package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONObject;

/**
 * 对返回结果进行签名的消息对象
 */
public class SignedResponse {
	private String statusCode = "";
	
	private String respKey = "";
	
	private String respMsg = "";
	
	private String isSigned = "";
	
	private String sign = "";
	
	public String getStatusCode() {
		return statusCode;
	}
	
	protected String getString(JSONObject obj, String node) {
        String value = "";
        try {
            value = obj.getString(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
	
	public void parse(String json) {
        try {
            JSONObject result = new JSONObject(json);
            setStatusCode(getString(result, "StatusCode"));
            
            // 解析RespData
            JSONObject respData = result.optJSONObject("RespData");
            // optJSONObject returns null for a missing block, so an absent RespData or Sign leaves
            // those fields at "". A block that lacks one of its keys throws, and the catch then
            // skips everything after it, including the Sign block.
            if (respData != null) {
            	setRespKey(respData.getString("resp_key"));
            	setRespMsg(respData.getString("resp_msg"));
            }
            
            // 解析Sign
            JSONObject signJson = result.optJSONObject("Sign");
            if (signJson != null) {
            	setIsSigned(signJson.getString("isSigned"));
            	setSign(signJson.getString("sign"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public String getRespKey() {
		return respKey;
	}
	
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
	public String getRespMsg() {
		return respMsg;
	}
	
	public void setRespKey(String respKey) {
		this.respKey = respKey;
	}
	
	public String getSign() {
		return sign;
	}
	
	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}
	
	public void setIsSigned(String isSigned) {
		this.isSigned = isSigned;
	}
	
	public void setSign(String sign) {
		this.sign = sign;
	}
}

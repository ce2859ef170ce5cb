/*
 * Wraps the "play_game_config" shared preferences as one process-wide object holding the host's
 * app, user, pay-mode and server settings. The first call to getInstance fixes the context and
 * preferences, and later contexts are ignored. Getters return a default when a key is absent, and
 * setters commit each change synchronously.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class PayPrefs {
	private static PayPrefs instance = null;
	
	private static Context context = null;
	private static String prefsName = "play_game_config";
	private static SharedPreferences prefs = null;
	private final String loginedKey = "is_logined";
	
	/**
	 * Ascending table of allowed amounts; startPay raises a shortfall to the first entry that is
	 * not smaller.
	 */
	public static final double[] amounts = {0.1,0.5,1,2,3,4,5,6,7,8,9,10,11,12,13,15,16,18,20,23,25,28,30,50,100};
	
	public static PayPrefs getInstance(Context context){
		if(null==instance){
			instance = new PayPrefs();
			PayPrefs.context = context;
			// Uses the first caller's context; later calls return the same instance without
			// opening the preferences again.
			prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
		}
		return instance;
	}
	
	/**
	 * 设置预留接口
	 * @param code
	 */
	protected void setAuthCode(String code){
		prefs.edit().putString("auth_code", code).commit();
	}
	
	protected void setLoggedIn(boolean logined){
		// Stored under "IS_LOGINED", the same key isLoggedIn reads.
		prefs.edit().putBoolean("IS_LOGINED", logined).commit();
	}
	public boolean isLoggedIn(){
		return prefs.getBoolean("IS_LOGINED", false);
	}
	
	public String getAppSecret(){
		return prefs.getString("app_secret", "");
	}
	
	protected void setMmId(String mmId){
		prefs.edit().putString("MMid", mmId).commit();
	}
	protected void setDirectPay(boolean pattern){
		prefs.edit().putBoolean("DirectPayPatterm", pattern).commit();
	}
	
	public String getAppId(){
		return prefs.getString("app_id", "");
	}
	
	protected void setAccount(String account){
		prefs.edit().putString("account_name", account).commit();
	}
	
	public String getMmId(){
		return prefs.getString("MMid", "");
	}
	
	public String getChannel() {
		return prefs.getString("ChannelId", "33");
	}

	public String getPayAction(){
		return prefs.getString("PayPatterm", "0");
	}
	
	public String getDirectPayDefault(){
		// When absent, "1" is returned, which the pay code treats as the unicom channel.
		return prefs.getString("DirectPayDefault", "1");
	}
	
	public String getAccount(){
		return prefs.getString("account_name", "");
	}

	/**
	 * 平台服务器地址，宿主可在 play_game_config 中以 server_url 改写
	 */
	public String getServerUrl(){
		return prefs.getString("server_url", "http://203.0.113.10:80");
	}

	/**
	 * 支付秘钥的 HTTPS 地址（证书以 server_trust 校验），宿主可在 play_game_config 中以 secure_server_url 改写，
	 * 默认为 server_url 的主机
	 */
	public String getSecureServerUrl(){
		// Only the host of server_url is kept, so the default drops its scheme and port, and https
		// uses port 443.
		return prefs.getString("secure_server_url", "https://" + Uri.parse(getServerUrl()).getHost());
	}

}

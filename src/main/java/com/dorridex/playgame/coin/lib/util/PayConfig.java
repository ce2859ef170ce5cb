/*
 * Holds payment settings process-wide as public static strings, with no accessors or checks. Each
 * field stays null until something assigns it, so readers must cope with null, and any later
 * assignment replaces the value for every reader.
 */
package com.dorridex.playgame.coin.lib.util;

/**
 * 平台下发的支付配置，由ResponseHandler解析秘钥XML时填入
 */
public class PayConfig {
    public static String defaultPartner;
    public static String defaultSeller;
    public static String privateKey;
    public static String publicKey;
    public static String channelId;
    public static String appSecret;
    public static String developerServicePhone;
    public static String appType;
    public static String appName;
    public static String company;
    public static String productName;
    public static String productDesc;
    public static String alipayNotifyUrl;
    public static String moPayUrl;
    public static String moPayEmail;
    public static String moPayAppId;
    public static String moPayNotifyUrl;
    public static String moPayPrivateKey;
    public static String moPayCountry;
    public static String moPayCurrency;
}

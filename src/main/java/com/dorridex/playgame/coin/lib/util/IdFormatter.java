/*
 * Keeps only ASCII letters and digits, upper-cased: "ab:12-c" becomes "AB12C", and null becomes
 * "".
 */
package com.dorridex.playgame.coin.lib.util;

/**
 * 设备号规范化：去掉字母数字以外的字符并转为大写
 */
public class IdFormatter {
    public static String format(String id) {
        return id == null ? "" : id.replaceAll("[^0-9A-Za-z]", "").toUpperCase();
    }
}

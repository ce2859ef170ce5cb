/*
 * Builds request signatures: sign orders parameters by key, joins them as key=value pairs, adds a
 * secret and hashes the result with md5, which toHex renders as uppercase hex.
 */
package com.dravetec.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class Signer {
    private static Logger logger;
    private static Signer instance;

    public static String md5(String param) {
        String result;
        try {
            // A UTF-8 encoding failure returns null, while a missing MD5 algorithm is rethrown as
            // a RuntimeException.
            byte[] b = param.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(b);
            result = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    // Joins the sorted key=value pairs (without sign fields), appends the secret and hashes the result.
    public static String sign(Map params, String secret) {
        // Example: {b=2, a=1, sign=x} with secret s sorts to a, b, sign, skips sign, builds
        // "a=1&b=2&", drops the last "&" and hashes "a=1&b=2s".
        List<String> keys = new ArrayList(params.keySet());
        Collections.sort(keys);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = (String) params.get(key);
            if (key != null && !key.equalsIgnoreCase("sign") && !key.equalsIgnoreCase("sign_type")) {
                sb.append(key + "=" + value + "&");
            }
        }
        String str = sb.toString();
        // At least one key other than sign or sign_type is required, because with no "&"
        // lastIndexOf returns -1 and substring throws.
        return md5(str.substring(0, str.lastIndexOf("&")) + secret);
    }

    public static String toHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 maps negative bytes into 0–255. Single-digit values get a leading
            // 0, so byte 0x0A becomes "0A" and a 16-byte digest gives 32 characters.
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hex.toUpperCase());
        }
        return hexString.toString();
    }

    static {
        logger = Logger.getLogger(Signer.class.getName());
        instance = new Signer();
    }

    private Signer() {
    }
}

/*
 * Supplies the building blocks for encrypted platform calls: random alphanumeric keys, AES/ECB
 * text encryption, RSA with a public key parsed from the Base64 appSecret, and HmacSHA1
 * signatures, each result Base64-encoded through the library's Base64 class. All methods are
 * static and pass any cipher or encoding failure up as Exception.
 */
package com.dorridex.playgame.coin.lib.f;

import com.dorridex.playgame.coin.lib.util.Base64;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口加密工具：随机秘钥用AES加密消息，平台RSA公钥（appSecret为其Base64）加密随机秘钥，
 * HmacSHA1签名。
 */
public class CryptoHelper {
    /**
     * All 62 characters are single-byte in UTF-8, so randomString(16) yields a 16-byte string that
     * aesEncryptBase64 can use directly as an AES-128 key.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String AES = "AES/ECB/PKCS5Padding";
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final SecureRandom random = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String aesEncryptBase64(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES);
        // The key's UTF-8 bytes are the AES key, so init throws unless the key is 16, 24 or 32
        // bytes long.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return Base64.encode(cipher.doFinal(text.getBytes("UTF-8")));
    }

    public static byte[] aesDecryptBase64(String text, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(Base64.decode(text));
    }

    private static PublicKey publicKey(String appSecret) throws Exception {
        // appSecret must be the Base64 of an X.509-encoded RSA public key; if it does not decode,
        // the call fails with an exception.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(appSecret)));
    }

    public static String rsaEncryptBase64(String text, String appSecret) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(appSecret));
        return Base64.encode(cipher.doFinal(text.getBytes("UTF-8")));
    }

    /**
     * @param text URL编码后的Base64密文（平台用私钥加密）
     */
    public static byte[] rsaDecryptBase64(String text, String appSecret) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, publicKey(appSecret));
        return cipher.doFinal(Base64.decode(URLDecoder.decode(text, "UTF-8")));
    }

    public static String hmacSha1Base64(String text, String appSecret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        // Here the HMAC key is appSecret's own UTF-8 bytes, not its decoded bytes as in publicKey.
        mac.init(new SecretKeySpec(appSecret.getBytes("UTF-8"), "HmacSHA1"));
        return Base64.encode(mac.doFinal(text.getBytes("UTF-8")));
    }
}

/*
 * Signs the UTF-8 bytes of a string with SHA1withRSA, using an RSA private key built from PKCS#8
 * bytes that Base64.decode produces from the key text. It returns the signature passed through
 * Base64.encode, or null if any step throws.
 */
package com.dorridex.playgame.coin.lib.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
	public static String sign(String data, String privateKey) {
		String str = null;
		try{
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey)); 
	        KeyFactory keyf = KeyFactory.getInstance("RSA");
	        PrivateKey priKey = keyf.generatePrivate(priPKCS8); 
	        Signature signature = Signature.getInstance("SHA1WithRSA");
	        signature.initSign(priKey);
	        signature.update( data.getBytes("UTF-8"));
	        byte[] signed = signature.sign(); 
	        str = Base64.encode(signed);
		}catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}
}

/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding and hex-encodes the result through
 * HexUtils; decrypt reverses both steps. Both methods build the key and IV the same way, which is
 * what lets decrypt read encrypt's output. Any exception is printed and the input comes back
 * unchanged, so a failure cannot be told from a result by its type.
 */
package com.eldalia.p2p.faq;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCrypto {

	//加密，失败时返回原文
	public static String encrypt(String desKey, String src) {
	    String des = src;
	    if (src == null) {
	        des = null;
	    }else{
			try {
	            SecretKey secretKey = null;
	            //生成密钥
	            DESKeySpec dks = new DESKeySpec(desKey.getBytes());
	            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
	            secretKey = factory.generateSecret(dks);
	            //加密器
	            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	            byte[] iv = "12345678".getBytes();
	            IvParameterSpec ip = new IvParameterSpec(iv);
	            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ip);
	            byte[] bt = cipher.doFinal(src.getBytes());
	            des = HexUtils.toHexString(bt);
			} catch (Exception e) {
			    e.printStackTrace();
			}
	    }
	    return des;
	}

    //解密，失败时返回密文
	public static String decrypt(String desKey, String desSrc){
	    String src = desSrc;
	    if (desSrc == null) {
	        src = null;
	    }else{
			try {
	            SecretKey secretKey = null;
	            DESKeySpec dks = new DESKeySpec(desKey.getBytes());
	            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
	            secretKey = factory.generateSecret(dks);
	            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	            byte[] iv = "12345678".getBytes();
	            IvParameterSpec ip = new IvParameterSpec(iv);
	            cipher.init(Cipher.DECRYPT_MODE, secretKey, ip);
				// The hex text becomes raw ciphertext first; odd-length or non-hex input throws,
				// lands in the catch, and desSrc is returned.
				byte[] bt = HexUtils.fromHexString(desSrc.getBytes());
				bt = cipher.doFinal(bt);
	            src = new String(bt);
				} catch (Exception e) {
	            e.printStackTrace();
		     }
	    }
	    return src;
	}
}

/*
 * Encrypts a string with single DES in ECB mode with PKCS5 padding and returns the cipher text as
 * one-line Base64.
 */
package com.nornezo.sdk.authcode;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密(计数服务的请求体)
 */
public class DES {

	/**
	 * DES/ECB/PKCS5Padding 加密, 密钥取key的UTF-8字节(前8字节), 结果为Base64文本
	 *
	 * @param key 密钥
	 * @param plain 明文
	 * @return Base64 密文
	 */
	public static String encryptDES(String key, String plain) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// DESKeySpec uses only the first 8 key bytes; a key shorter than 8 UTF-8 bytes throws
		// InvalidKeyException, which reaches the caller.
		SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		// PKCS5 padding always adds 1 to 8 bytes: 5 input bytes give 8 bytes of cipher text, and 8
		// give 16.
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}

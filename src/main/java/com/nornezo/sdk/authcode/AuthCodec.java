/*
 * Implements a reversible, time-limited string cipher over a key shared by both ends. transform
 * hashes the key into keya, which drives the keystream, and keyb, which salts an integrity check.
 * It adds a 4-character per-message salt keyc and XORs the data with an RC4-style keystream.
 * Encoding prepends a 10-digit expiry field of zeros and a 16-character check before the text.
 * Decoding reverses the XOR and then verifies the check and the expiry.
 */
package com.nornezo.sdk.authcode;

import android.util.Base64;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * 会员中心请求/响应内容的编解码 (authcode 方式)
 * <p>
 * ENCODE: 4位随机密钥 + Base64(去掉'=')。密文 = RC4式密钥流 XOR (10位有效期 + 16位校验 + 明文)。
 * DECODE: 反向处理, 校验不通过(密钥不对, 内容不完整, 已过期)时返回 ""。
 * 两端使用同一个 key, DECODE(ENCODE(x)) == x。
 */
public class AuthCodec {

	/** 随机密钥长度 */
	private static final int CKEY_LENGTH = 4;

	/**
	 * @param text 明文(ENCODE) 或 密文(DECODE)
	 * @param key 密钥
	 * @param operation "ENCODE" 或 "DECODE"
	 */
	public static String transform(String text, String key, String operation)
			throws NoSuchAlgorithmException, IOException {
		boolean decode = "DECODE".equals(operation);

		// The substring(0, 16) and (16, 32) calls rely on getMD5 returning 32 hex characters.
		key = MD5.getMD5(key);
		String keya = MD5.getMD5(key.substring(0, 16));
		String keyb = MD5.getMD5(key.substring(16, 32));
		String keyc;
		if (decode) {
			if (text.length() < CKEY_LENGTH) {
				return "";
			}
			keyc = text.substring(0, CKEY_LENGTH);
		} else {
			// The salt is the last 4 hex characters of an MD5 of the current nanoTime, so encoding
			// the same text twice gives different output.
			String t = MD5.getMD5(String.valueOf(System.nanoTime()));
			keyc = t.substring(t.length() - CKEY_LENGTH);
		}
		// The keystream key is 64 bytes: keya (32 hex characters) followed by MD5(keya + keyc) (32
		// hex characters).
		byte[] cryptkey = (keya + MD5.getMD5(keya + keyc)).getBytes("UTF-8");

		byte[] data;
		if (decode) {
			try {
				data = Base64.decode(text.substring(CKEY_LENGTH), Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				return "";
			}
		} else {
			// The header is 26 bytes, 10 ASCII zeros as the expiry and then 16 hex characters of
			// MD5(text + keyb); decoding reads them back at offsets 0-10 and 10-26.
			byte[] head = ("0000000000" + MD5.getMD5(text + keyb).substring(0, 16)).getBytes("UTF-8");
			byte[] body = text.getBytes("UTF-8");
			data = new byte[head.length + body.length];
			System.arraycopy(head, 0, data, 0, head.length);
			System.arraycopy(body, 0, data, head.length, body.length);
		}

		// 由 cryptkey 打乱密码本
		int[] box = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// RC4 key schedule: masking with 0xff treats key bytes as unsigned, and the same
			// cryptkey always yields the same permutation.
			j = (j + box[i] + (cryptkey[i % cryptkey.length] & 0xff)) % 256;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		// 逐字节异或
		byte[] result = new byte[data.length];
		// RC4 output stage; XOR undoes itself, so the same loop encrypts and decrypts when the
		// salt matches.
		for (int a = 0, j = 0, i = 0; i < data.length; i++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			result[i] = (byte) (data[i] ^ box[(box[a] + box[j]) % 256]);
		}

		if (decode) {
			// Anything shorter than the 26-byte header cannot hold a check and expiry.
			if (result.length < 26) {
				return "";
			}
			String plain = new String(result, 26, result.length - 26, "UTF-8");
			String check = new String(result, 10, 16, "UTF-8");
			if (!check.equals(MD5.getMD5(plain + keyb).substring(0, 16))) {
				return "";
			}
			// Only reached once the check matches; the field is seconds since the epoch, 0 means
			// no expiry, and non-digits would throw NumberFormatException.
			long expiry = Long.parseLong(new String(result, 0, 10, "UTF-8"));
			if (expiry != 0 && expiry <= System.currentTimeMillis() / 1000) {
				return "";
			}
			return plain;
		} else {
			// The output is the 4-character salt followed by Base64 without '=' padding; the
			// DECODE branch takes its salt from those same first 4 characters.
			return keyc + Base64.encodeToString(result, Base64.NO_WRAP).replace("=", "");
		}
	}
}

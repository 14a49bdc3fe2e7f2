/*
 * Builds the three pieces of an Alipay mobile-pay request. getOrderInfo joins fixed merchant
 * fields and the caller's subject, body, price and order number into quoted key="value" pairs
 * separated by '&'. sign makes a Base64 SHA1-with-RSA signature over the UTF-8 bytes of the string
 * it is given. getSignType supplies the matching sign_type pair. The signature covers that exact
 * text, so the order string must not change between signing and sending.
 */
package com.nornezo.alipay;

import android.util.Base64;

import com.nornezo.sdk.https.HttpMemberUrl;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝移动支付订单: 订单串, 签名, 签名方式
 */
public class OrderHelper {

	/** 商户PID, 收款账号, 商户私钥(PKCS8, Base64): 商户签约后填写, 这里没有 */
	private static final String PARTNER = "";
	private static final String SELLER = "";
	private static final String RSA_PRIVATE = "";

	/**
	 * 订单信息
	 *
	 * @param subject 商品名称
	 * @param body 商品描述
	 * @param price 价格(元)
	 * @param orderNum 商户订单号
	 */
	public static String getOrderInfo(String subject, String body, String price, String orderNum) {
		// Each value goes between double quotes exactly as given, with no escaping or formatting;
		// price is copied as the caller's string, for example "0.01".
		String orderInfo = "partner=\"" + PARTNER + "\"";
		orderInfo += "&seller_id=\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=\"" + orderNum + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + price + "\"";
		orderInfo += "&notify_url=\"" + HttpMemberUrl.ALIPAY_NOTIFYURL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * 用商户私钥对订单信息做 RSA(SHA1) 签名, 结果为Base64。
	 * 没有私钥时返回 "", 订单不签名。
	 */
	public static String sign(String orderInfo) {
		if (RSA_PRIVATE.length() == 0) {
			return "";
		}
		try {
			// The key text is Base64-decoded into PKCS#8 bytes; a malformed key makes decode or
			// generatePrivate throw, and the catch below turns that into an empty signature.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(privateKey);
			// Signs the UTF-8 bytes, matching the _input_charset="utf-8" written into the order
			// string.
			signature.update(orderInfo.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no inserted newlines.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 签名方式参数
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}

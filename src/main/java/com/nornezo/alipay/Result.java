/*
 * Splits the raw text returned by PayTask.pay() into resultStatus, memo and result, keeping
 * whatever lies between each pair of braces.
 */
package com.nornezo.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝 PayTask.pay() 返回结果: resultStatus={..};memo={..};result={..}
 */
public class Result {

	/**
	 * The lazy value ends only at a '}' followed by ';name={' or the end of input, so braces
	 * inside a value survive: in "memo={};result={a{b}}", memo is "" and result is "a{b}". DOTALL
	 * lets values span lines.
	 */
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	/** 9000 为支付成功 */
	public String resultStatus;
	public String memo;
	public String result;

	/**
	 * Unknown names are skipped, and a field missing from the text stays null.
	 */
	public Result(String rawResult) {
		Matcher m = ITEM.matcher(rawResult);
		while (m.find()) {
			String name = m.group(1);
			if ("resultStatus".equals(name)) {
				resultStatus = m.group(2);
			} else if ("memo".equals(name)) {
				memo = m.group(2);
			} else if ("result".equals(name)) {
				result = m.group(2);
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}

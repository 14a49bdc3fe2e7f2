/*
 * Holds integer method codes of the kind HttpDataClient sends as the z-m header.
 */
package com.nornezo.sdk.https;

public class MethodCode {
	/** 方法类型定义 */

	/** 累加请求次数 */
	public static final int COUNT_ADD_CODE = 30001;
}

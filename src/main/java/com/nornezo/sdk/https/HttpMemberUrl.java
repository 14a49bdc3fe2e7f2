/*
 * Holds the endpoint addresses for member services: login, registration, VIP lookups, activation,
 * products, orders and trading records. It also holds a counting service, a payment notify
 * address, an account authorization template and an IP check. Most member paths are built at class
 * load by joining BASE_URL, the private URL_MARK segment and a controller/action path.
 */
package com.nornezo.sdk.https;

/** 请求Url */

public class HttpMemberUrl {

	/**
	 * The host shared by every constant built with URL_MARK, so changing it moves all of them at
	 * once.
	 */
	public static final String BASE_URL ="http://uc.vendor.example";
	/**
	 * The path segment placed between BASE_URL and each controller/action path. For example,
	 * MEMBER_LOGIN_AUTO becomes BASE_URL, then /member/index.php/, then App/Login/auto.
	 */
	private static final String URL_MARK = "/member/index.php/";
	
	/**
	 * A full address that does not use BASE_URL, so changes to BASE_URL leave it untouched.
	 */
	public static final String COUNT_SERVICE_URL = "http://wxtg.vendor.example/countService";
	
	/**
	 * Built the same way as the MEMBER_ constants: BASE_URL, then URL_MARK, then the notify path.
	 */
	public static final String ALIPAY_NOTIFYURL=BASE_URL+URL_MARK+"Pay/AppAliPay/notifyUrl";

	/**
	 * 普通登录
	 */
	public static final String MEMBER_LOGIN_NARMAL=BASE_URL+URL_MARK+"App/Login/normal";
	
	/**
	 * 自动登录
	 */
	public static final String MEMBER_LOGIN_AUTO=BASE_URL+URL_MARK+"App/Login/auto";
	
	/**
	 * 退出登录
	 */
	public static final String MEMBER_LOGIN_LOGOUT=BASE_URL+URL_MARK+"App/Login/logout";
	
	/**
	 * 普通注册
	 */
	public static final String MEMBER_REGISTER_NARMAL=BASE_URL+URL_MARK+"App/Register/normal";
	
	/**
	 * 自动注册
	 */
	public static final String MEMBER_REGISTER_AUTO=BASE_URL+URL_MARK+"App/Register/auto";

    /**
     * VIP 查询
     */
    public static final String MEMBER_VIP_INQUIRY=BASE_URL+URL_MARK+"App/Vip/inquiry";
	
	/**
	 * 激活会员
	 */
	public static final String MEMBER_VIP_ACTIVATECODE=BASE_URL+URL_MARK+"App/Privilege/activatecode";
	
	/**
	 * 查询 VIP
	 */
	public static final String MEMBER_PRIVILEGE_GETVIP=BASE_URL+URL_MARK+"App/Privilege/getVip";
	
	/**
	 * 获取 VIP 信息
	 */
	public static final String MEMBER_PRIVILEGE_GETVIPINFO=BASE_URL+URL_MARK+"App/Privilege/getInfo";
	

	/**
	 * 获取 VIP 产品
	 */
	public static final String MEMBER_VIP_GETPRODUCTS=BASE_URL+URL_MARK+"App/Vip/getProducts";
	

	/**
	 * 创建 VIP 订单
	 */
	public static final String MEMBER_VIP_CREATEORDER=BASE_URL+URL_MARK+"App/Vip/createOrder";

	/**
	 * 账号鉴权接口, 参数依次为 appid 与 channelId, nodeType 恒等于lv
	 */
	public static final String YD_PAY_AUTH = "http://203.0.113.9:8080/UPLOADER/HsjServlet?appid=%1$s&channelId=%2$s&nodeType=lv";
	/***
	 * 获取交易记录
     */
	public static final String MEMBER_VIP_ORDER_LISTS=BASE_URL+URL_MARK+"App/Trading/tradingrecords";
	
	/**
	 * IP定位接口
	 */
	public static final String ZJ_IP_CHECK = "http://m.vendor.example/ip?profile=vendorh5_cj";

	/*
     * MEIZU 检查手机imei
	 */
	public static final String MEIZU_CHECK_IMEI="http://developer.meizu.com/api/check_imei";
}

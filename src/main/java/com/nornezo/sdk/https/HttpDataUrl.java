/*
 * Holds the endpoint addresses for the content API: launch screen, settings, home and
 * recommendation lists, on-demand details and lists, live lists and details, search, hot keywords,
 * and a client IP lookup. Constants ending in a path segment and slash, such as /id/, /cid/, /k/
 * or /keyword/, are prefixes that callers complete by appending an identifier or search term. The
 * other constants are complete addresses.
 */
package com.nornezo.sdk.https;

/** 请求Url */

public class HttpDataUrl {

	/**
	 * 开机画面
	 */
	public static final String URL_LAUNCHER = "http://clientapi.vendor.example/Phone/adverrec";

	/**
	 * 设置
	 */
	public static final String URL_CLIENT_SETTING = "http://clientapi.vendor.example/Phone/settings";
	
	/**
	 * 推荐首页数据
	 */
	public static final String URL_RECOMMEND_LIST = "http://clientapi.vendor.example/Phone/home";
	
	/**
	 * 为您推荐
	 */
	public static final String URL_RECOMMEND_HOME_LIST = "http://clientapi.vendor.example/Phone/home2";

	/**
	 * 点播详情
	 */
	public static final String URL_VIDEO_DETAIL = "http://clientapi.vendor.example/Phone/vodinfo/id/";

	/*
	 * 点播付费详情
	 */
	public static final String URL_VIDEO_FEE_DETAIL = "http://clientapi.vendor.example/Phone/vodinfo2/id/";

	/**
	 * 视频相关节目（点播大家都在看）
	 */
	public static final String URL_VIDEO_RELATED_LIST = "http://clientapi.vendor.example/Phone/relatedVod/id/";
	/**
	 * A prefix in the same form as URL_VIDEO_RELATED_LIST, completed by appending an id after
	 * /id/.
	 */
	public static final String URL_RD_RELATED_LIST = "http://clientapi.vendor.example/Phone/rdjjrelatedVod/id/";

	/**
	 * 热搜关键字
	 */
	public static final String URL_VIDEO_SEARCH_HOTKEYWORD = "http://clientapi.vendor.example/Phone/hotKeywords";

	/**
	 * 本地电视并机
	 */
	public static final String URL_TV_SYNCHRONIZE = "http://clientapi.vendor.example/Phone/serializeStatic/id/";

	/**
	 * 直播大厅首页
	 */
	public static final String URL_LIVE_LIST = "http://clientapi.vendor.example/Phone/live";

	/**
	 * Unlike the prefix constants, this one ends in the literal token $param instead of a slash.
	 * The token remains part of the string until a caller substitutes it.
	 */
	public static final String URL_LIVE_CATALOG_LIST = "http://clientapi.vendor.example/Phone/liveList/get/$param";
	
	public static final String URL_LIVE_REC_LIST = "http://clientapi.vendor.example/Phone/liveRecList";
	/**
	 * 直播详情
	 */
	public static final String URL_LIVE_DETAIL = "http://clientapi.vendor.example/Phone/liveinfo/id/";

	/**
	 * 获取搜索推荐
	 */
	public static final String URL_SEARCH_RECOM = "http://clientapi.vendor.example/Phone/getSearchRecom";//获取搜索推荐
	/**
	 * URL_SEARCH_SUGGESTION and URL_SEARCH_KEYWORD hold the same address, and both expect the
	 * keyword appended after /k/.
	 */
	public static final String URL_SEARCH_SUGGESTION = "http://clientapi.vendor.example/Phone/getKeyword/k/";//搜索提示
	public static final String URL_SEARCH_KEYWORD = "http://clientapi.vendor.example/Phone/getKeyword/k/";//搜索词条
	/**
	 * 搜索
	 */
	public static final String URL_VIDEO_SEARCH = "http://clientapi.vendor.example/Phone/search/keyword/";

	/**
	 * 地区列表以及"点播分类"频道,&地区(拼音)地域
	 */
	public static final String URL_COLUMNINFO = "http://clientapi.vendor.example/Phone/columninfo/id/";
	
	/**
	 * A prefix completed with a column id after /cid/, in the same form as URL_VIDEO_LIST_FILTER
	 * and URL_VIDEO_LIST.
	 */
	public static final String URL_VIDEO_FEE_LIST = "http://clientapi.vendor.example/Phone/vodfeelist/cid/";
	
	/**
	 * 点播列表筛选
	 */
	public static final String URL_VIDEO_LIST_FILTER = "http://clientapi.vendor.example/Phone/checkIndex/cid/";

	/**
	 * 点播列表
	 */
	public static final String URL_VIDEO_LIST = "http://clientapi.vendor.example/Phone/listed2/cid/";

	//获取客户端IP及所在城市
	public static final String URL_GET_CLIENT_IP="http://pv.sohu.com/cityjson?ie=utf-8";
}

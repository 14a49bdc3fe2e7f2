package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

/**
 * IP 地址信息
 */

public class IpInfo extends BaseBean{

	public String cname;		// ip地址 中文值
	public String cip;			// ip 值
	public String cid;			// ip地址 编码

	/**
	 * There is no JSON constructor here; the fields stay null until assigned.
	 */
	public IpInfo() {
		super();
	}

}

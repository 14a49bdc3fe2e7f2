package com.nornezo.sdk.models.resp;

import com.nornezo.sdk.models.BaseBean;

/**
 * 响应body基类, 各接口的响应body继承它
 */
public class ResponseBody extends BaseBean {

}

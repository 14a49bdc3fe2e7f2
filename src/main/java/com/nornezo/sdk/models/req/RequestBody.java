package com.nornezo.sdk.models.req;

import com.nornezo.sdk.models.BaseBean;

/**
 * 请求body基类, 各接口的请求body继承它
 */
public class RequestBody extends BaseBean {

}

package com.nornezo.sdk.models.req.user;

import com.nornezo.sdk.models.req.RequestBody;

/**
 * 获取VIP商品请求body
 */
public class ProductsReq extends RequestBody {
    /**
     * Left null (and so not sent) when no user is logged in.
     */
    public String user_id;
}

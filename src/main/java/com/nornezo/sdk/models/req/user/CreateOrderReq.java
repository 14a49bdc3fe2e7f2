/*
 * Request body naming user, product and price; price travels as a string.
 */
package com.nornezo.sdk.models.req.user;

import com.nornezo.sdk.models.req.RequestBody;

/**
 * 生成订单请求body
 */
public class CreateOrderReq extends RequestBody {
    public String user_id;
    public String price;
    public String product_id;
}

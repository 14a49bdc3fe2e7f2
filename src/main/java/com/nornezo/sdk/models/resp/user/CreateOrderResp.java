/*
 * Created order response: order number, price and pay channel, all strings.
 */
package com.nornezo.sdk.models.resp.user;

import com.nornezo.sdk.models.resp.ResponseBody;

public class CreateOrderResp extends ResponseBody{
    public String order_num;
    public String price;
    public String pay_channel;

}

/*
 * Payment response body; price, pay channel and order number are ints, while tradeNo is private
 * behind a getter and setter.
 */
package com.nornezo.sdk.models.resp.user;

import com.nornezo.sdk.models.resp.ResponseBody;

/**
 * 用户支付响应
 */
public class UserPaymentResp extends ResponseBody {
    
    private String tradeNo;
    
    public int price;
    public int pay_channel;
    public int order_num;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}

/*
 * Paged, time-bounded order history request body; the long fields stay zero until the caller
 * assigns them.
 */
package com.nornezo.sdk.models.req.user;

import com.nornezo.sdk.models.req.RequestBody;

/**
 * 订单记录请求body
 */
public class OrderListReq extends RequestBody {
    public long page_count;
    public long page_no;
    public long end_time;
    public long start_time;
    public String uuid;
    public String user_id;

    public OrderListReq() {
    }
}

package com.nornezo.sdk.models.resp.user;

import com.nornezo.sdk.models.resp.ResponseBody;

/**
 * VIP权益返回body (领取VIP / 获取VIP信息)
 */
public class VipRightResp extends ResponseBody {
    /**
     * vip_days: remaining days; vip_status: 0 ordinary user, 1 VIP.
     */
    public int vip_days;
    public int vip_status;
}

package com.nornezo.sdk.models.resp.user;

import com.nornezo.sdk.models.BaseBean;

/**
 * 魅族 check_imei 返回 (不在 response 包体内, 直接解析)
 */
public class MeizuCheckImeiResp extends BaseBean {
    /**
     * 200 means the call succeeded; value "true" (any case) means the IMEI qualifies.
     */
    public int code;
    public String value;
}

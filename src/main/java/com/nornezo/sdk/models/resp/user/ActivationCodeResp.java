/*
 * Activation code response body: card number, type, status, day counts and user id.
 */
package com.nornezo.sdk.models.resp.user;

import com.nornezo.sdk.models.resp.ResponseBody;

/**
 * 激活码返回body
 */
public class ActivationCodeResp extends ResponseBody{
    public int type;
    public int days;
    public String cardno;
    public int status;
    public int vip_days;
    public String user_id;

}

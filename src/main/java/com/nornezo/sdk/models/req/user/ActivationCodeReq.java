/*
 * Request body carrying a user id, an activation code and a uuid.
 */
package com.nornezo.sdk.models.req.user;

import com.nornezo.sdk.models.req.RequestBody;

/**
 * 激活码请求body
 */
public class ActivationCodeReq extends RequestBody {
    public String user_id;
    public String activation_code;
    public String uuid;
}

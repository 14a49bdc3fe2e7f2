/*
 * Adds one field to ResponseBody: userinfo, the user record returned by the server.
 */
package com.nornezo.sdk.models.resp.user;

import com.nornezo.sdk.models.item.UserInfo;
import com.nornezo.sdk.models.resp.ResponseBody;

/**
 * 登录/注册返回body
 */
public class UserLoginResp extends ResponseBody {

    public UserInfo userinfo;
}

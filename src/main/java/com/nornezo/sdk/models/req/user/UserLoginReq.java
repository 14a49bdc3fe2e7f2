/*
 * Login request body made only of string fields, from account identifiers to profile and device
 * details; any field left unassigned stays null.
 */
package com.nornezo.sdk.models.req.user;

import com.nornezo.sdk.models.req.RequestBody;

/**
 * 登入请求body
 */
public class UserLoginReq extends RequestBody{
    public String user_id;
    public String email;
    public String password;
    public String sex;
    public String age;
    public String address;
    public String uuid;
    public String username;
    public String channel;
    public String phone;
    public String os_version;
    public String account_id;
    public String account_type;

}

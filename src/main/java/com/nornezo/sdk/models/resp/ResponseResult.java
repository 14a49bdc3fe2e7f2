/*
 * Mutable holder of two strings, code and desc, both null until set; the public fields and the
 * getter and setter pairs reach the same values, and toString prints both in quotes.
 */
package com.nornezo.sdk.models.resp;

import com.nornezo.sdk.models.BaseBean;

//保存response头部的结果信息
public class ResponseResult extends BaseBean {
    /**
     * Result code, e.g. "login_normal_error"; desc is the message shown to the user.
     */
    public String code;
    public String desc;

    /**
     * Lets an instance be created empty and filled in afterwards through the setters or fields.
     */
    public ResponseResult() {}

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "ResponseResult{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}

/*
 * Outermost response wrapper for a parsed reply; response carries the header and a body typed by
 * T, and toString delegates to it.
 */
package com.nornezo.sdk.models.resp;

import com.nornezo.sdk.models.BaseBean;

//保存response的数据
public class ResponseBean<T> extends BaseBean {
    public ResponseContentBean<T> response;

    public ResponseContentBean<T> getResponse() {
        return response;
    }

    public void setResponse(ResponseContentBean<T> response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "ResponseBean{" +
                "response=" + response +
                '}';
    }
}

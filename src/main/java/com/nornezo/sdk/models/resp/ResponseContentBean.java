/*
 * Holds one parsed response: a ResponseHeader plus a body whose type T is fixed by the caller.
 */
package com.nornezo.sdk.models.resp;

import com.nornezo.sdk.models.BaseBean;

//保存response的"包体"的数据
public class ResponseContentBean<T> extends BaseBean {
    public ResponseHeader header;

    public T body;

    public T getBody() {
        return body;
    }

    public ResponseHeader getHeader() {
        return header;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setHeader(ResponseHeader header) {
        this.header = header;
    }

    /**
     * Joins header and body through their own toString methods; either one being null prints as
     * the text null.
     */
    @Override
    public String toString() {
        return "ResponseBean{" +
                "header=" + header +
                ", body=" + body +
                '}';
    }
}

/*
 * Pairs a RequestHeader with a body of any type T, so every request body class travels under the
 * same header layout.
 */
package com.nornezo.sdk.models.req;

import com.nornezo.sdk.models.BaseBean;

public class RequestContent<T> extends BaseBean {

    public RequestHeader header;
    public T body;

    public T getBody() {
        return body;
    }

    public RequestHeader getHeader() {
        return header;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }
}

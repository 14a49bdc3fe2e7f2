/*
 * Outermost request wrapper whose one field, request, carries the header and body content beneath
 * it.
 */
package com.nornezo.sdk.models.req;

import com.nornezo.sdk.models.BaseBean;

public class RequestBean extends BaseBean {

    public RequestContent request;

    public RequestContent getRequest() {
        return request;
    }

    public void setRequest(RequestContent request) {
        this.request = request;
    }
}

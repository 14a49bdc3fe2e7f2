// Stand-in for xUtils' HttpHandler (com.lidroid.xutils.http): the handle of one HTTP transfer, which the app can only cancel.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    /** Stops the transfer this handle stands for; no transfer runs behind it here, so nothing changes. */
    public void cancel() {
    }
}

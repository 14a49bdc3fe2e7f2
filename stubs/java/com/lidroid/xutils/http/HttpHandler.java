// Stand-in for xUtils' HttpHandler (com.lidroid.xutils.http): the handle of one HTTP transfer, which the app can only cancel.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    private volatile boolean cancelled = false;

    /** Marks the transfer this handle stands for as stopped. */
    public void cancel() {
        cancelled = true;
    }
}

// Stand-in for xUtils' HttpUtils_2 (com.lidroid.xutils): the app only constructs it with a timeout and user agent.
package com.lidroid.xutils;

public class HttpUtils_2 {

    public HttpUtils_2(int connTimeout) {
        this(connTimeout, null);
    }

    public HttpUtils_2(int connTimeout, String userAgent) {
    }
}

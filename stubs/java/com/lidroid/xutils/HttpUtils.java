// Stand-in for xUtils' HttpUtils (com.lidroid.xutils): the app only constructs it with a timeout and user agent.
package com.lidroid.xutils;

public class HttpUtils {

    public HttpUtils(int connTimeout) {
        this(connTimeout, null);
    }

    public HttpUtils(int connTimeout, String userAgent) {
    }
}

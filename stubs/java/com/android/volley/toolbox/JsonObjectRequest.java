// Stand-in for Volley's JsonObjectRequest (com.android.volley.toolbox), in the patched form the app calls: it hands back the raw NetworkResponse.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * Sends requestBody (JSON text, may be null) with the given method and delivers the whole
 * NetworkResponse (status, data, headers) to the listener, leaving the parsing to the caller.
 */
public class JsonObjectRequest extends JsonRequest<NetworkResponse> {

    public JsonObjectRequest(int method, String url, String requestBody,
                             Listener<NetworkResponse> listener, ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }
}

/*
 * Single app-wide gateway that sends each builder's request through one Volley queue. A call
 * checks connectivity, takes the URL from the builder and queues a JSON request tagged with the
 * builder's hashCode. The reply goes back to that builder: the body to parse, any Volley error to
 * RequestError. interruptThread with the same hashCode drops that builder's pending requests.
 */
package com.nornezo.wasuvideoplayer.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.utils.NetWork;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Request {
	private final String TAG=Request.class.getName();

    private RequestQueue mQueue;

	private static Request instance=null;

	/**
	 * Created lazily on the first call, with no locking around the null check.
	 */
	public static Request getInstance(){
		if(instance==null){
			instance=new Request();
		}
		return instance;
	}

	private Request() {
		// The queue is built from the application context, and its cache is cleared once at
		// creation, so responses cached by earlier runs are not served.
		mQueue = Volley.newRequestQueue(MyApplication.context);
        mQueue.getCache().clear();
	}

	public RequestQueue getQueue(){
	    if(mQueue==null)
		    mQueue=Volley.newRequestQueue(MyApplication.context);
		return mQueue;
	}

	public void reuqstData(Map<String, Object> map, int method, String json, BaseBuild buidler) {
		// When offline the builder gets RequestError and nothing is queued. Otherwise buidler must
		// not be null, since its URL and hashCode are read unconditionally.
		if(!NetWork.isNetworkAvailable(MyApplication.context)){//先判断本机网络是否可用
			if(buidler!=null)
		        buidler.RequestError("网络出错");
			return;
		}

		String url = buidler.getRequestUrl(map);
		JsonObjectRequest request = new JsonObjectRequest(method, url, json,
				new MyListener(buidler), new MyErrorListener(buidler));
		// interruptThread matches requests against this hashCode tag.
		request.setTag(buidler.hashCode());
        mQueue.add(request);
	}

    public void reuqstAdData(Map<String, Object> map, int method, String json, BaseBuild buidler, final String signature) {
        if(!NetWork.isNetworkAvailable(MyApplication.context)){
            if(buidler!=null)
                buidler.RequestError("网络出错");
            return;
        }

        String url = buidler.getRequestUrl(map);
        JsonObjectRequest request = new JsonObjectRequest(method, url, json,
                new MyListener(buidler), new MyErrorListener(buidler)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // These headers replace the request's headers; the caller supplies the signature
                // for each request.
                Map<String, String> headers = new HashMap<String, String>();
                /** ssp验证部分  */
                headers.put("MOGO_API_AUTHKEY", "YOUR_MOGO_API_AUTHKEY");
                headers.put("MOGO_API_SIGNATURE", signature);
                return headers;
            }
        };
        request.setTag(buidler.hashCode());
        mQueue.add(request);
    }

    /**
     * 取消指定tag的请求
     * @param hashTag
     * @return
     */
	public boolean interruptThread(int hashTag) {
		// Returns false only if cancelAll throws; a null queue or no matching request still
		// returns true. Integer.equals compares values, so it matches the int tag that setTag
		// autoboxed.
		boolean flag = true;
		try {
			if (mQueue != null) {
				final Integer tag = hashTag;
				mQueue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(com.android.volley.Request<?> request) {
						return tag.equals(request.getTag());
					}
				});//取消指定request
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	class MyListener implements Response.Listener<NetworkResponse> {
		private BaseBuild build;

		public MyListener(BaseBuild buidler) {
			build = buidler;
		}

		@Override
		public void onResponse(NetworkResponse response) {
			try {
				// The body is decoded as UTF-8 whatever charset the response declares; Java always
				// supports UTF-8, so the catch is not expected to run.
				String json = new String(response.data, "utf-8");
				build.parse(json, response.headers);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	class MyErrorListener implements Response.ErrorListener {
		private BaseBuild build;

		public MyErrorListener(BaseBuild buidler) {
			build = buidler;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Every Volley error, whether a timeout or an HTTP failure, reaches the builder as the
			// same fixed text.
			if(build!=null)
			    build.RequestError("链接出错！");
		}
	}


}

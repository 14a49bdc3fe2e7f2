/*
 * Base for request builders: a subclass supplies the URL and parses the JSON, while this class
 * turns the raw body into a JsonElement and reports failures to the caller's Handler. Results
 * arrive as Messages whose arg1 carries one of the status codes declared here.
 */
package com.nornezo.wasuvideoplayer.request;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

public abstract class BaseBuild {
	//网络请求成功
    public static final int Request_Success = 10001;
    //json解析失败
    public static final int Request_Error = 10002;
    //网络请求错误
    public static final int Request_NetWork_Error = 10003;

	
	final String NODE = "data";
	public Handler handler = null;
	public String header="";
	
	public BaseBuild(Handler handler) {
		this.handler = handler;
	}

    /**
     * Any exception from parsing or from parseParam becomes a message with what 1, the value of
     * HttpRequestConstant.CODE_FAILED, and arg1 Request_Error. With no handler the failure is
     * dropped.
     */
    public void parse(final String json, final Map<String, String> headers) {
		try {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(json);
			parseParam(element, headers);
		} catch (Exception e) {
			Message msgMessage = Message.obtain();
			msgMessage.what = 1;
			msgMessage.arg1 = Request_Error;
			msgMessage.obj = "fail";
			if (handler != null) {
				handler.sendMessage(msgMessage);
			}
		}
	}

    /**
     * 网络请求错误
     * @param result
     */
	public void RequestError(String result) {
		// Request calls this when the device is offline or Volley reports an error; the message
		// has what 1, arg1 Request_NetWork_Error and the given text as obj.
		Message msgMessage = Message.obtain();
		msgMessage.what = 1;
		msgMessage.arg1 = Request_NetWork_Error;
		msgMessage.obj = result;
		if (handler != null) {
			handler.sendMessage(msgMessage);
		}
	}

    /**
     * 获取请求url
     * @param param
     * @return
     */
    public abstract String getRequestUrl(Map<String, Object> param);

    /**
     * 解析JSON数据
     * @param pdata
     * @param headers
     * @return
     */
    public abstract boolean parseParam(JsonElement pdata, Map<String, String> headers);
}

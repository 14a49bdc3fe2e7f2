/*
 * Wraps one shared static AsyncHttpClient, set up once in the static block, with static helpers
 * that send GET and POST requests through it to a caller-supplied response handler. The JSON POST
 * overloads serialize an object with Gson and can transform the text with DES or AuthCodec. They
 * then wrap the UTF-8 bytes in a ByteArrayEntity and post it as JSON. Because every method uses
 * the same client, its default headers, timeouts, retries, connection limit and any user agent set
 * by get apply to all requests. cancel stops requests that were started with a Context.
 */
package com.nornezo.sdk.https;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nornezo.sdk.authcode.DES;
import com.nornezo.sdk.authcode.AuthCodec;
import com.nornezo.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public class HttpDataClient {

	/**
	 * A single client shared by every static method, so any setting changed on it affects all
	 * later requests.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	static{
		//设置超时时长
		httpClient.setTimeout(30*1000);

		// These default headers go out with every request this client sends, alongside any
		// per-request headers.
		httpClient.addHeader("Content-Type", "application/json; charset=UTF-8");
		httpClient.addHeader("Cache-Control", "no-cache");
		httpClient.addHeader("Connection", "close");
		httpClient.addHeader("z-c", "1");
		httpClient.addHeader("z-d", "1");
		// 设置请求重试次数以及重试之间的超时时长
		httpClient.setMaxRetriesAndTimeout(3, 30*1000);
		//设置最大连接数
		httpClient.setMaxConnections(5);
	}

	/**
	 * 取消该上下文的所有请求
	 *
	 * @param context 上下文
	 */
	public static void cancel(Context context){
		// Passing true lets running requests be interrupted. Only requests posted through the
		// overloads that take this same Context are matched.
		httpClient.cancelRequests(context, true);
	}

	/**
	 * <p>getRequest</p>
	 *
	 * @param url 请求地址
	 * @param params 参数
	 * @param responseHandler 响应接口
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		LogUtil.e("url=" + url);
		httpClient.get(url, params, responseHandler);
	}

	/**
	 * <p>getRequest</p>
	 *
	 * @param url 请求地址
	 * @param params 参数
	 * @param responseHandler 响应接口
	 */
	public static void get(String url, RequestParams params, String userAgent, AsyncHttpResponseHandler responseHandler) {
		LogUtil.e("url=" + url);
		// The user agent is set on the shared client, so it stays in effect for every later
		// request, not just this one.
		httpClient.setUserAgent(userAgent);
		httpClient.get(url, params, responseHandler);
	}

	/**
	 * <p>postRequest</p>
	 *
	 * @param url 请求地址
	 * @param params 参数
	 * @param responseHandler 响应接口
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		httpClient.post(url, params, responseHandler);
	}

	/**
	 * <p>postRequest</p>
	 *
	 * @param context
	 * @param url 请求地址
	 * @param value 请求内容
	 * @param responseHandler 响应接口
	 */
	public static void post(Context context, String url, int method, boolean crypt
			, Object value, AsyncHttpResponseHandler responseHandler) {
		// Serializes the value with Gson and hands the JSON text to the String overload. For
		// example, an object with field a=1 becomes {"a":1} before any encryption.
		post(context, url, method, crypt, new Gson().toJson(value), responseHandler);
	}

	/**
	 * <p>postRequest</p>
	 *
	 * @param context
	 * @param url 请求地址
	 * @param value 请求内容
	 * @param responseHandler 响应接口
	 */
	public static void post(Context context, String url, int method, boolean crypt
			, String value, AsyncHttpResponseHandler responseHandler) {
		// content starts as the plain value, so when crypt is false, or when encryptDES throws,
		// the text is sent unchanged.
		String content = value;
		if(crypt){
			try {
				content = DES.encryptDES("YOUR_KEY", value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ByteArrayEntity entity = null;
		try {
			// The entity carries the raw UTF-8 bytes of the text, whether or not it was encrypted.
			entity = new ByteArrayEntity(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The method code travels in a per-request z-m header as its decimal text. For example,
		// MethodCode.COUNT_ADD_CODE gives z-m: 30001.
		Header[] headers = new Header[]{new BasicHeader("z-m", method+"")};
		// Passing the context ties the request to it, so cancel(context) can stop it.
		httpClient.post(context, url, headers, entity, "application/json; charset=UTF-8", responseHandler);
	}

	/**
	 * <p>postRequest</p>
	 *
	 * @param context
	 * @param url 请求地址
	 * @param value 请求内容
	 * @param responseHandler 响应接口
	 */
	public static void post(String url, Context context, Object value, AsyncHttpResponseHandler responseHandler, boolean isCrypt) {
		// Unlike the overload above, this one transforms with AuthCodec instead of DES and sends
		// no z-m header. It logs the JSON before and after transforming.
		String req = new Gson().toJson(value);
		LogUtil.i("url=" + url);
		LogUtil.i("req=" + req);
		if(isCrypt){
			try {
				// ENCODE selects the forward direction. HttpHelper.parseContent calls AuthCodec
				// with the same key argument and DECODE to read responses.
				req = AuthCodec.transform(req, "12345678", "ENCODE");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtil.i("加密req=" + req);
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(req.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpClient.post(context, url, entity, "application/json; charset=UTF-8", responseHandler);
	}

}

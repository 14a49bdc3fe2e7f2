/*
 * Builds the outgoing request envelope and turns response bytes back into objects. createRequest
 * nests a body and a fresh RequestHeader inside a RequestContent, which it wraps in a RequestBean.
 * parseContent optionally reverses the AuthCodec transform that HttpDataClient applies, then maps
 * the JSON text to a type the caller chooses, using Gson.
 */
package com.nornezo.sdk.https;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nornezo.sdk.authcode.AuthCodec;
import com.nornezo.sdk.models.req.RequestBean;
import com.nornezo.sdk.models.req.RequestBody;
import com.nornezo.sdk.models.req.RequestContent;
import com.nornezo.sdk.models.req.RequestHeader;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;

public class HttpHelper {

	/**
	 * Each call builds a new envelope. The RequestHeader comes from its default constructor, so
	 * any header values are whatever that class sets.
	 */
	public static RequestBean createRequest(RequestBody body){
		RequestContent requestContent = new RequestContent<RequestBody>();
		RequestBean requestBean = new RequestBean();
		requestContent.setBody(body);
		RequestHeader requestHeader = new RequestHeader();
		requestContent.setHeader(requestHeader);

		requestBean.setRequest(requestContent);

		return requestBean;
	}

	public static int parseCode(Header[] headers){
		return 0;
	}
	/**
	 * <p> 解析响应体内容 </p>
	 * @param bytes 内容
	 */
	public static ResponseBean parseContent(Context c, byte[] bytes, Type type
			, boolean isCrypt) {
		ResponseBean responseBean = null;
		// Null or empty bytes skip all parsing, and the method returns null.
		if (bytes!=null && bytes.length>0) {
			// new String(bytes) decodes with the platform default charset rather than naming UTF-8
			// explicitly.
			String jsonString = new String(bytes);
			LogUtil.i("resp=" + jsonString);
			if(isCrypt){
				try {
					// If the transform throws, the caught exception leaves the undecoded text,
					// which then goes on to the parser.
					jsonString = AuthCodec.transform(jsonString, "12345678", "DECODE");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				LogUtil.i("resp=" + jsonString);
			}
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			//将读取的String格式数据（json格式）转换为我们需要的对象
			JsonElement el;
			try {
				el = parser.parse(jsonString);
				// The text is parsed to a JsonElement first, then mapped to type. Malformed JSON
				// is caught and leaves responseBean null.
				responseBean = gson.fromJson(el, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return responseBean;
	}
}

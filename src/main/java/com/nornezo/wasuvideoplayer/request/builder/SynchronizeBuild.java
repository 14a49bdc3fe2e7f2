/*
 * Builds a request URL from the "ids" parameter and turns a JSON array reply into a list of
 * strings, which parseParam posts to the constructor's handler as a Message.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 同步请求builder
 *
 */
public class SynchronizeBuild extends BaseBuild {

	private final String TAG = SynchronizeBuild.class.getName();
	
	public SynchronizeBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		// The ids value is appended as is and must be a String for the cast; a null map or missing
		// key yields an empty string.
		if(param!=null&&param.get("ids")!=null){
			return "http://clientapi.videoservice.example/Phone/serializeStatic/id/"+(String)param.get("ids");
		}
		return "";
	}

	@Override
	public boolean parseParam(JsonElement element,Map<String,String> header) {
		List<String> list=null;
		try{
			if(element.isJsonArray()){
				JsonArray ja=element.getAsJsonArray();
				if(ja!=null&&ja.size()>0){
					int size=ja.size();
					list=new ArrayList<String>();
					for(int i=0;i<size;i++){
						list.add(ja.get(i).getAsString());
					}
				}
			}
			// A non-array or empty reply reaches here with list null, so success can carry null;
			// an element getAsString rejects throws and sends what 65 instead.
			Message message = Message.obtain();
			message.what = 64;
			message.arg1 = 10001;
			message.obj = list;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}catch(Exception e){
			e.printStackTrace();
			Message msg=Message.obtain();
			msg.what=65;
			msg.arg1 = 10002;
			msg.obj = null;
			if (handler != null) {
			handler.sendMessage(msg);
			}
		}
		return true;
	}

}

/*
 * Fetches a reply from the URL passed whole in the "url" parameter and copies its text fields into
 * a VarietyDO, which parseParam posts to the constructor's handler as what 82, or what 83 with
 * null if an exception occurs; it always returns true.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.nornezo.wasuvideoplayer.model.VarietyDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.util.Map;

/**
 * 综艺详情builder
 *
 */
public class Variety2Build extends BaseBuild {

	private final String TAG = Variety2Build.class.getName();
	
	
	public Variety2Build(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		// A null map or missing key gives an empty URL; a non-String value makes the cast throw.
		if(param!=null&&param.get("url")!=null){
			return (String)param.get("url");
		}
		return "";
	}


	@Override
	public boolean parseParam(JsonElement element,Map<String,String> header) {
		VarietyDO obj=null;
		try{
			// A null, JSON-null or non-object reply skips parsing, leaving obj null, and still
			// goes out as the success message.
			if(     element !=null
					&& !element.isJsonNull()
					&& element.isJsonObject() ){
				
				JsonElement sonlist=element.getAsJsonObject().get("sonlist");
				obj=new VarietyDO();
				// Unlike the RDJJDO builders, an absent or JSON-null key leaves the VarietyDO
				// field untouched instead of setting an empty string.
				if(sonlist!=null && !sonlist.isJsonNull() ){
					obj.sonlist=sonlist.getAsString();
				}
				
				JsonElement name=element.getAsJsonObject().get("name");
				if(name!=null && !name.isJsonNull() ){
					obj.name=name.getAsString();
				}
				
				JsonElement typestr=element.getAsJsonObject().get("typestr");
				if(typestr!=null && !typestr.isJsonNull() ){
					obj.typestr=typestr.getAsString();
				}
				
				JsonElement director=element.getAsJsonObject().get("director");
				if(director!=null && !director.isJsonNull() ){
					obj.director=director.getAsString();
				}
				
				JsonElement livename=element.getAsJsonObject().get("livename");
				if(livename!=null && !livename.isJsonNull() ){
					obj.livename=livename.getAsString();
				}
				
				JsonElement playweek=element.getAsJsonObject().get("playweek");
				if(playweek!=null && !playweek.isJsonNull() ){
					obj.playweek=playweek.getAsString();
				}
				
				JsonElement description=element.getAsJsonObject().get("description");
				if(description!=null && !description.isJsonNull() ){
					// The reply's "description" key fills the desc field.
					obj.desc=description.getAsString();
				}
				
				JsonElement hit=element.getAsJsonObject().get("hit");
				if(hit!=null && !hit.isJsonNull() ){
					obj.hit=hit.getAsString();
				}
				
			}
			Message message = Message.obtain();
			message.what = 82;
			message.arg1 = 10001;
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}catch(Exception e){
			e.printStackTrace();
			Message msg=Message.obtain();
			msg.what=83;
			msg.arg1 = 10002;
			msg.obj = null;
			if (handler != null) {
			handler.sendMessage(msg);
			}
		}
		return true;
	}

}

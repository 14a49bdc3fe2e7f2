/*
 * Requests the related-video list for one item and turns a JSON array reply into RelatedDO
 * objects, which it posts to the handler. A parse that completes is sent as what 50, even when the
 * list is null, and an exception sends what 51.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.wasuvideoplayer.model.RelatedDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获得推荐、相关列表
 */
public class RelatedBuild extends BaseBuild {

	private final String TAG = RelatedBuild.class.getName();

	/**
	 * 构造函数
	 * 
	 * @param hand
	 */
	public RelatedBuild(Handler hand) {
		super(hand);
	}

	@Override
	public String getRequestUrl(Map<String,Object> param) {
		
		// Requires "id". A redian value equal to "1" selects the rdjj-related endpoint, and any
		// other or absent value selects the general one. Without id the URL is empty.
		return param != null && param.get("id") != null ? (param.get("redian") != null &&((String)param.get("redian")).equals("1") ?  "http://api.example/Phone/rdjjrelatedVod/id/" + (String)param.get("id") : "http://api.example/Phone/relatedVod/id/" + (String)param.get("id")) : ""  ;
	}

	@Override
	public boolean parseParam(final JsonElement element, Map<String,String> header) {
		List<RelatedDO> list = null;
		try {
			// A non-array reply or an empty array leaves list null, which is still reported as
			// success.
			if(element != null && !element.isJsonNull() && element.isJsonArray() ){
				JsonArray ja = element.getAsJsonArray();
				if(!ja.isJsonNull() && ja!=null && ja.size() > 0){
					int size = ja.size();
					list = new ArrayList<RelatedDO>();
					for(int i = 0 ; i < size ; i++){
						// Every element must be a JSON object, or getAsJsonObject throws and the
						// whole list fails.
						JsonObject jo = ja.get(i).getAsJsonObject();
						if(!jo.isJsonNull() && jo !=null){
							RelatedDO obj = new RelatedDO();
							if(jo.get("name") != null && !jo.get("name").isJsonNull()){
								obj.name = jo.get("name").getAsString();
							}else{
								obj.name = "";
							}
							if(jo.get("intropic") !=null && !jo.get("intropic").isJsonNull()){
								obj.intropic = jo.get("intropic").getAsString();
							}else{
								obj.intropic ="";
							}
							if(jo.get("pic") !=null && !jo.get("pic").isJsonNull()){
								obj.pic = jo.get("pic").getAsString();
							}else{
								obj.pic = "";
							}
							// A non-numeric id makes getAsInt throw, which fails the whole list; a
							// missing id becomes 0.
							if(jo.get("id") !=null && !jo.get("id").isJsonNull()){
								obj.id = jo.get("id").getAsInt();
							}else{
								obj.id = 0;
							}
							if(jo.get("info") !=null && !jo.get("info").isJsonNull()){
								obj.info = jo.get("info").getAsString();
							}else{
								obj.info="";
							}
							list.add(obj);
						}
					}
				}
			}
			// obj is null when nothing was parsed, so receivers must check for null.
			Message message = Message.obtain();
			message.what = 50; 
			message.arg1 = 10001;
			message.obj = list;
			if(handler !=null)
				handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			
			Message msg = Message.obtain();
			msg.what = 51;
			msg.arg1 = 10002;
			msg.obj = null;
			if(handler !=null)
				handler.sendMessage(msg);
		}
		
		// Always returns true, because success or failure travels only through the message.
		return true;
	}

}

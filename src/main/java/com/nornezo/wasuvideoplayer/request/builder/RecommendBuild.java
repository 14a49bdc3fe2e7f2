/*
 * Fetches the home page recommendation blocks from a fixed address and splits the JSON object into
 * nine sections. Each section is a RecommendAllDO whose itemList holds one list that Gson builds
 * from a single key. Sections are added in a fixed order (lbt, zbtj, rdjj, zy, dsj, dm, dy, wdy,
 * jlp), so consumers can rely on each one's position. The full list is posted to the handler as
 * what 6, and any exception posts what 7 with null instead.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.model.RecommendAllDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获得推荐视频列表
 */
public class RecommendBuild extends BaseBuild {

	private final String TAG = RecommendBuild.class.getName();

	/**
	 * 构造函数
	 * 
	 * @param hand
	 */
	public RecommendBuild(Handler hand) {
		super(hand);
	}

	@Override
	public String getRequestUrl(Map<String,Object> param) {
		// The parameter map is ignored, and every request goes to the same home endpoint.
		return "http://api.example/Phone/home";
	}

	@Override
	public boolean parseParam(final JsonElement element , Map<String,String> header) {
	
		try{
		// getAsJsonObject throws when the reply is not a JSON object, and that exception lands in
		// the catch below.
		JsonObject data = element.getAsJsonObject(); 
			if(data != null)
			{
				List<RecommendAllDO> allList = new ArrayList<RecommendAllDO>();
				RecommendAllDO all= new RecommendAllDO();
				// A single Gson instance deserializes all nine keys.
				Gson gson = new Gson();  
				all.itemList = new ArrayList<List<ListAmuseDO>>();
				// Gson returns null for an absent key, so the section is still added but its only
				// inner list is null.
				List<ListAmuseDO> lbtdoList =  gson.fromJson(data.get("lbt"),new TypeToken<List<ListAmuseDO>>(){}.getType());
				// name is the display title, and eName repeats the JSON key the items came from.
				all.name = "轮播图";
				all.eName = "lbt";
				all.itemList.add(lbtdoList);
				allList.add(all);
				// The remaining sections repeat the same steps. The order of the add calls fixes
				// each section's index in allList; for example, dsj is index 4.
				RecommendAllDO all1= new RecommendAllDO();
				all1.itemList = new ArrayList<List<ListAmuseDO>>();
				List<ListAmuseDO> zbtjdoList =  gson.fromJson(data.get("zbtj"),new TypeToken<List<ListAmuseDO>>(){}.getType());
				all1.name = "直播推荐";
				all1.eName = "zbtj";
				all1.itemList.add(zbtjdoList);
				allList.add(all1);
				
				RecommendAllDO all2= new RecommendAllDO();
				all2.itemList = new ArrayList<List<ListAmuseDO>>();
				List<ListAmuseDO> rdjjdoList =  gson.fromJson(data.get("rdjj"),new TypeToken<List<ListAmuseDO>>(){}.getType());
				all2.name = "热点聚焦";
				all2.eName = "rdjj";
				all2.itemList.add(rdjjdoList);
				allList.add(all2);
				
				RecommendAllDO all3= new RecommendAllDO();
				all3.itemList = new ArrayList<List<ListAmuseDO>>();
				List<ListAmuseDO> zydoList =  gson.fromJson(data.get("zy"),new TypeToken<List<ListAmuseDO>>(){}.getType());
				all3.name = "综艺";
				all3.eName = "zy";
				all3.itemList.add(zydoList);
				allList.add(all3);
				
				RecommendAllDO all4= new RecommendAllDO();
				all4.itemList = new ArrayList<List<ListAmuseDO>>();
				List<ListAmuseDO> dsjdoList =  gson.fromJson(data.get("dsj"),new TypeToken<List<ListAmuseDO>>(){}.getType());
				all4.name = "电视剧";
				all4.eName = "dsj";
				all4.itemList.add(dsjdoList);
				allList.add(all4);
				
				RecommendAllDO all5= new RecommendAllDO();
				all5.itemList = new ArrayList<List<ListAmuseDO>>();
				List<ListAmuseDO> dmdoList =  gson.fromJson(data.get("dm"),new TypeToken<List<ListAmuseDO>>(){}.getType());
				all5.name = "动漫";
				all5.eName = "dm";
				all5.itemList.add(dmdoList);
				allList.add(all5);
				
				RecommendAllDO all6= new RecommendAllDO();
				all6.itemList = new ArrayList<List<ListAmuseDO>>();
				List<ListAmuseDO> dydoList =  gson.fromJson(data.get("dy"),new TypeToken<List<ListAmuseDO>>(){}.getType());
				all6.name = "电影";
				all6.eName = "dy";
				all6.itemList.add(dydoList);
				allList.add(all6);
				
				RecommendAllDO all7= new RecommendAllDO();
				all7.itemList = new ArrayList<List<ListAmuseDO>>();
				List<ListAmuseDO> wdydoList =  gson.fromJson(data.get("wdy"),new TypeToken<List<ListAmuseDO>>(){}.getType());
				all7.name = "微电影";
				all7.eName = "wdy";
				all7.itemList.add(wdydoList);
				allList.add(all7);
				
				RecommendAllDO all8= new RecommendAllDO();
				all8.itemList = new ArrayList<List<ListAmuseDO>>();
				List<ListAmuseDO> jlpdoList =  gson.fromJson(data.get("jlp"),new TypeToken<List<ListAmuseDO>>(){}.getType());
				all8.name = "纪录片";
				all8.eName = "jlp";
				all8.itemList.add(jlpdoList);
				allList.add(all8);
				
				// Success message, with obj set to the nine-section list.
				Message message = Message.obtain();
				message.what = 6; 
				message.arg1 = 10001;
				message.obj = allList;
				if(handler !=null)
					handler.sendMessage(message);
			}else{
				
				// Sends the same failure message as the catch below.
				Message msg = Message.obtain();
				msg.what = 7;
				msg.arg1 = 10002;
				msg.obj = null;
				if(handler !=null)
					handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Message msg = Message.obtain();
			msg.what = 7;
			msg.arg1 = 10002;
			msg.obj = null;
			if(handler !=null)
				handler.sendMessage(msg);
		}		
		// Always returns true, because the outcome is carried only by the message.
		return true;
	}

}

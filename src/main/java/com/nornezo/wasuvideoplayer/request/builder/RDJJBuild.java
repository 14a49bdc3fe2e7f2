/*
 * Builds the request URL for one video's detail record and turns the JSON reply into an RDJJDO,
 * which it posts to the handler given at construction. getRequestUrl picks the address from the
 * caller's map. parseParam reads the reply body and response headers: it copies the string fields,
 * stamps the server Date, collects playback variants and episode entries, and orders episodes by
 * number in the direction set by the constructor flag. The result goes out as one Message: what 8
 * with the object on success, or what 9 with null on any exception.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;
import com.nornezo.wasuvideoplayer.utils.TimeTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

/**
 * 获取详情页信息
 */
public class RDJJBuild extends BaseBuild {

	private final String TAG = RDJJBuild.class.getName();
	
	/**
	 * 是否升序
	 */
	boolean mSort = false;

	/**
	 * 构造函数
	 * 
	 * @param hand
	 */
	public RDJJBuild(Handler hand,boolean sort) {
		super(hand);
		mSort = sort;
	}

	@Override
	public String getRequestUrl(Map<String,Object> param) {
		// An explicit "url" entry wins over "id", and with neither, or with a null map, the result
		// is the empty string. Example: {id="42"} gives the vodinfo path ending in /id/42.
		return param != null && param.get("url") != null ? (String)param.get("url") : (param !=null && param.get("id") != null  ? "http://api.example/Phone/vodinfo/id/" + (String)param.get("id") : "" );
	}

	@Override
	public boolean parseParam(final JsonElement element, Map<String,String> header) {
		RDJJDO obj = null;
		try {
			JsonObject jo = element.getAsJsonObject();
			if(jo !=null && !jo.isJsonNull()){
				obj = new RDJJDO();
				// Each absent or JSON-null scalar field becomes "", so readers of the object never
				// get null for these strings.
				if(jo.get("director") !=null && !jo.get("director").isJsonNull()){
					obj.director = jo.get("director").getAsString();
				}else{
					obj.director="";
				}
				if(jo.get("name") !=null && !jo.get("name").isJsonNull()){
					obj.name = jo.get("name").getAsString();
				}else{
					obj.name= "";
				}
				if(jo.get("abstract") !=null && !jo.get("abstract").isJsonNull()){
					obj.desc = jo.get("abstract").getAsString();
				}else{
					obj.desc = "";
				}
				if(jo.get("actor") !=null && !jo.get("actor").isJsonNull()){
					obj.actor = jo.get("actor").getAsString();
				}else{
					obj.actor = "";
				}
				if(jo.get("area") !=null && !jo.get("area").isJsonNull()){
					obj.area = jo.get("area").getAsString();
				}else{
					obj.area = "";
				}
				if(jo.get("type") !=null && !jo.get("type").isJsonNull()){
					obj.type = jo.get("type").getAsString();
				}else{
					obj.type = "";
				}
				if(jo.get("hits") !=null && !jo.get("hits").isJsonNull()){
					obj.hits = jo.get("hits").getAsString();
				}else{
					obj.hits = "";
				}
				if(jo.get("dramadata") !=null && !jo.get("dramadata").isJsonNull()){
					obj.dramadata = jo.get("dramadata").getAsString();
				}else{
					obj.dramadata = "";
				}
				if(jo.get("playurl") !=null && !jo.get("playurl").isJsonNull()){
					obj.playurl = jo.get("playurl").getAsString();
				}else{
					obj.playurl = "";
				}
				if(jo.get("intropic") !=null && !jo.get("intropic").isJsonNull()){
					obj.intropic = jo.get("intropic").getAsString();
				}else{
					obj.intropic = "";
				}
				if(jo.get("related") !=null && !jo.get("related").isJsonNull()){
					obj.related = jo.get("related").getAsString();
				}else{
					obj.related ="";
				}
				if(jo.get("pic") !=null && !jo.get("pic").isJsonNull()){
					obj.pic = jo.get("pic").getAsString();
				}else{
					obj.pic="";
				}
				// Formats the reply's Date header as the record's timestamp. If the header is
				// missing or cannot be parsed, the thrown exception reaches the outer catch and
				// the whole parse is reported as failed.
				obj.timestamp = TimeTools.getDateCompleteStr(DateUtils.parseDate(header.get("Date")).getTime());
				//解析vods
				JsonElement vodseles = jo.get("vods");
				if(vodseles !=null && vodseles.isJsonArray()){
					// vods becomes an empty list for an empty array, but stays unset when the key
					// is absent or is not an array. Each entry needs both hd and url, or the
					// exception fails the whole parse.
					obj.vods = new ArrayList<PlayUrlInfo>(); 
					JsonArray jaa = vodseles.getAsJsonArray();
					if(jaa !=null && jaa.size() > 0){
						int leng = jaa.size();
						for(int k = 0 ; k < leng; k++){
							JsonObject dJo = jaa.get(k).getAsJsonObject();
							PlayUrlInfo lc = new PlayUrlInfo();
							lc.bitrate = dJo.get("hd").getAsString();
							lc.playurl =dJo.get("url").getAsString();
							obj.vods.add(lc);
						}
						
					}
				}
				//解析dramadatas
				JsonElement dramadatas = jo.get("dramadatas");
				if(dramadatas !=null && dramadatas.isJsonArray()){
					List<AssetDramaItem> dramadatasList = new ArrayList<AssetDramaItem>();
					JsonArray jaa = dramadatas.getAsJsonArray();
					if(jaa !=null && jaa.size() > 0){
						int leng = jaa.size();
						for(int k = 0 ; k < leng; k++){
							JsonObject dJo = jaa.get(k).getAsJsonObject();
							AssetDramaItem lc = new AssetDramaItem();
							lc.episode_no = dJo.get("episode_no").getAsString();
							lc.episodeid = dJo.get("episodeid").getAsString();
							dramadatasList.add(lc);
						}
					}
					// 集数无法解析时保留原顺序
					try{
						// The sort works on a copy, so dramadatasList keeps its received order if
						// a non-numeric or null episode_no aborts the sort partway.
						List<AssetDramaItem> sortedList = new ArrayList<AssetDramaItem>(dramadatasList);
						Collections.sort(sortedList, new Comparator<AssetDramaItem>() {

							@Override
							public int compare(AssetDramaItem arg0,
									AssetDramaItem arg1) {
								Integer a0 = Integer.parseInt(arg0.episode_no);
								Integer a1 = Integer.parseInt(arg1.episode_no);
								// Example: episode numbers 2, 10, 1 become 1, 2, 10 when mSort is
								// true and 10, 2, 1 when it is false; comparing parsed integers
								// keeps 10 after 2.
								return mSort ? a0.compareTo(a1) : a1.compareTo(a0);
							}
						});
						dramadatasList = sortedList;
					}catch(NumberFormatException e){
					}catch(NullPointerException e){
					}catch(Exception e){
					}
					obj.dramadatas = dramadatasList;
				}
			}
			// Sent on success, with obj carrying the parsed RDJJDO.
			Message message = Message.obtain();
			message.what = 8; 
			message.arg1 = 10001;
			message.obj = obj;
			if(handler !=null)
				handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			
			Message msg = Message.obtain();
			msg.what = 9;
			msg.arg1 = 10002;
			msg.obj = null;
			if(handler !=null)
				handler.sendMessage(msg);
		}
		
		// Returns true in both outcomes, so callers learn of success or failure only from the
		// message's what value.
		return true;
	}

}

/*
 * Requests one item's detail by its "id" and maps the JSON object reply into an RDJJDO, including
 * play URLs per bitrate and an episode list sorted by number. The index set through setIndex is
 * stamped onto the result, and the reply's HTTP Date header supplies its timestamp. parseParam
 * posts the object to the constructor's handler as what 16 on success, or what 17 with null on any
 * exception, and returns true either way.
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
 * TV详情builder
 *
 */
public class TVDetailBuild extends BaseBuild {

	private final String TAG = TVDetailBuild.class.getName();
	
	/**
	 * Copied into each parsed RDJJDO; it starts at 0 and only changes through setIndex, so it must
	 * be set before the reply is parsed to tag that result.
	 */
	private int mIndex;
	
	public TVDetailBuild(Handler handler) {
		super(handler);
		mIndex = 0;
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		// The id value must be a String for the cast; a null map or missing key gives an empty
		// URL.
		if(param!=null&&param.get("id")!=null){
			return "http://clientapi.videoservice.example/Phone/vodinfo/id/"+(String)param.get("id");
		}
		return "";
	}

	public void setIndex(int index){
		mIndex = index;
	}

	@Override
	public boolean parseParam(JsonElement element,Map<String,String> header) {
		RDJJDO obj=null;
		try{
			// A reply that is not a JSON object throws here and ends in the failure message rather
			// than a null result.
			JsonObject jo=element.getAsJsonObject();
			if(jo!=null&&!jo.isJsonNull()){
				obj=new RDJJDO();
				obj.index = mIndex;
				// Each text field below falls back to an empty string when its key is absent or
				// JSON null, so none of them is left null.
				if(jo.get("director")!=null&&!jo.get("director").isJsonNull()){
					obj.director=jo.get("director").getAsString();
				}
				else{
					obj.director="";
				}
				if(jo.get("name")!=null&&!jo.get("name").isJsonNull()){
					obj.name=jo.get("name").getAsString();
				}
				else{
					obj.name="";
				}
				if(jo.get("abstract")!=null&&!jo.get("abstract").isJsonNull()){
					obj.desc=jo.get("abstract").getAsString();
				}
				else{
					obj.desc="";
				}
				if(jo.get("actor")!=null&&!jo.get("actor").isJsonNull()){
					obj.actor=jo.get("actor").getAsString();
				}
				else{
					obj.actor="";
				}
				if(jo.get("area")!=null&&!jo.get("area").isJsonNull()){
					obj.area=jo.get("area").getAsString();
				}
				else{
					obj.area="";
				}
				if(jo.get("type")!=null&&!jo.get("type").isJsonNull()){
					obj.type=jo.get("type").getAsString();
				}
				else{
					obj.type="";
				}
				if(jo.get("hits")!=null&&!jo.get("hits").isJsonNull()){
					obj.hits=jo.get("hits").getAsString();
				}
				else{
					obj.hits="";
				}
				if(jo.get("dramadata")!=null&&!jo.get("dramadata").isJsonNull()){
					obj.dramadata=jo.get("dramadata").getAsString();
				}
				else{
					obj.dramadata="";
				}
				if(jo.get("playurl")!=null&&!jo.get("playurl").isJsonNull()){
					obj.playurl=jo.get("playurl").getAsString();
				}
				else{
					obj.playurl="";
				}
				
				if(jo.get("related")!=null&&!jo.get("related").isJsonNull()){
					obj.related=jo.get("related").getAsString();
				}
				else{
					obj.related="";
				}
				if(jo.get("intropic")!=null&&!jo.get("intropic").isJsonNull()){
					obj.intropic=jo.get("intropic").getAsString();
				}
				else{
					obj.intropic="";
				}
				if(jo.get("pic")!=null&&!jo.get("pic").isJsonNull()){
					obj.pic=jo.get("pic").getAsString();
				}
				else{
					obj.pic="";
				}
				// Needs a Date header that DateUtils can parse; if it is missing or unreadable the
				// exception discards the whole object and sends the failure message.
				obj.timestamp=TimeTools.getDateCompleteStr(DateUtils.parseDate(header.get("Date")).getTime());
				
				if(jo.get("vod_assetid")!=null&&!jo.get("vod_assetid").isJsonNull()){
					obj.vod_assetid=jo.get("vod_assetid").getAsString();
				}
				else{
					obj.vod_assetid="";
				}
				
				if(jo.get("vod_cid")!=null&&!jo.get("vod_cid").isJsonNull()){
					obj.vod_cid=jo.get("vod_cid").getAsString();
				}
				else{
					obj.vod_cid="";
				}
				
				if(jo.get("vod_bitrate")!=null&&!jo.get("vod_bitrate").isJsonNull()){
					obj.vod_bitrate=jo.get("vod_bitrate").getAsString();
				}
				else{
					obj.vod_bitrate="";
				}
				JsonElement vodseles=jo.get("vods");
				// vods is only created when the key holds an array and stays unset otherwise; an
				// entry lacking "hd" or "url" throws and fails the whole parse.
				if(vodseles!=null&&vodseles.isJsonArray()){
					obj.vods=new ArrayList<PlayUrlInfo>();
					JsonArray jaa=vodseles.getAsJsonArray();
					if(jaa!=null&&jaa.size()>0){
					int leng=jaa.size();
						for(int k=0;k<leng;k++){
							JsonObject dJo=jaa.get(k).getAsJsonObject();
							com.nornezo.sdk.models.item.PlayUrlInfo lc=new com.nornezo.sdk.models.item.PlayUrlInfo();
							lc.bitrate=dJo.get("hd").getAsString();
							lc.playurl=dJo.get("url").getAsString();
							obj.vods.add(lc);
						}
					}
				}

				JsonElement dramadatas=jo.get("dramadatas");
				if(dramadatas!=null&&dramadatas.isJsonArray()){
					List<AssetDramaItem> dramadatasList = new ArrayList<AssetDramaItem>();
					JsonArray jaa=dramadatas.getAsJsonArray();
					// Each episode entry needs both episode_no and episodeid, or the whole parse
					// fails.
					if(jaa!=null&&jaa.size()>0){
						int leng=jaa.size();
						for(int k=0;k<leng;k++){
							JsonObject dJo=jaa.get(k).getAsJsonObject();
							AssetDramaItem lc=new AssetDramaItem();
							lc.episode_no=dJo.get("episode_no").getAsString();
							lc.episodeid=dJo.get("episodeid").getAsString();
							dramadatasList.add(lc);
						}
					}
					// If any episode_no is missing or not an integer, the sort's exception is
					// swallowed and the list is still stored, without a guaranteed order.
					try {
						// Orders by numeric value, so "2" comes before "10", unlike a string sort.
						Collections.sort(dramadatasList, new Comparator<AssetDramaItem>() {
							@Override
							public int compare(AssetDramaItem arg0, AssetDramaItem arg1) {
								Integer a0 = Integer.parseInt(arg0.episode_no);
								Integer a1 = Integer.parseInt(arg1.episode_no);
								return a0.compareTo(a1);
							}
						});
					}catch (NumberFormatException e){
					}catch (NullPointerException e){
					}catch (Exception e){
					}
					obj.dramadatas = dramadatasList;
				}
			}
			// arg1 10001 marks success here and 10002 marks failure below, alongside the what
			// codes.
			Message message = Message.obtain();
			message.what = 16;
			message.arg1 = 10001;
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}catch(Exception e){
			e.printStackTrace();
			Message msg=Message.obtain();
			msg.what=17;
			msg.arg1 = 10002;
			msg.obj = null;
			if (handler != null) {
			handler.sendMessage(msg);
			}
		}
		return true;
	}

}

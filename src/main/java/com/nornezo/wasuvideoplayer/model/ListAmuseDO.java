/*
 * Gson model for a listed programme, live channel or drama, where the "class" and "abstract" keys
 * land in clas and desc because both are Java keywords. Episodes can arrive as a string list, a
 * string array or ArtsubsetDO subsets. changeToAssetItem converts the entry into the SDK's
 * AssetItem.
 */
package com.nornezo.wasuvideoplayer.model;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.sdk.models.item.AssetItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListAmuseDO implements Serializable{
	@SerializedName("class")
	public String clas = "";
	public int drama=0;
	public String uptime="";
	public String column_url="";
	public String logo="";
	public String live_url="";
	public String live_name="";
	/**电影平道
	 * 简介*/
	@SerializedName("abstract")
	public String desc="";
	/**有数据模型, 即电视剧
	 * */
	public int is_drama= -1;
	public String type="";
	public String title="";
	public String url="";
	public int id=0;
	public String name="";
	public String pic="";
	/**电视剧专辑,*/
	public String intropic="";
	public long updatetime=0;
	/**电视剧集数*/
	public List<String> dramadata=null;
	/**全集list*/
	public String serialize ="";
	public String info ="";
	public int playtime =0;
	
	public String[] dramadatas=null;
	
	/**电视剧子集list*/
	public List<ArtsubsetDO> artsubsets=null;
	
	public String actor;

	public String total_count;

	public String category;

	public String typestr;

	public String hits;

	public long length;//播放时长

	@Override
	public String toString() {
		return "ListAmuseDO{" +
				"uptime='" + uptime + '\'' +
				", column_url='" + column_url + '\'' +
				", logo='" + logo + '\'' +
				", live_url='" + live_url + '\'' +
				", live_name='" + live_name + '\'' +
				", desc='" + desc + '\'' +
				", is_drama=" + is_drama +
				", type='" + type + '\'' +
				", title='" + title + '\'' +
				", url='" + url + '\'' +
				", id=" + id +
				", name='" + name + '\'' +
				", pic='" + pic + '\'' +
				", intropic='" + intropic + '\'' +
				", updatetime=" + updatetime +
				", serialize='" + serialize + '\'' +
				", info='" + info + '\'' +
				", playtime=" + playtime +
				'}';
	}

	/**
	 * Builds a new AssetItem and copies title, column_url, desc, info, pic and url into it; id,
	 * name and the other fields are not copied, except name as the title fallback below.
	 */
	public AssetItem changeToAssetItem() {
		AssetItem newItem = new AssetItem();
		newItem.title = title;
		// Each id becomes an AssetDramaItem numbered by position from 1, so ids [x, y] give
		// episode_no "1" and "2"; a null or empty list leaves the item's dramadata as AssetItem
		// sets it.
		if (dramadata != null && dramadata.size() > 0) {
			newItem.dramadata = new ArrayList<>();
			for (int i = 0; i < dramadata.size(); i ++) {
				AssetDramaItem d = new AssetDramaItem();
				d.episode_no = "" + (i + 1);
				d.episodeid = dramadata.get(i);
				newItem.dramadata.add(d);
			}
		}
		newItem.column_url = column_url;
		newItem.desc = desc;
		newItem.info = info;
		newItem.pic = pic;
		newItem.title = title;
		newItem.url = url;
		// A non-empty intropic replaces pic as the item's picture.
		if (intropic != null && intropic.length() > 0) {
			newItem.pic = intropic;

		}
		// Falls back to name when title is null or empty.
		if (newItem.title == null || newItem.title.length() <= 0) {
			newItem.title = name;
		}
		return newItem;
	}
}

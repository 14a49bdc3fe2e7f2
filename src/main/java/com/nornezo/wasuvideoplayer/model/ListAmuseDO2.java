/*
 * Variant of ListAmuseDO with the same keyword mappings. It keeps updatetime as a string and
 * receives episodes already parsed as a list of AssetDramaItem rather than id strings. It has no
 * artsubsets, no dramadata list and no conversion method.
 */
package com.nornezo.wasuvideoplayer.model;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.item.AssetDramaItem;

import java.io.Serializable;
import java.util.List;

public class ListAmuseDO2 implements Serializable{
	/**
	 * Gson fills clas from the JSON key "class", a Java keyword that cannot be used as a field
	 * name.
	 */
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
	public String updatetime;
	/**全集list*/
	public String serialize ="";
	public String info ="";
	public int playtime =0;

	public List<AssetDramaItem> dramadatas;
	
	/**
	 * Leaves clas, drama and dramadatas out of the text.
	 */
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
}

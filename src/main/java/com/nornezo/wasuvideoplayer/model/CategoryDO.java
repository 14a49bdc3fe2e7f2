/*
 * Category entry holding its zero-based position, display and statistics names, icon resource ids,
 * cid, display-type codes and the charge flag.
 */
package com.nornezo.wasuvideoplayer.model;

import java.io.Serializable;

/**
 * 所分类,比如 电影
 * */
public class CategoryDO implements Serializable{
	/**
	 * 所分类序号, start with 0
	 * */
	public int index=0;
	public String name="";
	public String statisticName="";
	
	public int iconId=0;
	public String cid;
	public int show_type;
	public int show_list_type;
	public String type_name;
	public int iconId_y=0;
	/**
	 * 是否收费 0免费 1收费
	 * */
	public int isCharge=0;
}

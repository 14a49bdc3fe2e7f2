/*
 * Favourite item stored by xUtils as a row of table tb_collects, with each public field becoming a
 * column.
 */
package com.nornezo.wasuvideoplayer.model;

import com.lidroid.xutils.db.annotation.Table;

/**我的收藏
 * */
@Table(name = "tb_collects")
public class CollectDO {
	public String pic="";
	public String name="";
	public int id=0;
	public String cid="";
	public String url="";
	public String type="";
	public String episode="";
	/**
	 * 是否收费 0免费 1收费
	 * */
	public int charge=0;
}

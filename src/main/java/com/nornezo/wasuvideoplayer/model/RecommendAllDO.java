/*
 * Recommendation column with Chinese and English names and a raw itemList whose element type is
 * set by whoever fills it.
 */
package com.nornezo.wasuvideoplayer.model;

import java.util.List;

public class RecommendAllDO {
	/**中文名称*/
	public String name="";
	/**英文名称*/
	public String eName="";
	/**栏目元素图列*/
	public List itemList=null;
	
	@Override
	public String toString() {
		return "RecommendAllDO{" +
				"name='" + name + '\'' +
				", eName='" + eName + '\'' +
				", itemList=" + itemList +
				'}';
	}
}

package com.nornezo.wasuvideoplayer.model;

/**更多界面
 * */
public class MyItemDO {
	/**更多 显示资源*/
	public String name;
	/**更多 描述*/
	public String desc;
	/**
	 * name and desc have no default and stay null until set; the flags start false.
	 */
	public int desc_color;
	/**更多 图标*/
	public int icon_resource_id;
	
	public int panel_id;
	
	public boolean isTop=false;
	public boolean isBottom=false;
	
	/**是否有右侧箭头*/
	public boolean hasChild=false;
}

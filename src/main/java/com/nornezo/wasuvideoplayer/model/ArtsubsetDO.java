package com.nornezo.wasuvideoplayer.model;

import java.io.Serializable;

/**比如 华视卡通卡通版 一部 多期(上下) 
 * */
public class ArtsubsetDO implements Serializable{
	/**小标题 集名name
	 * */
	public String name="";
	/**
	 * 集图片
	 * */
	public String pic="";
	/**
	 * 集episode
	 * */
	public String id="";
	/**
	 * 总时长
	 * */
	public String time="";


	/**年份, 如 2014*/
	public String ym="";
	/**
	 * 集简介
	 * */
	public String info="";
}

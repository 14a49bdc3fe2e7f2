/*
 * Serializable wrapper of SonListDO entries grouped into nested lists.
 */
package com.nornezo.wasuvideoplayer.model;

import java.io.Serializable;
import java.util.List;

/**
 *  专辑里面只有剧集
 *  排播表用的
 * */
public class SonObjectListDO implements Serializable{
	public List<List<SonListDO>> datas;
}

/*
 * Serializable related-content entry with id, poster and intro pictures, name and info; toString
 * prints every field.
 */
package com.nornezo.wasuvideoplayer.model;

import java.io.Serializable;

public class RelatedDO implements Serializable{
	public int id=0;
	public String pic="";
	public String intropic="";
	public String name="";
	public String info="";
	
	@Override
	public String toString() {
		return "RelatedDO{" +
				"id=" + id +
				", pic='" + pic + '\'' +
				", intropic='" + intropic + '\'' +
				", name='" + name + '\'' +
				", info='" + info + '\'' +
				'}';
	}
	
}
